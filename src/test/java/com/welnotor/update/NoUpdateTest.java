package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import com.welnotor.jni.JniHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import stubserver.StubServer;

/** U4: with no server, or a server list without its end mark, the game is entered at once. */
@RunWith(RobolectricTestRunner.class)
public class NoUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshLaunch() throws Exception {
        // onCreate makes these absolute: one launch per process, so put them back between the two
        set(UpdateActivity.class, "MAIN_DIR", "/catchfishupdatepath/");
        set(UpdateActivity.class, "TEMP_DIR", "/update_temp/");
    }

    private static void assertEntersGame() throws Exception {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(JniHelper.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void serverUnreachable() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        set(UpdateActivity.class, "DOWN_URL", "http://127.0.0.1:" + port + "/");
        assertEntersGame();
    }

    @Test
    public void listWithoutEndMark() throws Exception {
        StubServer server = serve(folder.getRoot(), "v2", "a.txt|1|ma|res");
        write(new File(folder.getRoot(), "server_list.ver"), "url\na.txt|1|ma|res\nv2\n");
        assertEntersGame();
        assertEquals(Arrays.asList("/server_sign.ver", "/server_list.ver"), server.fetched);
    }
}
