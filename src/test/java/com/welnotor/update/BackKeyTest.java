/*
 * Checks the back key during an update download. Continuing keeps fetching. Choosing no update
 * stops fetching and starts JniHelper without writing the unfinished file or the client list. A
 * later launch then fetches only what is still missing.
 */
package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.welnotor.jni.JniHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

import stubserver.StubServer;

/** The back key while updating asks; "continue" goes on, "no update" stops and enters the game. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AlertDialog pressBack(UpdateActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void continueKeepsDownloadingNoUpdateStops() throws Exception {
        String[] names = {"a", "b", "c", "d"};
        // Four 1 k entries, each listed with the md5 of the content written for it below.
        StubServer server = serve(folder.getRoot(), "v2",
                "a|1|" + md5("a") + "|res", "b|1|" + md5("b") + "|res", "c|1|" + md5("c") + "|res", "d|1|" + md5("d") + "|res");
        for (String name : names) {
            write(new File(folder.getRoot(), "files/res/" + name), name);
        }
        // Slows each fetch so the back key is pressed mid-download.
        server.delay = 600;

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // The percent view appearing marks the download screen.
        waitFor(() -> activity.findViewById(R.id.txpercent) != null);

        pressBack(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        int fetched = server.fetched.size();
        waitFor(() -> server.fetched.size() > fetched);

        pressBack(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(JniHelper.class.getName(), waitForStart(activity).getComponent().getClassName());
        int stopped = server.fetched.size();
        // 1.5 s with no new fetch shows that the download has stopped.
        Thread.sleep(1500);
        assertEquals(stopped, server.fetched.size());
        assertFalse(appFile(MAIN_DIR + "update_temp/d").exists());
        assertFalse(appFile(MAIN_DIR + "client_list.ver").exists());

        // launched again in the same process, it fetches the rest, each file once
        waitForStart(Robolectric.buildActivity(UpdateActivity.class).setup().get());
        for (String name : names) {
            // Exactly one fetch per file across both launches, so files finished before the stop
            // are not fetched again.
            assertEquals(1, Collections.frequency(server.fetched, "/files/res/" + name));
            assertEquals(name, read(appFile(MAIN_DIR + name)));
        }
    }
}
