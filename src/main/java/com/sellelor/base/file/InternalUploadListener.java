/*
 * Forwards raw upload reports from the transfer layer to a caller's UploadCallBack on the main
 * thread, after adjusting a finished upload. A zero result at 100 percent is checked first: an
 * empty download URL turns it into result 1, and an image with no thumbnail URL gets one built
 * from the download URL. The URL is then saved against the local path and the result is sent. A
 * zero result below 100 percent becomes progress, and a nonzero result is sent on as a result
 * unchanged. Delivery runs on the main thread, and after the result is delivered clear removes the
 * task and nulls the listener and key, so later runnables are skipped.
 */
package com.sellelor.base.file;

import android.net.Uri;
import android.text.TextUtils;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.log.LogUtil;

/**
 * 内部上传回调处理类
 */
public class InternalUploadListener implements FileTransportFS.FSUploadCallBack,
		UploadCallBack {

	private final static String TAG = "InternalUploadListener";

	private long taskId;
	private Object uploadKey;
	private UploadCallBack uiListener;

	public InternalUploadListener(long taskId, Object uploadKey,
			UploadCallBack uiListener) {
		this.taskId = taskId;
		this.uploadKey = uploadKey;
		this.uiListener = uiListener;
	}

	@Override
	public void callBack(long taskId, String srcPath, String destPath,
			int result, int percent, String downUrl, String thumbUrl,
			String extra) {
		LogUtil.d(
				TAG,
				"callBack->taskId = %d, result = %d, percent = %d, downURL = %s, localPath = %s",
				taskId, result, percent, downUrl, destPath);
		if (result == 0) {
			if (percent >= 100) {
				LogUtil.i(TAG, "callBack->downURL = %s", downUrl);

				// A success code with no download URL is still reported to the UI as result 1.
				if (TextUtils.isEmpty(downUrl)) {
					result = 1;
				}

				// A thumbnail is built only when the server sent none, a download URL exists and
				// the local path is an image file type.
				if (TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(downUrl)
						&& MediaType.isImageFileType(destPath)) {
					thumbUrl = generateThumbUrl(downUrl);
				}

				// This runs on every finished upload, including one whose download URL was empty.
				UrlPathHelper.saveUrlPath(downUrl, destPath);
				onResultCallBack(uploadKey, destPath, result, downUrl, thumbUrl,
						extra);
			} else {
				onPercentCallBack(uploadKey, percent);
			}
		} else {
			LogUtil.w(TAG,
					"callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d",
					taskId, downUrl, destPath, result, percent);
			onResultCallBack(uploadKey, destPath, result, downUrl, thumbUrl,
					extra);
		}
	}

	public Object getLocalKey() {
		return uploadKey;
	}

	public long getTaskId() {
		return taskId;
	}

	public UploadCallBack getUiListener() {
		return uiListener;
	}

	/**
	 * Nulls uiListener, which ends delivery of any progress runnable still queued.
	 */
	private void clear() {
		FileTransportManager.instance().removeUploadTask(taskId);
		uiListener = null;
		uploadKey = null;
		LogUtil.d(TAG, "clear->");
	}

	private static String generateThumbUrl(String originUrl) {
		Uri uri = Uri.parse(originUrl);
		if (!uri.isHierarchical()) {
			return null;
		}

		String thumbUrl = null;
		String encryParam = uri.getQueryParameter("cvt");
		if (TextUtils.isEmpty(encryParam)) {
			thumbUrl = originUrl;
			if (!originUrl.endsWith("&")) {
				thumbUrl += "&";
			}
			thumbUrl += "cvt=1";
		}

		return thumbUrl;
	}

	@Override
	public void onResultCallBack(Object uploadKey, final String localPath,
			final int result, final String downUrl, final String thumbUrl,
			final String signInfo) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (uiListener == null) {
					LogUtil.w(TAG,
							"result call failed, unexpected uiListener null");
					return;
				}

				// Sends the key stored at construction rather than the parameter of the same name,
				// because the parameter is not final and cannot be read here.
				uiListener.onResultCallBack(InternalUploadListener.this.uploadKey, localPath, result,
						downUrl, thumbUrl, signInfo);
				clear();
			}
		});
	}

	@Override
	public void onPercentCallBack(final Object uploadKey, final int percent) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (uiListener == null) {
					LogUtil.w(TAG,
							"percent callback failed, unexpected uiListener null");
					return;
				}

				uiListener.onPercentCallBack(uploadKey, percent);
			}
		});
	}

}
