/*
 * The game activity routes the engine's pay calls to the first matching pay proxy. It keeps a
 * queue of paid orders for the engine to collect and owns wait dialog 0 and the toasts. The static
 * methods reach the activity through mInstance, which onCreate sets, so they work only after the
 * activity has been created.
 */
package com.welnotor.jni;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.model.PayParams;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.util.JDProxy;
import com.welnotor.util.MMSMSProxy;
import com.welnotor.util.TelProxy;
import com.welnotor.util.UniProxy;
import com.welnotor.util.YJSMSProxy;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.LinkedList;

/**
 * 游戏主Activity,游戏引擎通过它的静态方法调用支付
 */
public class JniHelper extends Cocos2dxActivity {
	private static JniHelper mInstance = null;
	//短信支付开关: [1] MM, [2] 联通, [3] 电信, [4] 基地
	public static boolean[] bSmsSupport = {true, true, true, true, true};
	//已完成支付、等待游戏领取的订单
	private static final LinkedList<String> paidOrders = new LinkedList<String>();

	public static JniHelper instance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
	}

	//按顺序询问的计费代理
	private static BasePayProxy[] proxies() {
		// The order decides routing: pay gives the request to the first proxy whose
		// checkSupportType accepts the type.
		return new BasePayProxy[] { MMSMSProxy.instance(), JDProxy.instance(), UniProxy.instance(),
				TelProxy.instance(), YJSMSProxy.instance() };
	}

	/**
	 * 游戏发起支付,交给第一个支持该类型的计费代理
	 */
	public static void pay(final String params) {
		// Posted to the UI thread because proxy.pay starts an AsyncTask, which must be started
		// there.
		mInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Parsed here only to read the type. A PayExcetion from this call or from
					// proxy.pay is shown as a toast.
					int infullType = new PayParams(params).getInfullType();
					for (BasePayProxy proxy : proxies()) {
						if (proxy.checkSupportType(infullType)) {
							proxy.pay(params);
							return;
						}
					}
					showMessage("暂不支持该支付方式");
				} catch (PayExcetion pe) {
					showMessage(pe.getMessage());
				}
			}
		});
	}

	/**
	 * 支付完成,订单交给游戏
	 */
	public static void payFinish(String orderNum) {
		synchronized (paidOrders) {
			paidOrders.add(orderNum);
		}
		// A null message closes the wait dialog without showing a toast.
		showMessage(null);
	}

	/**
	 * 游戏领取一个已支付的订单,没有时为null
	 */
	public static String getPaidOrder() {
		synchronized (paidOrders) {
			// Returns and removes the oldest order, or returns null when none is waiting.
			return paidOrders.poll();
		}
	}

	/**
	 * 支付有了结果:关闭等待框,有信息时提示
	 */
	public static void showMessage(final String msg) {
		mInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInstance.removeDialog(0);
				if (msg != null) {
					Toast.makeText(mInstance, msg, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("请稍候...");
			// The dialog is not cancelable, so only removeDialog(0) closes it.
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every proxy gets the lifecycle calls, not only the one that is paying.
		for (BasePayProxy proxy : proxies()) {
			proxy.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (BasePayProxy proxy : proxies()) {
			proxy.onPause();
		}
	}
}
