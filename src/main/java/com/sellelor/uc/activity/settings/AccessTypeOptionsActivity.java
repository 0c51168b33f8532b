/*
 * Lets the user choose between two access types (call in or call out), sends the choice to the
 * server in the background, and returns it to the caller. The starting choice comes from the
 * "access_type" intent extra, which defaults to true. setChooseImage shows one check icon and
 * stores the choice in callOutSelected. commitAccessType passes that field to UpdAccessTypeTask,
 * which runs the settings-manager update on COMMON_THREAD_POOL and turns the outcome into an
 * integer code. On code 0 the activity returns RESULT_OK with the choice once the success prompt
 * is dismissed. mInstance is cleared in onDestroy so that a late result skips all further UI work.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;

/***
 * 更改接入方式界面
 */
@SuppressWarnings({ "unused", "rawtypes" })
public class AccessTypeOptionsActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "AccessTypeOptionsActivity";

	TextView titleTV;

	ImageView backBtn;

	Button completeBtn;

	RelativeLayout callInLayout;

	RelativeLayout callOutLayout;

	ImageView callInCheckImage;

	ImageView callOutCheckImage;

	// Holds the context used for the task's dialogs; a null value tells showResult that the
	// activity is gone.
	private Context mInstance;

	// Written only by setChooseImage; read when the task starts and when the result intent is
	// built.
	boolean callOutSelected;// callOut被选中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_update_access_type);
		mInstance = this;
		initView();
		selectItem();
	}

	private void selectItem() {
		Intent it = getIntent();
		// This local value reaches the field only through setChooseImage.
		boolean callOutSelected = it.getBooleanExtra("access_type", true);
		setChooseImage(callOutSelected);
	}

	private void initView() {
		callInLayout = (RelativeLayout) this.findViewById(R.id.call_in);
		callOutLayout = (RelativeLayout) this.findViewById(R.id.call_out);
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		callInCheckImage = (ImageView) this.findViewById(R.id.common_right_imgone);
		callOutCheckImage = (ImageView) this.findViewById(R.id.common_right_imgtwo);

		titleTV.setText(R.string.setting_access_type_title);

		backBtn.setVisibility(View.VISIBLE);

		completeBtn = (Button) this.findViewById(R.id.common_complete_btn);
		completeBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		callInLayout.setOnClickListener(this);
		callOutLayout.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
		case R.id.common_complete_btn:
			commitAccessType();
			break;
		case R.id.call_in:
			setChooseImage(false);
			break;
		case R.id.call_out:
			setChooseImage(true);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityPostCreate(Activity activity) {
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Cleared before super.onDestroy so that a task still running sees null and returns early.
		mInstance = null;
		super.onDestroy();
	}

	// 设置选中项

	private void setChooseImage(boolean callOutSelected) {
		// Afterwards exactly one of the two check icons is visible, and the field records which
		// branch was taken.
		if (callOutSelected) {
			callInCheckImage.setImageResource(R.drawable.check_item_selected);
			callInCheckImage.setVisibility(View.VISIBLE);
			callOutCheckImage.setVisibility(View.GONE);
			this.callOutSelected = true;
		} else {
			callOutCheckImage.setImageResource(R.drawable.check_item_selected);
			callOutCheckImage.setVisibility(View.VISIBLE);
			callInCheckImage.setVisibility(View.GONE);
			this.callOutSelected = false;
		}
	}

	/**
	 * 提交接入方式
	 */
	public void commitAccessType() {
		UpdAccessTypeTask task = new UpdAccessTypeTask();
		// The current field value is passed as the task's single Boolean parameter.
		task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, callOutSelected);
	}

	/**
	 * 更改接入方式任务类
	 */
	public class UpdAccessTypeTask extends AsyncTask<Boolean, Void, Integer> {
		/**
		 * Created in onPreExecute on the UI thread and dismissed in showResult.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg),
					AccessTypeOptionsActivity.this.mInstance, null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Boolean... items) {
			return updateAccessType(items);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		protected Integer updateAccessType(Boolean... items) {
			ReturnMessage message = new ReturnMessage();
			// The codes are: 101 when no argument arrives, the manager's errorCode when it returns
			// a message, and 171 when it returns null. commitAccessType always passes one value,
			// so items.length is 1 there.
			if (items != null && items.length > 0) {
				// 选中呼出时为 0，否则为 1
				int callType = (items[0]) ? 0 : 1;
				message = AppFactory.getSettingsMgr().updateAccessType(callType);
				if (message != null) {
					return message.errorCode;
				}
			} else {
				return 101;
			}
			return 171;
		}

		protected void showResult(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the destroyed-activity check, so it is cleared even
			// when the activity has finished.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (mInstance == null) {
				LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
				return;
			}
			// Code 170 shows the network-error prompt and 0 shows success. Any other code,
			// including 101 and 171, falls to the timeout message.
			switch (result) {
			case 170:
				PromptUtil.showProgressResult(mInstance, mInstance
						.getString(R.string.common_network_error_msg), 170, null);
				break;
			case 0:

				PromptUtil.showProgressResult(mInstance, getString(R.string.common_modifyok_msg),
						0, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// The result is set only after the success prompt is dismissed, so
								// the user sees the message before the screen closes.
								Intent accessTypeIntent = new Intent();
								accessTypeIntent.putExtra("access_type", callOutSelected);
								setResult(RESULT_OK, accessTypeIntent);
								finish();
							}
						});
				break;
			default:
				PromptUtil.showProgressResult(mInstance, mInstance.getString(R.string.login_network_timeout_msg),
						-1, null);
				break;
			}
		}

		@Override
		protected void onCancelled() {
			// On cancel the reference is dropped without calling dismiss.
			progressDialog = null;
		}

	}
}
