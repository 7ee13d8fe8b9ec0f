// Stand-in for the MM billing SDK's listener: the members the game implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(int code);

    void onBillingFinish(int code, HashMap info);

    void onQueryFinish(int code, HashMap info);

    void onBeforeDownload();

    void onAfterDownload();
}
