/*
 * A URLSpan over a summary document's URL that, when clicked, opens the document from a local file
 * or downloads it there first. The file name is the MD5 of the URL plus the lowercase format
 * extension. The download goes through FileTransportManager with this span as its callback, and a
 * cancellable progress dialog cancels the task by its id. callBack posts its UI work through
 * TimerUtil. A nonzero result dismisses the dialog and reports the error code, and 100 percent
 * dismisses it and opens the file. show sets the context used later by callBack, so it must run
 * first.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.URLSpan;
import android.view.View;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;

/**
 * functional description: clickable span that opens a summary document, downloading it first if needed
 */
public class SummarySpan extends URLSpan implements FileTransportFS.FSDownloadCallBack {
	private final static String TAG = "SummarySpan";

	private Context context;
	private DocumentInfo summary;
	private Dialog dialog;

	public SummarySpan(DocumentInfo summary) {
		super(summary.url);
		this.summary = summary;
	}

	@Override
	public void onClick(View widget) {
		show(widget.getContext(), summary);
		LogUtil.d(TAG, "onClick->summary: %s", summary);
	}

	@Override
	public void callBack(final long taskId, String remotePath, final String filePath, final int result, final int percent) {
		LogUtil.d(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);
		// Progress reports below 100 with result 0 are ignored.
		if (result != 0) {
			TimerUtil.execute(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					ErrorHandler.handleErrorCode(context, result, null);
				}
			});
		} else if (percent >= 100) {
			TimerUtil.execute(new Runnable() {
				@Override
				public void run() {
					dismissDialog();
					FileUtil.showFileViewIntent(context, filePath, summary.getMimeType());
				}
			});
		}
	}

	/**
	 * Clearing the field makes repeated calls harmless, since the error and completion paths both
	 * call it.
	 */
	void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void show(Context context, DocumentInfo summary) {
		this.context = context;
		this.summary = summary;
		// The same URL and format always map to the same path, so a click after a completed
		// download opens the file without downloading again.
		String path = Configuration.getDocumentDirectoryPath() + UniqueKeyUtil.generateMD5(summary.url) + "."
				+ summary.getFormatLowerCase();
		boolean isExist = FileUtil.fileExists(path);
		if (isExist) {
			FileUtil.showFileViewIntent(context, path, summary.getMimeType());
		} else {
			downloadSummary(context, summary, path);
		}
	}

	private void downloadSummary(Context context, DocumentInfo summary, String path) {
		ReturnMessage returnMessage = FileTransportManager.instance().fsDownload(summary.url, null, path,
				(long) (Math.random() * 10000), this);
		if (returnMessage.isSuccessFul()) {
			// The task id is parsed from the body's string form and captured for the cancel
			// listener.
			final int taskId = StringUtil.parseStringToInt(String.valueOf(returnMessage.body));
			dialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							FileTransportManager.instance().cancelFSDownloadByTaskId(taskId);
							LogUtil.d(TAG, "onCancel->summary download task has been canceled");
						}
					});
		} else {
			// A failed start reports the error and shows no progress dialog.
			ErrorHandler.handleErrorCode(context, returnMessage.errorCode, null);
		}
	}

}
