/*
 * Declares the header names, result codes and error codes of a file storage service, plus download
 * and size-limit methods for implementations.
 */
package com.sellelor.base.local;

/**
 * 定义文件存储服务特有的接口
 */
public interface FSDownloader {
	//文件存储服务返回结果码
	public static final int FS_RESULT_OK = 0;
	public static final int FS_RESULT_FAILURE = 1;

	public static final String HEADER_KEY_FS_RESULT = "X-Tang-Result";
	public static final String HEADER_KEY_FS_ERRORCODE = "X-Tang-Error-Code";
	public static final String HEADER_KEY_FS_NEW_URL = "X-Tang-New-URL";

	//文件存储服务错误码
	public static final int FS_ERRORCODE_NEWURL = 18;
	public static final int FS_ERRORCODE_DELETED = 22;

	byte[] download(String urlString);

	int download(String urlString, String path);

	void updateMaxFileSize(int maxFileSize);
}
