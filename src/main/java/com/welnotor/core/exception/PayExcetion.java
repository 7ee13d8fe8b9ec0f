/*
 * An unchecked exception whose message is the text shown to the player.
 */
package com.welnotor.core.exception;

/**
 * 支付异常,内容即提示给玩家的信息
 */
public class PayExcetion extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PayExcetion(String msg) {
		super(msg);
	}
}
