// Stand-in for the China Unicom billing SDK: only the members the game calls.
// It bills nothing: a pay fails, unless a test sets willPay.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
    public static boolean willPay = false;
    private static final Utils instance = new Utils();

    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, int subFlag, String desc);
    }

    public static Utils getInstances() {
        return instance;
    }

    public void pay(Context context, String paycode, UnipayPayResultListener listener) {
        Log.i("Utils", "pay " + paycode + (willPay ? " paid" : " failed"));
        listener.PayResult(paycode, willPay ? 1 : 2, 0, willPay ? "" : "(unpaid)");
    }
}
