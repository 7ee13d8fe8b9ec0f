/*
 * Maps the SIM's operator code (MCC+MNC) to one of the numbered carrier groups that the pay
 * proxies use.
 */
package com.welnotor.core.util.helper;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AndroidHelper {
	/**
	 * 根据SIM卡运营商(MCC+MNC)判断运营商
	 * @return 1 移动, 2 联通, 3 电信, 0 未知或无卡
	 */
	public static int getProvidersName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// A switch on a null String would throw, so this case is handled first. With no SIM the
		// operator is an empty string, which falls through to the default 0.
		if (op == null) {
			return 0;
		}
		switch (op) {
			case "46000":
			case "46002":
			case "46004":
			case "46007":
			case "46008":
				return 1;
			case "46001":
			case "46006":
			case "46009":
				return 2;
			case "46003":
			case "46005":
			case "46011":
				return 3;
		}
		return 0;
	}
}
