package com.welnotor.update;

import static com.welnotor.Launch.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;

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

/** A file that can't be fetched, or would land outside the temp folder: retry dialog after 3 tries. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void retryFetchesAgainAndNoUpdateEntersGame() throws Exception {
        StubServer server = serve(folder.getRoot(), "v2", "a.txt|1|" + md5("a") + "|res", "../x|1|mx|res");
        write(new File(folder.getRoot(), "files/x"), "outside");

        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        AlertDialog dialog = waitForDialog(null);
        assertEquals(3, Collections.frequency(server.fetched, "/files/res/a.txt"));
        write(new File(folder.getRoot(), "files/res/a.txt"), "not a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialog = waitForDialog(dialog);
        assertEquals(6, Collections.frequency(server.fetched, "/files/res/a.txt"));
        assertFalse(appFile(MAIN_DIR + "update_temp/a.txt").exists());
        write(new File(folder.getRoot(), "files/res/a.txt"), "a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        dialog = waitForDialog(dialog);
        assertEquals(7, Collections.frequency(server.fetched, "/files/res/a.txt"));
        assertEquals("a", read(appFile(MAIN_DIR + "update_temp/a.txt")));
        assertEquals("a.txt|1|" + md5("a") + "|res\n", read(appFile(MAIN_DIR + "update_temp/client_list_temp.ver")));
        assertFalse(appFile(MAIN_DIR + "x").exists());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertEquals(JniHelper.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertFalse(appFile(MAIN_DIR + "client_list.ver").exists());
    }
}
