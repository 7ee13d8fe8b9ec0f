package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

/** A file that the temp list already holds from an earlier run is not fetched again. */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void skipsFilesAlreadyInTempList() throws Exception {
        write(appFile(MAIN_DIR + "update_temp/client_list_temp.ver"), "a.txt|1|ma|res\n");
        write(appFile(MAIN_DIR + "update_temp/a.txt"), "old run a");
        StubServer server = serve(folder.getRoot(), "v2", "a.txt|1|ma|res", "b.txt|1|" + md5("b") + "|res");
        write(new File(folder.getRoot(), "files/res/b.txt"), "b");

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        waitForStart(activity);
        assertEquals(Arrays.asList("/server_sign.ver", "/server_list.ver", "/files/res/b.txt"), server.fetched);
        assertEquals("old run a", read(appFile(MAIN_DIR + "a.txt")));
        assertEquals("b", read(appFile(MAIN_DIR + "b.txt")));
    }
}
