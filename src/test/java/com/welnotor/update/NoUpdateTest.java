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

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import stubserver.StubServer;

/** With no server, a sign cut off midway, or a server list without its end mark, the game is entered at once. */
@RunWith(RobolectricTestRunner.class)
public class NoUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
    public void signCutOff() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket client = socket.accept()) {
                    client.getInputStream().read(new byte[1024]);
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nv2\r\n".getBytes());
                } catch (IOException e) {
                }
            }).start();
            set(UpdateActivity.class, "DOWN_URL", "http://127.0.0.1:" + socket.getLocalPort() + "/");
            UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            waitForStart(activity);
            assertNull(activity.findViewById(R.id.txpercent));
        }
    }

    @Test
    public void listWithoutEndMark() throws Exception {
        StubServer server = serve(folder.getRoot(), "v2", "a.txt|1|ma|res");
        write(new File(folder.getRoot(), "server_list.ver"), "url\na.txt|1|ma|res\nv2\n");
        assertEntersGame();
        assertEquals(Arrays.asList("/server_sign.ver", "/server_list.ver"), server.fetched);
    }
}
