// Stand-in for the China Mobile game base billing SDK: only the members the game calls.
// It bills nothing: it answers cancelled, unless a test sets willPay.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.util.Log;

public class GameInterface {
    public static boolean willPay = false;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public static void initializeApp(Activity activity) {
        Log.i("GameInterface", "init");
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
                                 String cpParam, IPayCallback callback) {
        Log.i("GameInterface", "pay " + billingIndex + " " + cpParam + (willPay ? " paid" : " cancelled"));
        callback.onResult(willPay ? 1 : 3, billingIndex, null);
    }
}
