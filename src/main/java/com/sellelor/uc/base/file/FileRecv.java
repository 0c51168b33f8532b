/*
 * Base for file receivers. Subclasses supply start, stop, state checks and the local path. This
 * class opens a received file in a viewer and passes progress to a single listener unless the user
 * has cancelled. Subclasses set and reset the cancelled flag through markCancelled and
 * clearCancelled.
 */
package com.sellelor.uc.base.file;

import android.content.Context;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;

public abstract class FileRecv
{
	private static final String TAG = "FileRecv";
	protected boolean cancelled = false;// operation cancelled flag.
	
	/**
	 * 开始接收
	 */
	public abstract void startRecv();

	/**
	 * 停止接收
	 */
	public abstract void stopRecv();
	
	/**
	 * 文件是否已接收
	 * @return 若已接收，返回true
	 */
	public abstract boolean isAlreadyReceived();
	
	/**
	 * 文件是否正在接收
	 * @return 若正在接收，返回true
	 */
	public abstract boolean isReceiving();

	/**
	 * 获取本地保存路径
	 * @return 本地保存路径
	 */
	public abstract String getFileLocalPath();

	public void show(Context context){
		if(context == null){
			LogUtil.w(TAG, "show -> context is null!");
			return;
		}
		String path = getFileLocalPath();
		// The viewer's MIME type comes from the file's extension; a missing file shows a toast
		// instead.
		if(FileUtil.fileExists(path)) {
			String extension = FileUtil.getFileFormat(path);
			String mimeType = FileUtil.getMimeType(extension);
			FileUtil.showFileViewIntent(context, path, mimeType);
		}else {
			PromptUtil.showToastMessage(context.getString(R.string.chat_file_notexist_msg), context, true);
		}
	}

	/**
	 * reset operation cancelled status
	 */
	protected void clearCancelled(){
		this.cancelled = false;
	}

	/**
	 * set operation cancelled status
	 */
	protected void markCancelled(){
		this.cancelled = true;
	}

	public interface OnProgressUpdateListener{
		/**
		 * callback when progress update
		 * @param error value of P2PError, 0 on succeed
		 * @param percent progress percent
		 */
		public void onProgressUpdate(int error, int percent);
	}

	protected OnProgressUpdateListener progressListener;

	/**
	 * Only one listener is kept; a new call replaces the previous one.
	 */
	public void setListener(OnProgressUpdateListener listener){
		this.progressListener = listener;
	}

	/**
	 * The cancelled check applies only when a listener is set; with no listener the update is just
	 * logged. Once cancelled, every update is dropped until clearCancelled runs.
	 */
	protected void publishProgress(int error, int percent){
		if(progressListener != null){
			if(cancelled){
				LogUtil.i(TAG, "publishProgress->already cancelled by user, stop publish progress");
				return;
			}
			progressListener.onProgressUpdate(error, percent);
		}else{
			LogUtil.w(TAG, "publishProgress->progress listener is null");
		}
	}
}
