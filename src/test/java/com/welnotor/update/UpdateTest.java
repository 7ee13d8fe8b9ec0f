package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.welnotor.jni.JniHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

/** The md5 differs: the changed files are fetched, moved into place, and the game entered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fetchesOnlyChangedFilesThenEntersGame() throws Exception {
        write(appFile(MAIN_DIR + "client_list.ver"), "url\na.txt|1|ma|res\nb.txt|1|mb1|res\nv1\nfile_end\n");
        StubServer server = serve(folder.getRoot(), "v2",
                "a.txt|1|ma|res", "b.txt|1|" + md5("new b") + "|res", "c.txt|1|" + md5("new c") + "|res");
        write(new File(folder.getRoot(), "files/res/b.txt"), "new b");
        write(new File(folder.getRoot(), "files/res/c.txt"), "new c");

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        assertEquals(JniHelper.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.txpercent)).getText().toString());
        assertEquals(Arrays.asList("/server_sign.ver", "/server_list.ver", "/files/res/b.txt", "/files/res/c.txt"),
                server.fetched);
        assertEquals("new b", read(appFile(MAIN_DIR + "b.txt")));
        assertEquals("new c", read(appFile(MAIN_DIR + "c.txt")));
        assertEquals(read(new File(folder.getRoot(), "server_list.ver")), read(appFile(MAIN_DIR + "client_list.ver")));
        assertFalse(appFile(MAIN_DIR + "update_temp").exists());

        // launched again in the same process, it updates the same folder
        server = serve(folder.getRoot(), "v3",
                "a.txt|1|ma|res", "b.txt|1|" + md5("new b") + "|res", "c.txt|1|" + md5("newer c") + "|res");
        write(new File(folder.getRoot(), "files/res/c.txt"), "newer c");
        waitForStart(Robolectric.buildActivity(UpdateActivity.class).setup().get());
        assertEquals(Arrays.asList("/server_sign.ver", "/server_list.ver", "/files/res/c.txt"), server.fetched);
        assertEquals("newer c", read(appFile(MAIN_DIR + "c.txt")));
    }
}
