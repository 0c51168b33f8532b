package com.sellelor.uc.base.file;

import android.content.ContentValues;

import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;

/**
 * JNI bridge to the native "filetransport" library. Its static Java methods route native events by
 * task ID to callbacks registered in FileTransportManager.
 */
public class FileTransportFS
{
	private static final String TAG = "FileTransportFS";
	/**
	 * 初始化夜航FS协议栈，必须在模块初始化时调用
	 * @param logLvl 日志输出的最低等级
	 * @param logPath 日志文件路径
	 * @return 错误码 0:成功 !0:失败
	 */
	public native static long fsInit(int app, int serverType, int logLvl, String logPath);
	
	/**
	 * 释放FS协议栈，模块退出时调用
	 */
	public native static long fsUnInit();

	/**
	 * 登录完成后调用，包含FS密钥协商请求
	 * @param userId
	 * @param callBack
	 * @return
	 */
	public native static long fsLoginComplete(String userId, FSSecretKeyCallBack callBack);

	/**
	 * FS密钥协商结果回调
	 * @param result
	 */
	public static void fsSecretKeyCallBack(int result)
	{
		// do nothing.
	}
	
	/**
	 * FS协议栈的文件下载接口
	 * @param downloadUrl 下载链接
	 * @param downloadUrlKey
	 * @param savePath 保存路径
	 * @param listener 事件回调接口
	 * @return
	 * 		<br/>taskId 任务ID
	 * 		<br/>result 错误码
	 */
	public native static ContentValues fsDownload(String downloadUrl, String downloadUrlKey, String savePath, FSDownloadCallBack listener);
	
	/**
	 * FS协议栈的加密下载地址转换接口
	 * @param secretUrl 加密下载链接
	 * @return
	 * 		<br/>download_url 明文下载链接
	 * 		<br/>download_url_key 下载密钥
	 */
	public native static ContentValues fsSecretDownloadUrl(String secretUrl);

	/**
	 * FS协议栈的解密下载地址转换接口
	 * @param downUrl 明文下载链接
	 * @return
	 * 		<br/>secret_down_url 加密下载链接
	 */
	public native static ContentValues fsDecryptDownloadUrl(String downUrl);

	/**
	 * 获取文件下载地址
	 * @param filePath
	 * @param filePathKey
	 * @param fileSize
	 * @return
	 * 			<br/>download_url 下载地址
	 * 			<br/>download_url_key 下载密钥
	 * 			<br/>error_code 错误码 0:成功 1:失败
	 */
	public native static ContentValues fsGetDownloadUrl(String filePath, String filePathKey, long fileSize);

	/**
	 * FS协议栈的文件上传接口
	 * @param filePath 上传的文件路径
	 * @param filePathKey 非敏感类型文件密钥路径
	 * @param fileSize 文件大小
	 * @param appType 客户端类型
	 * @param serverType 服务器类型
	 * @param encryptType 加密类型：0 不加密 1 使用非敏感类型文件密钥  2使用敏感类型文件密钥
	 * @return
	 * 		<br/>taskId 任务ID
	 * 	    <br/>result 错误码
	 */
	public native static ContentValues fsUploadEx(String filePath, String filePathKey, long fileSize, String dstName, int appType, int serverType, int encryptType);

    /**
     * Takes the same parameters as fsUploadEx.
     */
    public native static ContentValues fsUpload(String filePath, String filePathKey, long fileSize, String dstName, int appType, int serverType, int encryptType);

    /**
	 * FS协议栈的下载回调处理接口
	 * @param taskId 下载任务ID
	 * @param localPath 文件存储路径
	 * @param downUrl 文件下载链接
	 * @param result 下载结果
	 * @param percent 下载进度
	 */
	public static void fsDownloadCallBack(long taskId, String downUrl, String localPath, int result, int percent)
	{
		// Lookup is by taskId, so callbacks arriving after the task was removed, e.g. after
		// completion or failure, are only logged.
		FSDownloadCallBack task = FileTransportManager.instance().getFsDownloadTask(taskId);
		if(task != null){
			task.callBack(taskId, downUrl, localPath,result,percent);
		}else{
			LogUtil.w(TAG, "fsDownloadCallBack->callBack not found, taskId = %d, downURL = %s", taskId, downUrl);
		}
	}
	
