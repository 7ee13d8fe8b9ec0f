package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import com.welnotor.jni.JniHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The server's sign equals the client list's md5: the game is entered, no update. */
@RunWith(RobolectricTestRunner.class)
public class CurrentClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entersGameWithoutProgressScreen() throws Exception {
        write(folder.newFile("server_sign.ver"), "abc");
        write(appFile(MAIN_DIR + "client_list.ver"), "url\nabc\nfile_end\n");
        StubServer server = new StubServer(folder.getRoot(), 0);
        set(UpdateActivity.class, "DOWN_URL", server.url());

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        assertEquals(JniHelper.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertNull(activity.findViewById(R.id.txpercent));
        assertEquals("[/server_sign.ver]", server.fetched.toString());
    }
}
