/*
 * Talks to the pay server over plain HTTP GET and checks its replies. request builds the call.
 * mmQuery turns a query reply into success or a PayExcetion. getOrderCallback decides whether a
 * reply holding an order number is usable. randString draws from the same 36 letters and digits.
 */
package com.welnotor.core.util.helper;

import com.welnotor.core.exception.PayExcetion;
import com.welnotor.update.util.FileUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;

public class PayHelper {
	//支付服务器地址
	private static String PAY_URL = "http://pay.example/fishpay/";
	//支付服务器超时时间
	private static int DEF_PAY_TIMEOUT = 15000;

	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final Random random = new Random();

	/**
	 * 生成n位随机字符串
	 */
	public static String randString(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each character is drawn uniformly from the 36; an n of 0 or less gives an empty
			// string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 下单是否成功:订单号为字母和数字
	 */
	public static boolean getOrderCallback(String orderNum) {
		// The reply must be at least one character and contain only ASCII letters and digits, so
		// null, an empty reply, or text with spaces or punctuation counts as a failed order.
		return orderNum != null && orderNum.matches("[0-9A-Za-z]+");
	}

	/**
	 * 向支付服务器查询MM订单是否到账,未到账抛出异常
	 */
	public static void mmQuery(String params, String orderNum) {
		try {
			// Only a trimmed reply of exactly 1 means the money arrived; any other text throws.
			if (!"1".equals(request("query", orderNum))) {
				throw new PayExcetion("订单未到账");
			}
		} catch (IOException e) {
			throw new PayExcetion("查询订单失败");
		}
	}

	/**
	 * 请求支付服务器: PAY_URL + action?v=value
	 */
	public static String request(String action, String value) throws IOException {
		// For example, action order with value {"money":1} becomes PAY_URL +
		// order?v=%7B%22money%22%3A1%7D.
		URL url = new URL(PAY_URL + action + "?v=" + URLEncoder.encode(value, "UTF-8"));
		URLConnection con = url.openConnection();
		con.setConnectTimeout(DEF_PAY_TIMEOUT);
		con.setReadTimeout(DEF_PAY_TIMEOUT);
		// Both timeouts are 15 s. trim drops a trailing newline so that the comparison with 1 in
		// mmQuery still holds.
		return FileUtil.streamReadHtml(con.getInputStream()).trim();
	}
}
