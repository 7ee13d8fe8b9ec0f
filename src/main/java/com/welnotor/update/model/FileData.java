/*
 * Holds one entry of the update file list: name, size in k, md5 and server path. Each defaults to
 * empty or 0.
 */
package com.welnotor.update.model;

/**
 * 列表中的单个文件信息
 * @ClassName: FileData
 */
public class FileData {
	private String fileName = "";
	//文件大小,单位k
	private int fileSize = 0;
	private String fileMd5 = "";
	//文件在服务器上的路径
	private String filePath = "";

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 生成临时列表中的一行: 名称|大小|md5|路径
	 */
	public String toSaveStr() {
		// For example, name a, size 1 and path res give a|1|<md5>|res. Because | separates the
		// fields, no value may contain it.
		return fileName + "|" + fileSize + "|" + fileMd5 + "|" + filePath;
	}
}
