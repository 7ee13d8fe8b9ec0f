/*
 * Static, process-wide holder for the client's cached update data, an MD5 string and a FileData
 * map. The setters store the reference that was passed in and do not copy it.
 */
package com.welnotor.update.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存更新相关的数据
 * @ClassName: ClientDatas
 */
public class ClientDatas {
	/**
	 * Starts as an empty string, so getMd5 returns non-null until setMd5 is called with null.
	 */
	private static String md5 = "";  
	private static Map<String,FileData> fileMap = new HashMap<String, FileData>();  
	
	public static void setMd5(String md5) {
		ClientDatas.md5 = md5;
	} 
	
	public static String getMd5() {
		return md5;
	}  

	public static void setFileMap(Map<String,FileData> fileMap) {
		ClientDatas.fileMap = fileMap;
	}
	
	public static Map<String,FileData> getFileMap(){
		return fileMap;
	} 
}
