/*
 * Static, process-wide state for one update run: the server URL, MD5, file list and full text,
 * plus three progress counters. reset() starts a new run by replacing the list and zeroing every
 * counter, while url, md5 and fullText keep their last values. None of these methods is
 * synchronized, so callers on different threads have to coordinate their own access.
 */
package com.welnotor.update.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存更新相关的数据
 * @ClassName: ServerDatas
 */
public class ServerDatas {
	private static String url = "";  
	private static String md5 = "";  
	private static List<FileData> fileList = new ArrayList<FileData>();
	private static String fullText = "";
	/**
	 * Only ever increases, one step per addUpdateIndex call, until reset() sets it back to 0.
	 */
	private static int updateIndex = 0;
	/**
	 * A total that is set once from outside; needUpdateIndex counts up toward it, so with a count
	 * of 3, three addNeedUpdateIndex calls bring the index level with it.
	 */
	private static int needUpdateCount = 0;
	private static int needUpdateIndex = 0;
	
	public static void setMd5(String md5) {
		ServerDatas.md5 = md5;
	} 
	
	public static String getMd5() {
		return md5;
	}  

	public static void setFileList(List<FileData> fileList) {
		ServerDatas.fileList = fileList;
	}
	
	public static List<FileData> getFileList(){
		return fileList;
	} 
	
	public static void setUrl(String url) {
		ServerDatas.url = url;
	}
	
	public static String getUrl() {
		return url;
	}
	
	public static int getUpdateIndex() {
		return updateIndex;
	}
	
	public static void addUpdateIndex() {
		updateIndex ++ ;
	}
	
	
	public static void setFullText(String fullText) {
		ServerDatas.fullText = fullText;
	}
	
	public static String getFullText() {
		return fullText;
	}
	
	
	public static void setNeedUpdateCount(int needUpdateCount ) {
		ServerDatas.needUpdateCount = needUpdateCount ;
	}
	
	public static int getNeedUpdateCount() {
		return needUpdateCount;
	}
	
	public static int getNeedUpdateIndex() {
		return needUpdateIndex;
	}
	
	public static void addNeedUpdateIndex() {
		needUpdateIndex = needUpdateIndex + 1;
	}
	
	//新的一次更新开始前清空列表和进度
	public static void reset() {
		// A fresh list is assigned instead of clearing the old one, so a list returned earlier by
		// getFileList keeps its contents.
		fileList = new ArrayList<FileData>();
		updateIndex = 0;
		needUpdateCount = 0;
		needUpdateIndex = 0;
	}
	
}
