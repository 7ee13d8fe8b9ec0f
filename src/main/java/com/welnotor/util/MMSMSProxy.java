/*
 * Billing proxy for the MM purchase SDK. It implements the SDK's OnPurchaseListener, so
 * initialization and billing results come back to this singleton. pay() stores the request and,
 * while the SDK is not yet ready, calls init(); onInitFinish then marks it ready and replays the
 * stored params through pay(), which this time calls requestOrderNum. callbackSDK maps money and
 * type to a paycode and places the order. onBillingFinish then finishes the order at once or hands
 * it to delayed confirmation. The params, payParams and orderNum used across these callbacks are
 * not declared here, and each new pay() call overwrites them.
 */
package com.welnotor.util;

import com.welnotor.constant.IMMConstant;
import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.model.PayParams;
import com.welnotor.core.util.helper.AndroidHelper;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.jni.JniHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * MM计费代理
 */
public class MMSMSProxy extends BasePayProxy implements IMMConstant, OnPurchaseListener {

    /**
     * 单例模式
     */
    protected static MMSMSProxy _proxy = null;

    /**
     * 是否已完成初始化
     */
    protected boolean initFinish = false;
    /**
     * Set only in init(); callbackSDK passes it to purchase.order, so init has to run before any
     * order is placed.
     */
    private Cocos2dxActivity context;
    private final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
    public Purchase purchase;
    private String mPaycode;

    protected MMSMSProxy() {
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static MMSMSProxy instance() {
        if (_proxy == null) {
            _proxy = new MMSMSProxy();
        }
        return _proxy;
    }

    /**
     * Codes 102, 104 and 1001 are treated as success; any other code shows the SDK's reason text
     * for that code.
     */
    public void onBillingFinish(int code, HashMap arg1) {
        // code： 状态码
        // arg1: 支付相关信息,具体参数查看SDK文档
        String result;
        switch (code) {
            case 102:
            case 104:
            case 1001:
                // The order finishes at once only when checkCallback() is false and the type is
                // neither 4 nor 5; otherwise it goes to waitAccount with 30.
                if (!checkCallback() && payParams.getMoneyType() != 4
                        && payParams.getMoneyType() != 5) {
                    payFinish(orderNum, false);
                } else {
                    // 任务点、话费点或需要回调确认时延迟到账
                    waitAccount(orderNum, 30);
                }
                break;
            default:
                result = "订购结果：" + Purchase.getReason(code);
                JniHelper.showMessage(result);
                break;
        }
        // When a request is pending, dialog 0 is removed whatever the outcome.
        if (params != null) {
            JniHelper.instance().removeDialog(0);
        }

    }

    public void onUnsubscribeFinish(int arg0) {

    }

    public void onInitFinish(int arg0) {
        // arg0 is not checked, so any init callback marks the SDK as ready.
        this.initFinish = true;
        if (params != null) {
            // Replays the stored request; initFinish is now true, so pay() goes straight to
            // requestOrderNum and does not call init again.
            pay(params);
        }
    }

    public void callbackSDK(String orderNum) {
        // getCode throws PayExcetion for an unmapped pair, before any order reaches the SDK.
        mPaycode = getCode(payParams.getMoney(), payParams.getMoneyType());
        purchase.order(context, mPaycode, 1,
                orderNum, false, this);
    }

    public boolean checkSupportType(int infullType) {
        // Same rule as in JDProxy, but using flag index 1: type 26 only, and with the flag set the
        // provider has to equal 1.
        return infullType == 26 && AndroidHelper.getProvidersName(JniHelper
                .instance()) == supportYYS() && JniHelper.bSmsSupport[1];
    }

    public int supportYYS() {
        return !JniHelper.bSmsSupport[1] ? 0 : 1;
    }

    /**
     * Synchronized so that two calls cannot interleave their writes to params and payParams; a
     * later call replaces an earlier request that is still pending.
     */
    public synchronized void pay(String params) {
        this.params = params;
        payParams = new PayParams(params);
        if (this.initFinish) {
            requestOrderNum(params);
        } else {
            // Until onInitFinish has run, every pay() call runs init() again.
            this.init();
        }
    }

    @Override
    public String sendOrderRequest(String params) {
        String order;
        // Besides types 4 and 5, a request that needs callback confirmation also takes its order
        // number from the superclass; the local format is "WA1" plus 10 time digits plus 3 random
        // characters, 16 in all.
        if (checkCallback() || payParams.getMoneyType() == 4
                || payParams.getMoneyType() == 5) {
            order = super.sendOrderRequest(params);
        } else {
            final int max = 16;
            StringBuffer localOrder = new StringBuffer();
            localOrder.append("WA1");
            localOrder.append(format.format(new Date()));
            localOrder.append(PayHelper.randString(max - localOrder.length()));
            // An over-long result is trimmed just after the 3-character prefix, exactly as in
            // JDProxy.
            if (localOrder.length() > max) {
                localOrder.delete(3, localOrder.length()
                        + 3 - max);
            }
            order = localOrder.toString();
        }
        return order;
    }

    /**
     * Money 5 in types 0, 1, 4 and 5 maps to the same paycode, as do money 1 in types 0 and 2.
     * Pairs not listed throw PayExcetion.
     */
    private String getCode(int money, int moneyType) {
        switch (moneyType) {
            case 0:
                switch (money) {
                    case 1:
                        return "30000871268202";
                    case 3:
                        return "30000871268203";
                    case 5:
                        return "30000871268201";
                    case 10:
                        return "30000871268204";
                    case 15:
                        return "30000871268205";
                    case 20:
                        return "30000871268206";
                    case 30:
                        return "30000871268207";
                }
                break;
            case 4:
            case 5:
                switch (money) {
                    case 5:
                        return "30000871268201";
                }
                break;
            case 1:
                switch (money) {
                    case 5:
                        return "30000871268201";
                }
                break;
            case 2:
                switch (money) {
                    case 1:
                        return "30000871268202";
                }
                break;
        }
        throw new PayExcetion("没有对应的计费点");
    }

    protected void init() {
        context = JniHelper.instance();
        purchase = Purchase.getInstance();
        // Errors from setAppInfo or init are only printed; initFinish then stays false until the
        // SDK calls onInitFinish.
        try {
            purchase.setAppInfo("YOUR_MM_APP_ID",
                    "YOUR_MM_APP_KEY", 1);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            purchase.init(JniHelper.instance(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when mmQuery finishes normally and false when it throws PayExcetion; other
     * exceptions propagate to the caller.
     */
    public boolean validOrder(String params, String orderNum) {
        boolean flag = false;
        try {
            PayHelper.mmQuery(params, orderNum);
            flag = true;
        } catch (PayExcetion pe) {

        }
        return flag;
    }

    @Override
    public void onAfterDownload() {

    }

    @Override
    public void onBeforeDownload() {

    }

    public void onAfterApply() {

    }

    public void onBeforeApply() {

    }

    @Override
    public void onQueryFinish(int arg0, HashMap arg1) {

    }

    /**
     * When the activity pauses during a pending request, dialog 0 is removed.
     */
    public void onPause() {
        if (params != null) {
            JniHelper.instance().removeDialog(0);
        }
    }

    public void onResume() {

    }

}
