/*
 * A singleton Android Handler that turns update events into UI actions on the update screen.
 * UpdateHelper posts messages carrying these codes, and handleMessage sends each known code to a
 * static or instance method of UpdateActivity. The no-argument Handler constructor binds to the
 * Looper of whichever thread first calls instance(). Any exception thrown while handling a message
 * falls back to UpdateActivity.startGame(), so a failing update screen still lets the game start.
 */
package com.welnotor.update;

import android.os.Handler;
import android.os.Message;

public class UpdateHander extends Handler {

	/**
	 * 进度条
	 */
	public static final int CMD_FILE_DOWNLOADING = 200;

	/** 下载txt信息 */
	public static final int CMD_SERLIST_SIGN = CMD_FILE_DOWNLOADING * 2;
	/** 文件下载失败 */
	public static final int CMD_FILE_DOWNLOAD_FAILED = CMD_FILE_DOWNLOADING * 2 + 3;
	/** 文件下载成功 */
	public static final int CMD_FILE_DOWNLOAD_SUCCEED = CMD_FILE_DOWNLOADING * 2 + 2;
	/** 全部下载完成 */
	public static final int CMD_ALL_DOWNLOADED = CMD_FILE_DOWNLOADING * 3;
	/**
	 * 文件夹和文件是最新的，无需更新
	 */
	public static final int CMD_FILE_NEWEST = CMD_FILE_DOWNLOADING * 4;

	/**
	 * 出错时直接进入游戏
	 */
	public static final int CM_ERROR_ENTER = 1000;

	/**
	 * 单实例模式
	 */
	private static UpdateHander mInstance = null;
	
	public static  UpdateHander instance(){
		if(mInstance == null){
			mInstance = new UpdateHander();
		}
		return mInstance; 
	}
	
	protected UpdateHander(){
		
	}
	

	@Override
	public void handleMessage(Message msg) {
		// handleMessageTrue does the real dispatch; this wrapper only adds the fallback to
		// starting the game.
		try {
			handleMessageTrue(msg);
		}catch(Exception e){
			e.printStackTrace();
			UpdateActivity.startGame(); 
		}
	}
	
	/**
	 * 处理消息
	 * @param msg
	 */
	private void handleMessageTrue(Message msg){
		// Codes with no case here, such as CMD_SERLIST_SIGN (400), are dropped without any action.
		switch (msg.what) {
			// 服务器上有最新更新
			case CMD_FILE_DOWNLOADING: {
				UpdateActivity.mContext.showContent();
			}
			break;
	
			case CMD_FILE_DOWNLOAD_SUCCEED: { 
				UpdateActivity.mContext.updateProgress();
	
			}
			break;
			// 文件下载失败
			case CMD_FILE_DOWNLOAD_FAILED: {
				UpdateActivity.showRetry();
			}
			break;
			// 文件没有更新，则直接进入主界面
			case CMD_FILE_NEWEST:
			case CMD_ALL_DOWNLOADED:
			// Nothing left to download, everything finished, or a forced error entry all lead to
			// the same action of starting the game.
			case CM_ERROR_ENTER: {
				UpdateActivity.startGame();
			}
			break; 
		}
	}
}
