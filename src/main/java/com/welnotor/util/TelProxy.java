/*
 * Routes a pay request through the EgamePay SDK. instance() builds one shared proxy, and its
 * constructor initializes the SDK. sendOrderRequest makes a 16-character order id. callbackSDK
 * records that order with PayLimitHelper and starts EgamePay.pay on a background task, using a
 * tool alias picked by getCode. A success only sets a flag; the order is reported finished with
 * payFinish when onResume next runs.
 */
package com.welnotor.util;

import android.os.AsyncTask;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.welnotor.constant.ITELConstant;
import com.welnotor.core.exception.PayExcetion;
import com.welnotor.core.util.helper.AndroidHelper;
import com.welnotor.core.util.helper.PayHelper;
import com.welnotor.core.util.helper.PayLimitHelper;
import com.welnotor.core.util.proxy.pay.BasePayProxy;
import com.welnotor.jni.JniHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 电信话费支付SDK
 */
public class TelProxy extends BasePayProxy implements ITELConstant
{
	/**
	 * Filled on the first instance() call; later calls return that same object, so EgamePay.init
	 * runs once.
	 */
	protected static TelProxy proxy = null;
	private final SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");

	protected TelProxy()
	{
		EgamePay.init(JniHelper.instance());
	}

	public static TelProxy instance()
	{
		if (proxy == null)
			proxy = new TelProxy();
		return proxy;
	}

	/**
	 * Set from the EgamePay listener and read in onResume, which turns a true value into one
	 * payFinish call and then clears it.
	 */
	private boolean bPaySuccess = false;

	@Override
	public void callbackSDK(final String orderNum)
	{
		// The order is recorded even when orderNum is null; only the SDK call below is skipped in
		// that case.
		PayLimitHelper.AddOrder(orderNum, payParams.getInfullType(), payParams.getMoney(), AndroidHelper.getProvidersName(JniHelper.instance()));

		if (orderNum != null)
			new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... arg0)
					{
						HashMap<String, String> params = new HashMap<String, String>();
						// getCode throws PayExcetion here, inside the background task, for a money
						// and type pair it does not list.
						params.put("toolsAlias", getCode(payParams.getMoney(), payParams.getMoneyType()));
						params.put("cpParams", orderNum);

						EgamePay.pay(JniHelper.instance(), params, new EgamePayListener()
							{
								@Override
								public void paySuccess(Map<String, String> params)
								{
									// 支付成功
									bPaySuccess = true;

									// The order is marked successful right away, while payFinish
									// waits for onResume to see the flag.
									PayLimitHelper.SuccessOrder(orderNum);
								}

								@Override
								public void payFailed(Map<String, String> params, int errorInt)
								{
									JniHelper.showMessage("支付失败" + errorInt);
									bPaySuccess = false;

								}

								@Override
								public void payCancel(Map<String, String> params)
								{
									// 支付取消
									JniHelper.showMessage("支付取消");
									bPaySuccess = false;

								}
							});
						return null;
					}
				}.execute();
	}

	@Override
	public String sendOrderRequest(String params)
	{
		// The id is the three-character prefix, ten date digits from format, then random filler up
		// to max: 3 + 10 leaves randString(3), giving 16 characters.
		final int max = 16;
		StringBuffer localOrder = new StringBuffer();
		localOrder.append("WA3");
		localOrder.append(format.format(new Date()));
		localOrder.append(PayHelper.randString(max - localOrder.length()));
		// If the filler comes back longer than asked, the surplus is cut right after the prefix:
		// at length 18, delete(3, 5) removes two characters and leaves 16.
		if (localOrder.length() > max)
			localOrder.delete(3, localOrder.length() + 3 - max);
		return localOrder.toString();
	}

	private String getCode( int money, int moneyType )
	{
		// Only listed pairs map to an alias. For example, money 5 gives the same alias under type
		// 0 or 1, while money 3 under type 1 falls through to the exception.
		switch (moneyType)
		{
		case 0:
			if (money == 1)
				return "5017329";
			else if (money == 3)
				return "5017330";
			else if (money == 5)
				return "5017331";
			else if (money == 10)
				return "5017332";
			else if (money == 15)
				return "5017333";
			else if (money == 30)
				return "5017334";
			break;
		case 1:
			if (money == 5)
				return "5017331";
			break;
		case 2:
			if (money == 1)
				return "5017329";
			break;
		}

		throw new PayExcetion("没有对应的计费点");
	}

	@Override
	public boolean checkSupportType( int infullType )
	{
		// Needs infull type 26, bSmsSupport[3] set, and the current provider equal to
		// supportYYS(), which is 3 only while that flag is set.
		return (infullType == 26 && AndroidHelper.getProvidersName(JniHelper.instance()) == supportYYS() && JniHelper.bSmsSupport[3]);
	}

	@Override
	public int supportYYS()
	{
		return JniHelper.bSmsSupport[3] ? 3 : 0;
	}

	public void onResume()
	{
		// Uses the inherited orderNum field; clearing the flag makes one success yield one
		// payFinish.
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
