// Stand-in for the China Telecom billing SDK: only the members the game calls.
// It bills nothing: a pay is cancelled, unless a test sets willPay.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
    public static boolean willPay = false;

    public static void init(Activity activity) {
        Log.i("EgamePay", "init");
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        Log.i("EgamePay", "pay " + params.get("toolsAlias") + " " + params.get("cpParams") + (willPay ? " paid" : " cancelled"));
        if (willPay) {
            listener.paySuccess(params);
        } else {
            listener.payCancel(params);
        }
    }
}
