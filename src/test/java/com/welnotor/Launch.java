/*
 * Collects the helpers the tests share. They cover files in the app's files directory and
 * reflection that points static server addresses at a local server. They also poll the main looper
 * until a condition holds and read a pay's outcome from the latest toast, the SDK log lines or the
 * paid-order queue.
 */
package com.welnotor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.telephony.TelephonyManager;

import com.welnotor.jni.JniHelper;
import com.welnotor.update.UpdateActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests and the start share: files, settings and waiting on the app's threads. */
public class Launch {
    public static final String MAIN_DIR = "catchfishupdatepath/";

    public static File appFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The md5 that a list gives for a file of this text. */
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the digest a positive number and %032x pads it, so a digest with leading
        // zero bytes still gives 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Points a static setting (such as a server address) at this machine. */
    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works only for static fields; setAccessible lets private fields be
        // written.
        field.set(null, value);
    }

    /**
     * Serves root as the update server, with this sign and a list of these entries whose
     * download address is root/files, and points the launcher at it.
     */
    public static StubServer serve(File root, String sign, String... entries) throws Exception {
        StubServer server = new StubServer(root, 0);
        write(new File(root, "server_sign.ver"), sign);
        // Each item goes on its own line: the download base (server address plus files), one entry
        // per line, the sign, then file_end.
        write(new File(root, "server_list.ver"),
                server.url() + "files\n" + String.join("\n", entries) + "\n" + sign + "\nfile_end\n");
        set(UpdateActivity.class, "DOWN_URL", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, 20 seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds with a 20 ms sleep give the 20 s bound, plus the time spent idling.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets posted work run, such as runOnUiThread tasks and AsyncTask
            // results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the activity has started another and finished; returns the start. */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        waitFor(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Puts a SIM of this operator (MCC+MNC) in the phone; "" for none. */
    public static void sim(String operator) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(operator);
    }

    /** The engine's pay call; returns the message the player sees. */
    public static String payAndWait(String params) throws InterruptedException {
        // The count is taken before the call, so an older toast cannot end the wait. Only a pay
        // that ends in a toast returns here; one handed over only through payFinish needs
        // waitForPaidOrder.
        int shown = ShadowToast.shownToastCount();
        JniHelper.pay(params);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the stand-in billing SDKs were asked to bill, in order. */
    public static List<String> sdkPays() {
        List<String> pays = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("pay ")) {
                // For example, tag Utils with message pay 002 paid gives Utils pay 002 paid.
                pays.add(item.tag + " " + item.msg);
            }
        }
        return pays;
    }

    /** Waits until the game has been handed a paid order, and returns it. */
    public static String waitForPaidOrder() throws InterruptedException {
        // An array is used because the lambda cannot assign a local. Each poll removes the order
        // it returns, so the order is consumed here.
        String[] order = new String[1];
        waitFor(() -> (order[0] = JniHelper.getPaidOrder()) != null);
        return order[0];
    }

    public static String item(int money, int moneyType, int infullType) {
        // There is no callback key, so checkCallback is false for these requests.
        return "{\"money\":" + money + ",\"moneyType\":" + moneyType + ",\"infullType\":" + infullType + "}";
    }
}
