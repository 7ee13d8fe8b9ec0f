/*
 * Billing proxy for the GameInterface carrier SDK. A lazily created singleton initializes the SDK
 * when it is constructed, builds an order number in sendOrderRequest and starts billing in
 * callbackSDK; the SDK then reports the outcome through payCallback. payParams and orderNum are
 * not declared here, and callbackSDK and the callback read them, so they have to be set for the
 * current purchase first. Money types 4 and 5 get their order number from the superclass and use
 * delayed confirmation. Other types use a locally built 16-character order number and finish as
 * soon as the SDK reports success.
 */
package com.welnotor.util;

import cn.cmgame.billing.api.GameInterface;

import com.welnotor.constant.IYDJDConstant;
import com.welnotor.core.constant.IPayConfig;
import com.welnotor.core.constant.IPayConstant;
import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.util.helper.AndroidHelper;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.core.util.helper.PayLimitHelper;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.jni.JniHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 移动基地计费代理
 */
public class JDProxy extends BasePayProxy implements IYDJDConstant, IPayConfig,
        IPayConstant {
    /**
     * 单例模式
     */
    protected static JDProxy proxy = null;
    /**
     * 回调监听
     */
    final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

        // Result code 1 counts as success and 2 as failure; every other code is reported as a
        // cancel.
        @Override
        public void onResult(int resultCode, String billingIndex,
                             Object obj) {
            String result = "";
            switch (resultCode) {
                // 计费成功
                case 1:
                    // Types 4 and 5 are not finished here; the order goes to waitAccount with 30
                    // so that it is confirmed later.
                    if (payParams.getMoneyType() == 4 || payParams.getMoneyType() == 5) {
                        // 任务点 方式计费需要开启延迟通知
                        result = "购买道具：[" + billingIndex + "] 成功,等待到账!";
                        waitAccount(orderNum, 30);
                    } else {
                        result = "购买道具：[" + billingIndex + "] 成功！";
                        // Other types finish at once and record the order as successful with
                        // PayLimitHelper.
                        payFinish(orderNum, false);
                        PayLimitHelper.SuccessOrder(orderNum);
                    }
                    break;
                // 计费失败
                case 2:
                    result = "购买道具：[" + billingIndex + "] 失败！";
                    break;
                default:
                    result = "购买道具：[" + billingIndex + "] 取消！";
                    break;
            }
            // A message is shown to the player for every outcome, including failure and cancel.
            JniHelper.showMessage(result);
        }
    };
    /**
     * Produces 10 digits, for example "0315142530", which fill part of the 16-character local
     * order number.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");

    protected JDProxy() {
        // Because the constructor calls init, the first instance() call also initializes the SDK
        // with the JniHelper instance.
        init();
    }

    public static JDProxy instance() {
        if (proxy == null) {
            proxy = new JDProxy();
        }
        return proxy;
    }

    public void init() {
        // 初始化
        GameInterface.initializeApp(JniHelper.instance());
    }

    public void callbackSDK(String orderNum) {
        // A null order number skips billing without any message.
        if (orderNum != null) {
            GameInterface.doBilling(JniHelper.instance(), true, true,
                    getCode(payParams.getMoney(), payParams.getMoneyType()),
                    orderNum, payCallback);
        }
    }

    /**
     * 是否可以支付该类型计费 <br/>
     * 根据运营商付费方式判断
     *
     * @param infullType
     *            计费类型
     * @return boolean
     */
    public boolean checkSupportType(int infullType) {
        // Supported only for type 26, when bSmsSupport[4] is set and the provider name equals
        // supportYYS(). With the flag set supportYYS() returns 1, so the provider also has to be
        // 1.
        return infullType == 26 && AndroidHelper.getProvidersName(JniHelper
                .instance()) == supportYYS() && JniHelper.bSmsSupport[4];
    }

    public int supportYYS() {
        return !JniHelper.bSmsSupport[4] ? 0 : 1;
    }

    /**
     * Maps a money type and amount to a billing code; for example type 0 with money 10 gives
     * "004". A pair with no inner match falls to that case's break and then to the throw.
     */
    private String getCode(int money, int moneyType) {
        switch (moneyType) {
            case 0:
                switch (money) {
                    case 5:
                        return "001";
                    case 1:
                        return "002";
                    case 3:
                        return "003";
                    case 10:
                        return "004";
                    case 15:
                        return "005";
                    case 20:
                        return "006";
                    case 30:
                        return "007";

                }
                break;
            case 4:
            case 5:
                switch (money) {
                    case 5:
                        return "001";
                }
                break;
            case 1:
                switch (money) {
                    case 5:
                        return "001";
                }
                break;
            case 2:
                switch (money) {
                    case 1:
                        return "002";
                }
                break;
            case 3:
                switch (money) {
                    case 1:
                        return "012";
                }
                break;
        }
        // Reached by every unmapped pair, for example type 1 with money 3, so billing stops before
        // the SDK is called.
        throw new PayExcetion("没有对应的计费点");
    }

    @Override
    public String sendOrderRequest(String params) {
        String order;
        // Types 4 and 5 take their order number from the superclass; every other type builds one
        // locally.
        if (payParams.getMoneyType() == 4 || payParams.getMoneyType() == 5) {
            order = super.sendOrderRequest(params);
        } else {
            final int max = 16;
            StringBuffer localOrder = new StringBuffer();
            localOrder.append("WA4");
            localOrder.append(format.format(new Date()));
            // "WA4" is 3 characters and the timestamp is 10, so randString is asked for 16 - 13 =
            // 3 characters, which makes 16.
            localOrder.append(PayHelper.randString(max - localOrder.length()));
            // When the result is longer than 16, the excess is cut from just after the "WA4"
            // prefix: at length 18, delete(3, 5) removes 2 characters and leaves 16.
            if (localOrder.length() > max) {
                localOrder.delete(3, localOrder.length()
                        + 3 - max);
            }
            order = localOrder.toString();
        }
        return order;
    }
}
