/*
 * Shows the auto-reply text and lets the user edit and save it. The text arrives in the
 * "extra_data" extra. The title-bar option button has two jobs that depend on whether editText is
 * enabled: when disabled it switches to edit mode, and when enabled it saves. Saving sends the
 * text through UCClient, stores it locally under "auto_response_message" only if the server call
 * succeeded, and then returns it as "extra_data" with RESULT_OK. A smiley panel writes emoji into
 * the same field, and touch handling keeps the soft keyboard and the panel from being shown
 * together.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.SmileyPanel;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.base.widget.SildingFinishLayout;
import com.sellelor.uc.rest.UCClient;

/***
 * 添加自动回复界面
 */
public class AutoReplyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Becomes visible only when edit mode starts.
	 */
	private View bottomBar;
	private Button smileBtn;
	private EmojiIconEditText editText;
	private TextView editTV;
	private TextView limitCountTv;
	/**
	 * Bound to editText in findViews so that tapping an emoji inserts it into the reply.
	 */
	private SmileyPanel smileyPanel;
	private View bottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_reply);
		findViews();
	}

	private void findViews() {
		((TextView) findViewById(R.id.common_title_tv)).setText(getString(R.string.uc_seetings_auto_reply));

		View backBtn = findViewById(R.id.common_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		limitCountTv = (TextView) findViewById(R.id.limit_count_tv);

		editTV = (TextView) findViewById(R.id.common_option_tv);
		editTV.setText(getString(R.string.uc_common_edit));
		editTV.setVisibility(View.VISIBLE);
		editTV.setOnClickListener(this);

		editText = (EmojiIconEditText) findViewById(R.id.auto_reply_edt);
		// If the extra is absent, this is null.
		editText.setText(getIntent().getStringExtra("extra_data"));
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the character count against 140; for example, typing "hello" shows
				// "5/140".
				limitCountTv.setText(editText.getText().toString().length() + "/140");
			}
		});

		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field closes the smiley panel. Returning false lets the field
				// still handle the touch for the caret and keyboard.
				smileyPanel.hidden();
				return false;
			}
		});

		smileBtn = (Button) findViewById(R.id.chat_smiley_btn);
		smileBtn.setOnClickListener(this);

		smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
		smileyPanel.setChatMsgTV(editText);

		bottomLayout = findViewById(R.id.chat_bottom_panel);
		bottomBar = findViewById(R.id.common_bottom_bar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn :
			onBackPressed();
			break;
		case R.id.common_option_tv :
			// Whether the field is enabled is what decides between saving and entering edit mode.
			if (editText.isEnabled()) {
				final String replyText = editText.getText().toString().trim();
				// If the trimmed text is empty or only whitespace, the click does nothing and no
				// request is sent.
				if (!TextUtils.isEmpty(replyText)) {
					new AsyncTask<Void, Void, ReturnMessage>() {
						private Dialog progressDialog;
						
						@Override
						protected void onPreExecute() {
							progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), 
									AutoReplyActivity.this, null);
						}
						
						@Override
						protected ReturnMessage doInBackground(Void... params) {
							// The server receives the text after
							// ExpressionUtil.replaceSpecialLetter. The local store and the result
							// intent use the trimmed text unchanged.
							ReturnMessage message = UCClient.getInstance().updateAutoReply(-1, ExpressionUtil.replaceSpecialLetter(replyText));
							if (!message.isSuccessFul()) {
								return message;
							} else {
								// Reached only on server success, so the local value never moves
								// ahead of the server's; the DAO's ReturnMessage becomes the
								// result.
								return AppFactory.getSettingDAO().setValue("auto_response_message", replyText) ;
							}
						}

						@Override
						protected void onPostExecute(ReturnMessage result) {
							showResult(result);
						}
						
						protected void showResult(ReturnMessage message) {
							// The progress dialog is closed first, whether the save succeeded or
							// failed.
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							
							if (message.isSuccessFul()) {
								// The keyboard is hidden before finish so it does not stay open
								// over the previous screen.
								AutoReplyActivity.this.hideInputMethodPanel();

								Intent data = new Intent();
								data.putExtra("extra_data", replyText);
								AutoReplyActivity.this.setResult(RESULT_OK, data);
								AutoReplyActivity.this.finish();

							} else {
								PromptUtil.showToastMessage(getString(R.string.common_operate_failure_msg), false);
							}
						}
					}.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
				}
			} else {
				// Entering edit mode refreshes the counter, relabels the button with the confirm
				// string, enables the field with the cursor at the end, and opens the keyboard.
				int length = editText.getText().toString().length();
				limitCountTv.setText(length + "/140");
				editTV.setText(getString(R.string.login_modify_password_confirm));
				editText.setEnabled(true);
				editText.setSelection(length);
				editText.requestFocus();
				bottomBar.setVisibility(View.VISIBLE);
				showSoftInputPanel(editText);
			}
			break;
		case R.id.chat_smiley_btn :
			// The keyboard is hidden first so that it and the smiley panel are not on screen
			// together.
			hideInputMethodPanel();
			bottomLayout.setVisibility(View.VISIBLE);
			smileyPanel.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, ViewUtil decides whether the touch fell outside the focused input;
		// the event is dispatched normally either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtil.isShouldHideInput(v, ev)) {
				hideInputMethodPanel();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean isLeftOnlySildingFinishLayout() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Finishing the screen by swiping hides the keyboard first, the same as saving does.
		getSildingFinishLayout().setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

			@Override
			public void onSildingFinish() {
				AutoReplyActivity.this.hideInputMethodPanel();
				AutoReplyActivity.this.finish();
			}
		});
	}
}
