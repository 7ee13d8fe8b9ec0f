/*
 * Routes a pay request through SFCommonSDKInterface. The constructor inits the SDK once, when
 * instance() first builds the shared proxy. sendOrderRequest builds a 16-character order id, and
 * callbackSDK records the order with PayLimitHelper, then starts the pay with a code from getCode.
 * The result listener calls payFinish and marks the order successful at once; failure and cancel
 * only show messages.
 */
package com.welnotor.util;

import com.welnotor.constant.IYJSMSConstant;
import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.util.helper.AndroidHelper;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.core.util.helper.PayLimitHelper;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.jni.JniHelper;
import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.snowfish.cn.ganga.offline.helper.SFIPayResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YJSMSProxy extends BasePayProxy implements IYJSMSConstant
{
	protected static YJSMSProxy proxy = null;
	private final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");

	protected YJSMSProxy()
	{
		SFCommonSDKInterface.onInit(JniHelper.instance());
	}

	public static YJSMSProxy instance()
	{
		if (proxy == null)
			proxy = new YJSMSProxy();
		return proxy;
	}

	private boolean bPaySuccess = false;

	@Override
	public void callbackSDK(final String orderNum)
	{
		PayLimitHelper.AddOrder(orderNum, payParams.getInfullType(), payParams.getMoney(), AndroidHelper.getProvidersName(JniHelper.instance()));

		// Unlike the other proxies, pay starts even if orderNum is null; an unknown amount makes
		// getCode throw PayExcetion before the SDK is called.
		SFCommonSDKInterface.pay(JniHelper.instance(), getCode(payParams.getMoney(), payParams.getMoneyType()), new SFIPayResultListener()
			{
				@Override
				public void onSuccess( String message )
				{
					// payFinish takes the inherited orderNum field, while SuccessOrder gets the
					// orderNum argument captured from callbackSDK.
					payFinish(YJSMSProxy.this.orderNum, false);
					PayLimitHelper.SuccessOrder(orderNum);
				}

				@Override
				public void onFailed( String message )
				{
					JniHelper.showMessage("支付失败:" + message);
				}

				@Override
				public void onCanceled( String message )
				{
					JniHelper.showMessage("支付取消");
				}
			});
	}

	@Override
	public String sendOrderRequest(String params)
	{
		// Prefix plus ten date digits is 13 characters, so three random characters fill it to 16;
		// any extra is deleted from index 3.
		final int max = 16;
		StringBuffer localOrder = new StringBuffer();
		localOrder.append("WA5");
		localOrder.append(format.format(new Date()));
		localOrder.append(PayHelper.randString(max - localOrder.length()));
		if (localOrder.length() > max)
			localOrder.delete(3, localOrder.length() + 3 - max);
		return localOrder.toString();
	}

	private String getCode( int money, int moneyType )
	{
		// Codes follow the amount, so type 1 with money 20 or 6 returns the same code as type 0;
		// money 10 under type 1 throws.
		switch (moneyType)
		{
		case 0:
			if (money == 2)
				return "0";
			else if (money == 4)
				return "1";
			else if (money == 6)
				return "2";
			else if (money == 10)
				return "3";
			else if (money == 16)
				return "4";
			else if (money == 20)
				return "5";
			break;
		case 1:
			if (money == 20)
				return "5";
			else if (money == 6)
				return "2";
			break;
		}

		throw new PayExcetion("没有对应的计费点");
	}

	@Override
	public boolean checkSupportType( int infullType )
	{
		// Unlike the other proxies, this checks only infull type 31, not the provider or
		// bSmsSupport.
		return (infullType == 31);
	}

	public void onResume()
	{
		if (bPaySuccess)
		{
			payFinish(orderNum, false);
			bPaySuccess = false;
		}
	}

	public void onPause()
	{
	}

}
