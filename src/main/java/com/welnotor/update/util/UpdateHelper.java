/*
 * Static bridge that posts update events to an UpdateHander. setmHander has to be called before
 * any sendMsg, because sendMsg calls the stored handler directly. Each message puts the event code
 * in what and a string in obj, which is empty when no text is given.
 */
package com.welnotor.update.util;

import android.os.Message;

import com.welnotor.update.UpdateHander;

/**
 * 更新助手
 * @ClassName: UpdateHelper
 */
public class UpdateHelper {
	private static UpdateHander mHander;
	/**
	 * 发送消息给更新处理器
	 *
	 * @param type 消息类型
	 * @param value 消息内容
	 */
	public static void sendMsg(int type,String  value)
	{
		Message msg = new Message();
		msg.what = type; 
		msg.obj = value;
		// The handler processes the message on its own Looper thread, not on the caller's thread.
		mHander.sendMessage(msg);
	}
	

	/**
	 * 发送不带内容的消息给更新处理器
	 *
	 * @param type 消息类型
	 */
	public static void sendMsg(int type)
	{
		sendMsg(type, "");
	}

	public static void setmHander(UpdateHander mHander) {
		UpdateHelper.mHander = mHander;
	}
}
