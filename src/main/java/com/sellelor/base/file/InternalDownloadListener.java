/*
 * Forwards raw download progress and results from the transfer layer to a caller's
 * DownloadCallBack on the main thread. callBack sorts each report: a zero result below 100 percent
 * becomes a progress call, while a zero result at 100 percent or any nonzero result becomes a
 * final result call. Each call is posted as a Runnable to the main thread. After the final result
 * is delivered, clear drops the task from FileTransportManager and nulls the listener and key, so
 * progress runnables still queued are logged and skipped.
 */
package com.sellelor.base.file;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.base.log.LogUtil;

/**
 * 内部下载回调处理类
 */
public class InternalDownloadListener implements DownloadCallBack,
		FileTransportFS.FSDownloadCallBack {

	private final static String TAG = "InternalDownloadListener";

	private long taskId;
	private Object localKey;
	private DownloadCallBack uiListener;
	/**
	 * Last percent seen by callBack, stored before routing, so a failed report also updates it.
	 */
	private transient int percent;

	public InternalDownloadListener(long taskId, Object key,
			DownloadCallBack ui) {
		this.taskId = taskId;
		localKey = key;
		uiListener = ui;
	}

	@Override
	public void callBack(long taskId, String downPath, String savePath,
			int result, int percent) {
		this.percent = percent;
		// For example, (0, 40) gives progress 40, (0, 100) gives the final result, and (2, 40)
		// gives the final result with code 2.
		if (result == 0) {
			if (percent >= 100) {
				onResultCallBack(localKey, downPath, savePath, result);
			} else {
				onPercentCallBack(localKey, percent);
			}
		} else {
			LogUtil.w(TAG,
					"callBack->taskId = %d, downUrl =%s, localSavePath = %s, result = %d, precent = %d",
					taskId, downPath, savePath, result, percent);
			onResultCallBack(localKey, downPath, savePath, result);
		}
	}

	public Object getLocalKey() {
		return localKey;
	}

	public int getPercent() {
		return percent;
	}

	public long getTaskId() {
		return taskId;
	}

	public DownloadCallBack getUiListener() {
		return uiListener;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	/**
	 * Must run only after the final UI call, because it nulls uiListener, which every queued
	 * runnable checks.
	 */
	private void clear() {
		FileTransportManager.instance().removeDownloadTask(taskId);
		uiListener = null;
		localKey = null;
	}

	@Override
	public void onResultCallBack(final Object key, final String downUrl,
			final String localSavePath, final int result) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Null after clear has run, so anything reported after the final result is dropped
				// here.
				if (uiListener == null) {
					LogUtil.w(TAG,
							"result call failed, unexpected uiListener null");
					return;
				}

				uiListener.onResultCallBack(key, downUrl, localSavePath, result);
				clear();
			}
		});
	}

	@Override
	public void onPercentCallBack(final Object key, final int percent) {
		MainThreadUtil.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (uiListener == null) {
					LogUtil.w(TAG,
							"percent callback failed, unexpected uiListener null");
					return;
				}

				uiListener.onPercentCallBack(key, percent);
			}
		});
	}

}
