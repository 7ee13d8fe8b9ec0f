// Stand-in for the YJ SMS billing SDK: only the members the game calls.
// It bills nothing: a pay fails, unless a test sets willPay.
package com.snowfish.cn.ganga.offline.helper;

import android.app.Activity;
import android.util.Log;

public class SFCommonSDKInterface {
    public static boolean willPay = false;

    public static void onInit(Activity activity) {
        Log.i("SFCommonSDKInterface", "init");
    }

    public static void pay(Activity activity, String payId, SFIPayResultListener listener) {
        Log.i("SFCommonSDKInterface", "pay " + payId + (willPay ? " paid" : " failed"));
        if (willPay) {
            listener.onSuccess(payId);
        } else {
            listener.onFailed("unpaid");
        }
    }
}
