/*
 * Runs one payment at a time per proxy instance. pay parses the request, and requestOrderNum gets
 * an order number from the pay server on a background thread. On success, the subclass's
 * callbackSDK starts billing on the UI thread. The fields params, payParams and orderNum hold the
 * current payment, and each new pay overwrites them. After billing, a subclass calls payFinish
 * directly or, when checkCallback is true, calls waitAccount to poll the server first.
 */
package com.welnotor.core.util.proxy.pay;

import android.os.AsyncTask;

import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.model.PayParams;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.jni.JniHelper;

import java.io.IOException;

/**
 * 计费代理基类: pay -> requestOrderNum -> callbackSDK
 */
public abstract class BasePayProxy {
    protected String params;
    protected PayParams payParams;
    protected String orderNum;

    public void pay(String params) {
        this.params = params;
        // Bad params throw a PayExcetion here, before any dialog or thread starts; JniHelper.pay
        // catches it.
        payParams = new PayParams(params);
        requestOrderNum(params);
    }

    public void requestOrderNum(String params){
        new AsyncTask<String,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(String... params) {
                boolean flag = false;
                try {
                    // This runs off the UI thread. params[0] is the value passed to execute, not
                    // the field.
                    orderNum = sendOrderRequest(params[0]);
                    if (PayHelper.getOrderCallback(orderNum)) {
                        flag = true;
                    } else {
                        throw new PayExcetion("下单失败，请重新下单");
                    }

                }catch(PayExcetion pe){
                    // showMessage also closes the wait dialog, so the player sees the outcome
                    // before onPostExecute runs.
                    JniHelper.showMessage(pe.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    JniHelper.showMessage("程序异常：" + e.getMessage());
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean flag) {
                super.onPostExecute(flag);
                try {
                    if(flag){
                        callbackSDK(orderNum);
                    }else{
                        JniHelper.instance().removeDialog(0);
                        // The qualifier is needed because a bare params here would name
                        // requestOrderNum's parameter, not the field. Clearing payParams makes
                        // checkCallback return false.
                        BasePayProxy.this.params = null;
                        payParams = null;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    JniHelper.showMessage("程序异常："+e.getMessage());
                    JniHelper.instance().removeDialog(0);
                    BasePayProxy.this.params = null;
                    payParams = null;
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                JniHelper.instance().showDialog(0);
            }
        }.execute(params);
    }

    /**
     * 向支付服务器申请订单号
     */
    public String sendOrderRequest(String params) {
        try {
            return PayHelper.request("order", params);
        } catch (IOException e) {
            throw new PayExcetion("下单失败，请检查网络");
        }
    }

    public abstract void callbackSDK(String orderNum);

    public abstract boolean checkSupportType(int infullType);

    /**
     * 支持的运营商: 1 移动, 2 联通, 3 电信, 0 不限
     */
    public int supportYYS() {
        return 0;
    }

    /**
     * 是否需要支付服务器确认到账
     */
    public boolean checkCallback() {
        return payParams != null && payParams.isCallback();
    }

    /**
     * 支付完成,把订单交给游戏
     */
    public void payFinish(String orderNum, boolean bDelay) {
        JniHelper.payFinish(orderNum);
    }

    /**
     * 每秒向支付服务器查询一次是否到账,最多times次
     */
    public void waitAccount(final String orderNum, final int times) {
        // Copied now so that a later pay, which replaces the field, does not change what this loop
        // sends.
        final String params = this.params;
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < times; i++) {
                    try {
                        // Each query waits a second first. With times 2, queries run at about 1 s
                        // and 2 s, then the message shows; with times 0 the message shows at once.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait silently: no order is handed over and no
                        // message is shown.
                        return;
                    }
                    if (validOrder(params, orderNum)) {
                        // This runs on this background thread; JniHelper.payFinish locks its queue
                        // for that reason.
                        payFinish(orderNum, true);
                        return;
                    }
                }
                JniHelper.showMessage("订单暂未到账，请稍后查看");
            }
        }.start();
    }

    /**
     * 向支付服务器查询订单是否到账
     */
    public boolean validOrder(String params, String orderNum) {
        try {
            PayHelper.mmQuery(params, orderNum);
            return true;
        } catch (PayExcetion pe) {
            // A network failure and an order that has not arrived both return false, so
            // waitAccount keeps polling in either case.
            return false;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
