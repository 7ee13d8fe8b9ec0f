/*
 * Runs the whole flow once and prints it instead of asserting. One local server on port 18080
 * serves the sample update and answers pay calls. It drives UpdateActivity until it finishes, then
 * starts the game activity with the intent that was launched. Finally it makes one pay with
 * operator code 46000.
 */
package com.welnotor;

import static com.welnotor.Launch.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.jni.JniHelper;
import com.welnotor.update.R;
import com.welnotor.update.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import stubserver.StubServer;

/**
 * The start (not a test): does the host's part under Robolectric. The stand-in server serves the
 * sample update in stubs/update; Android launches UpdateActivity, which updates and enters the game;
 * then, as the engine would, the game asks JniHelper.pay for one item with a China Mobile SIM.
 * Prints the app's log and what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static void show(String what) {
        System.out.println(">>> " + what);
    }

    @Test
    public void run() throws Exception {
        // Sends the app's log lines to standard output, interleaved with the >>> lines.
        ShadowLog.stream = System.out;
        StubServer server = new StubServer(new File("stubs/update"), 18080);
        server.delay = 300;
        set(UpdateActivity.class, "DOWN_URL", server.url());
        set(PayHelper.class, "PAY_URL", server.url());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, launch).setup().get();
        String percent = "";
        Object dialog = null;
        // At most 600 rounds of 100 ms, about a minute in total; each round prints the progress
        // text only when it has changed.
        for (int i = 0; i < 600 && !update.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = update.findViewById(R.id.txpercent);
            if (text != null && !text.getText().toString().equals(percent)) {
                percent = text.getText().toString();
                show("progress " + percent);
            }
            // Compared by reference, so each new dialog is printed once.
            if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                dialog = ShadowAlertDialog.getLatestAlertDialog();
                show("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
            }
            Thread.sleep(100);
        }
        Intent game = shadowOf(update).getNextStartedActivity();
        show("started " + game.getComponent().getClassName());

        Robolectric.buildActivity(JniHelper.class, game).setup();
        sim("46000");
        // A 10-unit item of type 26; the printed text is the toast the pay ends with.
        show("pay 10: " + payAndWait(item(10, 0, 26)));
        server.stop();
    }
}
