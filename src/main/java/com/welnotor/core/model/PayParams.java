/*
 * Parses the game's JSON pay request once, in the constructor, into four read-only values; any
 * parse failure becomes a PayExcetion that carries the player-facing text.
 */
package com.welnotor.core.model;

import com.welnotor.core.exception.PayExcetion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏传来的支付参数(JSON对象文本)
 */
public class PayParams {
	private int money;
	private int moneyType;
	private int infullType;
	//是否需要等待支付服务器确认到账
	private boolean callback;

	public PayParams(String params) {
		try {
			JSONObject json = new JSONObject(params);
			// money and infullType are required because getInt throws when a key is missing; text
			// that is not JSON, such as money=10, already fails at the constructor.
			money = json.getInt("money");
			// These keys are optional: a missing moneyType reads as 0 and a missing callback reads
			// as false.
			moneyType = json.optInt("moneyType");
			infullType = json.getInt("infullType");
			callback = json.optBoolean("callback");
		} catch (JSONException e) {
			throw new PayExcetion("支付参数错误");
		}
	}

	public int getMoney() {
		return money;
	}

	public int getMoneyType() {
		return moneyType;
	}

	public int getInfullType() {
		return infullType;
	}

	public boolean isCallback() {
		return callback;
	}
}
