/*
 * Previews a photo just taken, whose path arrives in the "extra_file_path" intent extra, and lets
 * the user send it, retake it or leave. Send runs a MediaCompressTask on the shared thread pool.
 * On success the resulting MediaContent is returned as RESULT_OK data and the source file is
 * deleted. Retake and back each ask for confirmation, delete the file, and finish with result code
 * 1 or RESULT_CANCELED, so the caller can tell them apart. Tapping the image toggles the bottom
 * bar.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sellelor.external.touchgallery.TouchView.FileTouchImageView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.thrift.MediaContent;

/**
 * Description: The activity for previewing shooting image
 */
public class ShootImagePreviewActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ShootImagePreviewActivity";

	Context activityContext;
	FileTouchImageView touchImageView;
	Button sendButton;
	Button retakeButton;

	private String mPath;
	private View topBar;
	private View bottomBar;
	/**
	 * True while the bottom bar is visible. Only the bottom bar is toggled, not the top bar.
	 */
	private boolean showControlBar = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_preview);
		activityContext = this;

		findView();

		mPath = getIntent().getStringExtra("extra_file_path");
		showMedia();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		touchImageView = null;
		super.onDestroy();
	}

	/**
	 * find view id
	 */
	private void findView() {
		touchImageView = (FileTouchImageView) findViewById(R.id.common_touch_view);
		touchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showControlBar();
			}
		});

		retakeButton = (Button) findViewById(R.id.common_retake_btn);
		sendButton = (Button) findViewById(R.id.common_send_btn);
		sendButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);

		topBar = findViewById(R.id.common_top_bar);
		bottomBar = findViewById(R.id.common_select_bar);
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.common_send_btn) {
			sendMedia();
		} else if (id == R.id.common_retake_btn) {
			retakeMedia();
		}
	}

	@Override
	public void onBackPressed() {
		// The same listener handles both dialog buttons. Only the positive button deletes the file
		// and finishes; any other button does nothing here.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					FileUtil.deleteFile(mPath);
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		};

		PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
				getString(R.string.chat_image_return_prompt_msg), activityContext, onClickListener, onClickListener,
				false);
	}

	/**
	 * Show media on the screen
	 */
	private void showMedia() {
		LogUtil.d(TAG, "showMedia, mPath = %s", mPath);
		touchImageView.setUrl(mPath, 1);
	}

	/**
	 * Retake the photo again and delete photo just taken
	 */
	private void retakeMedia() {
		LogUtil.d(TAG, "retakeMedia");
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					FileUtil.deleteFile(mPath);
					// Result code 1 keeps retake apart from RESULT_CANCELED (0) and RESULT_OK
					// (-1).
					setResult(1);
					finish();
				}
			}
		};

		PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
				getString(R.string.chat_image_retake_prompt_msg), activityContext, onClickListener, onClickListener,
				false);
	}

	/**
	 * send image
	 */
	private void sendMedia() {
		LogUtil.d(TAG, "sendMedia->mPath = %s", mPath);
		// handle the compress
		MediaCompressTask task = new MediaCompressTask(activityContext, 3,
				new OnTaskFinishListener<ReturnMessage>() {
					@Override
					public void onFinish(ReturnMessage result) {
						// On failure the listener does nothing, so the activity stays open and the
						// photo file is kept.
						if (result.isSuccessFul()) {
							MediaContent media = (MediaContent) result.body;
							Intent data = new Intent();
							data.putExtra("extra_media_content", media);
							setResult(RESULT_OK, data);
							// delete the source file
							FileUtil.deleteFile(mPath);
							finish();
						}
					}
				}, true);
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mPath);
	}

	/**
	 * show error message
	 * 
	 * @param errorMsg
	 */
	private void showErrorMsg(String errorMsg) {
		// Shows errorMsg in a result dialog and finishes the activity once that dialog is
		// dismissed.
		LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
		PromptUtil.showProgressResult(activityContext, errorMsg, -1, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
				finish();
			}
		});
	}

	/***
	 * show/hide Control bar
	 */
	private void showControlBar() {

		// Hidden uses INVISIBLE rather than GONE, so the layout keeps the bar's space.
		if (showControlBar) {
			bottomBar.setVisibility(View.INVISIBLE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
		}
		showControlBar = !showControlBar;
	}

}
