package com.sellelor.base.file;

/**
 * 上传callback接口
 */
public interface UploadCallBack {
	/**
	 * 上传进度callback
	 * @param uploadKey 上传任务索引值，由调用者指定
	 * @param percent 上传进度百分比
	 */
	void onPercentCallBack(Object uploadKey, int percent);

	/**
	 * 上传结果callback
	 *
	 * @param uploadKey 上传任务索引值，由调用者指定
	 * @param localPath 上传成功后本地保存路径
	 * @param result 上传结果码
	 * @param downUrl 上传成功后下载地址
	 * @param thumbUrl 上传成功后缩略图地址
	 * @param signInfo 上传成功后返回的标记信息
	 */
	void onResultCallBack(Object uploadKey, String localPath, int result,
			String downUrl, String thumbUrl, String signInfo);
}
