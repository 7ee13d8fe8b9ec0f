// Stand-in for the MM billing SDK: only the members the game calls.
// It bills nothing: an order fails, unless a test sets willPay.
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
    public static final int PAID = 102;
    public static final int UNPAID = 401;
    public static boolean willPay = false;
    private static Purchase instance;

    public static Purchase getInstance() {
        if (instance == null) {
            instance = new Purchase();
        }
        return instance;
    }

    public static String getReason(int code) {
        return code == PAID ? "订购成功" : "未付费(" + code + ")";
    }

    public void setAppInfo(String appId, String appKey, int type) {
        Log.i("Purchase", "app " + appId);
    }

    public void init(Context context, OnPurchaseListener listener) {
        Log.i("Purchase", "init");
        listener.onInitFinish(0);
    }

    public void order(Context context, String paycode, int count, String tradeId, boolean thread,
                      OnPurchaseListener listener) {
        Log.i("Purchase", "pay " + paycode + " " + tradeId + (willPay ? " paid" : " unpaid"));
        listener.onBillingFinish(willPay ? PAID : UNPAID, new HashMap<String, String>());
    }
}
