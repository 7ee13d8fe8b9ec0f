/*
 * Keeps process-wide, in-memory records of requested and paid orders, keyed by order number. Every
 * method holds the class lock, so calls from the UI thread and from background threads never
 * interleave.
 */
package com.welnotor.core.util.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单及已付金额记录
 */
public class PayLimitHelper {
	//订单号 -> 金额
	private static final Map<String, Integer> orders = new HashMap<String, Integer>();
	//已付订单号 -> 金额
	private static final Map<String, Integer> paidOrders = new HashMap<String, Integer>();

	public static synchronized void AddOrder(String orderNum, int infullType, int money, int yys) {
		// Adding the same order number again replaces its money.
		orders.put(orderNum, money);
	}

	public static synchronized void SuccessOrder(String orderNum) {
		Integer money = orders.remove(orderNum);
		// An order that was never added is still marked paid, with money 0.
		paidOrders.put(orderNum, money == null ? 0 : money);
	}

	public static synchronized boolean isPaid(String orderNum) {
		return paidOrders.containsKey(orderNum);
	}
}
