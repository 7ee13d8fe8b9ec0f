/*
 * Routes a pay request through the dcLoader Utils SDK. instance() returns one shared proxy, and
 * sendOrderRequest builds a 16-character order id. callbackSDK records the order with
 * PayLimitHelper, then calls Utils pay with a code from getCode. The paylistener handler reports a
 * success straight away with payFinish and marks the order successful; a failure only shows a
 * message.
 */
package com.welnotor.util;

import com.welnotor.constant.IUNIConstant;
import com.welnotor.core.constant.IPayConfig;
import com.welnotor.core.constant.IPayConstant;
import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.util.helper.AndroidHelper;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.core.util.helper.PayLimitHelper;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.jni.JniHelper;
import com.unicom.dcLoader.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 联通
 */
public class UniProxy extends BasePayProxy implements IUNIConstant, IPayConfig, IPayConstant
{
	protected static UniProxy proxy = null;
	private final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");

	protected UniProxy()
	{

	}

	public static UniProxy instance()
	{
		if (proxy == null)
			proxy = new UniProxy();
		return proxy;
	}

	@Override
	public void callbackSDK(final String orderNum)
	{
		// Recorded before the null check, so a null orderNum is still added but never paid.
		PayLimitHelper.AddOrder(orderNum, payParams.getInfullType(), payParams.getMoney(), AndroidHelper.getProvidersName(JniHelper.instance()));

		if (orderNum != null)
		{
			// A new listener is made for each call; as an inner class it reads this proxy's fields
			// when the result arrives.
			Utils.getInstances().pay(JniHelper.instance(), getCode(payParams.getMoney(), payParams.getMoneyType()), new paylistener());
		}
	}

	@Override
	public boolean checkSupportType( int infullType )
	{
		// True only for infull type 26 with bSmsSupport[2] set and the provider equal to
		// supportYYS(), which is 2 in that case.
		return (infullType == 26
				&& AndroidHelper.getProvidersName(JniHelper.instance()) == supportYYS() && JniHelper.bSmsSupport[2]);
	}

	private String getCode( int money, int moneyType )
	{
		// Only moneyType 0 has codes; any other type, or an unlisted money such as 2, throws
		// PayExcetion.
		switch (moneyType)
		{
		case 0:
			if (money == 1)
				return "001";
			else if (money == 3)
				return "002";
			else if (money == 5)
				return "004";
			else if (money == 10)
				return "006";
			else if (money == 15)
				return "007";
			else if (money == 30)
				return "010";
			break;
		}

		throw new PayExcetion("没有对应的计费点");
	}

	@Override
	public String sendOrderRequest(String params)
	{
		// Same scheme as the other proxies with this prefix: 3 + 10 date digits, then 3 random
		// characters, trimmed right after the prefix if the result runs past 16.
		final int max = 16;
		StringBuffer localOrder = new StringBuffer();
		localOrder.append("WA2");
		localOrder.append(format.format(new Date()));
		localOrder.append(PayHelper.randString(max - localOrder.length()));
		if (localOrder.length() > max)
			localOrder.delete(3, localOrder.length() + 3 - max);
		return localOrder.toString();
	}

	@Override
	public int supportYYS()
	{
		return JniHelper.bSmsSupport[2] ? 2 : 0;
	}

	private class paylistener implements Utils.UnipayPayResultListener
	{

		@Override
		public void PayResult( String paycode, int flag, int subFlag, String desc )
		{
			// Flag 1 finishes the inherited orderNum, not the paycode argument; flags other than 1
			// and 2 are ignored.
			if (flag == 1) // 支付成功
			{
				payFinish(orderNum, false);
				PayLimitHelper.SuccessOrder(orderNum);
			}
			else if (flag == 2) // 支付失败
			{
				JniHelper.showMessage("支付失败" + desc);
			}
		}
	}
}