	/**
	 *  FS协议的上传回调处理接口
	 * @param taskId 上传任务ID
	 * @param filePath 上传文件的路径
	 * @param filePathKey 上传文件密钥路径
	 * @param result 上传结果
	 * @param percent 上传进度，当上传进度为100时标志上传成功
	 * @param downUrl 返回文件下载链接
	 * @param downUrlKey 返回文件下载密钥
	 */
	public static void fsUploadCallBack(long taskId, String filePath, String filePathKey, int result, int percent, String downUrl, String downUrlKey)
	{
		// Always calls the seven-argument method, even when the registered task is an
		// FSUploadCallBack_Ex.
		FSUploadCallBack task = FileTransportManager.instance().getFsUploadTask(taskId);
		if(task != null){
			task.callBack(taskId, filePath, filePathKey, result, percent, downUrl,downUrlKey);
		}else{
			LogUtil.w(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, filePathKey);
		}
	}

	/**
	 * An FSUploadCallBack_Ex receives newDownUrl. A plain FSUploadCallBack gets the seven-argument
	 * call, and newDownUrl is not passed on.
	 */
	public static void fsUploadCallBack(long taskId, String filePath, String filePathKey, int result, int percent, String downUrl, String downUrlKey, String newDownUrl)
	{
		FSUploadCallBack task = FileTransportManager.instance().getFsUploadTask(taskId);
		if(task != null){
			if(task instanceof FSUploadCallBack_Ex)
				((FSUploadCallBack_Ex)task).callBack(taskId, filePath, filePathKey, result, percent, downUrl,downUrlKey, newDownUrl);
			else
				task.callBack(taskId, filePath, filePathKey, result, percent, downUrl,downUrlKey);
		}else{
			LogUtil.w(TAG, "fsUploadCallBack->callBack not found, taskId = %d, localSavePath = %s", taskId, filePathKey);
		}
	}

	public static String getLogPath()
	{
		return Configuration.getLogDirectoryPath();
	}
	
	/**
	 * FS协议栈的取消文件下载接口
	 * @param taskId 下载任务ID
	 * @return 错误码 0:成功 !0:失败
	 */
	public native static long cancelDownload(long taskId);
	
	/**
	 * 取消文件上传接口
	 * @param taskId 上传任务ID
	 * @return 错误码 0:成功 !0:失败
	 */
	public native static long cancelUpload(long taskId);

	/**
	 * 是否正在下载
	 * @param taskId
	 * @return 下载结果
	 *         <br/>error_code 0：下载中 1：下载已完成或失败
	 */
	public native static ContentValues isFileDownloading(long taskId);

	/**
	 * 是否正在上传
	 * @param taskId
	 * @return 下载结果
	 *         <br/>error_code 0：上传中 1：上传已完成或失败
	 */
	public native static ContentValues isFileUploading(long taskId);

	public interface FSSecretKeyCallBack
	{
		/**
		 * 密钥协商结果回调
		 * @param result
		 */
		public void callBack(int result);
	}

	public interface FSDownloadCallBack
	{ 
		/**
		 * 文件下载结果回调
		 * @param taskId 任务ID
		 * @param downUrl 文件下载URL
		 * @param localPath 文件存储路径
		 * @param result 下载结果
		 * @param percent 下载进度
		 */
		public void callBack(long taskId, String downUrl, String localPath, int result, int percent);
	}
	
	public interface FSUploadCallBack
	{
		/**
		 * 上传结果回调
		 * @param taskId 任务ID
		 * @param filePath 上传文件的路径
		 * @param filePathKey 上传文件密钥
		 * @param result 上传结果
		 * @param percent 上传进度
		 * @param downUrl 文件下载URL
		 * @param downUrlKey 文件下载密钥
		 **/
		public void callBack(long taskId, String filePath, String filePathKey, int result, int percent, String downUrl, String downUrlKey);
	}

	/**
	 * Extends FSUploadCallBack so it can sit in the same upload registry; the eight-argument
	 * fsUploadCallBack picks the overload with instanceof.
	 */
	public interface FSUploadCallBack_Ex extends FSUploadCallBack
	{
		/**
		 * 上传结果回调
		 * @param taskId 任务ID
		 * @param filePath 上传文件的路径
		 * @param filePathKey 上传文件密钥
		 * @param result 上传结果
		 * @param percent 上传进度
		 * @param downUrl 文件下载URL
		 * @param downUrlKey 文件下载密钥
		 * @param newDownUrl 服务器返回新加密url
		 **/
		public void callBack(long taskId, String filePath, String filePathKey, int result, int percent, String downUrl, String downUrlKey, String newDownUrl);
	}
	
	static {
		// Loaded when the class is initialized, so none of the native methods above can run before
		// this succeeds; a failed load throws UnsatisfiedLinkError.
		System.loadLibrary("filetransport");
	}

}
