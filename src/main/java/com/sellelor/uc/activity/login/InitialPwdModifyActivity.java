/*
 * Collects a new password twice, validates it, and submits it on a background task, then maps the
 * returned code to a message or, on success, returns to the login screen. The task calls
 * forgetPwdModify when the launching intent carries an account; otherwise it calls modifyPwd using
 * the logged-in user's stored password as the old one. initData runs in onCreate and sets
 * userAccount, captcha and forgetPwdFlow. The task later reads these fields from a worker thread.
 * onDestroy clears context, and handleResult checks it so that a late result shows no UI.
 */
package com.sellelor.uc.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.UserMgr;

public class InitialPwdModifyActivity
		extends BaseActivity
		implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{
	Context context;
	private View parentView;
	EditText newPwdInput;
	EditText pwdAgainInput;
	Button completeButton;
	TextView backButton;
	View instructArea;
	TextView instructText;
	/** 完整的账号信息 */
	String userAccount;
	/**
	 * Becomes true only when the intent carries extra_user_account, and stays false for the
	 * logged-in flows.
	 */
	boolean forgetPwdFlow;
	String captcha;
    
	/**
	 * Attached only to the second input, so the button state is re-evaluated only when that
	 * field's text changes.
	 */
	private TextWatcher verifyWatcher = new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			public void afterTextChanged(Editable s)
			{
				// 由于按钮状态判断较为复杂，所以每次变化都需要重新判断
				scanTextState();
			}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
		this.setContentView(R.layout.init_pwd_modify);
		
		context = this;
		parentView = findViewById(R.id.parent_view);
		newPwdInput = (EditText) findViewById(R.id.init_initialpwd_newpwd_tv);
		pwdAgainInput = (EditText) findViewById(R.id.init_initialpwd_pwdagain_tv);
		completeButton = (Button) findViewById(R.id.common_complete_btn);
		backButton = (TextView) findViewById(R.id.common_back_btn);
		instructArea = findViewById(R.id.init_initialpwd_instruct_area);
		instructText = (TextView) findViewById(R.id.init_initialpwd_instruct_tv);
		// 点击监听器
		parentView.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// 焦点监听器
		newPwdInput.setOnFocusChangeListener(this);
		pwdAgainInput.setOnFocusChangeListener(this);
		// 编辑框事件监听器
		newPwdInput.setOnEditorActionListener(this);
		// 输入框变化监听器(用来实时扫描按钮状态)
		pwdAgainInput.addTextChangedListener(this.verifyWatcher);
		// 初始焦点在新密码输入框
		newPwdInput.requestFocus();
		// Alpha 25 of 255 gives the button the same faint look that scanTextState uses for the
		// disabled state.
		completeButton.getBackground().setAlpha(25);
		
		// 初始化数据
		initData();
	}
	
	private void initData()
	{
		// Flag 0 (the default when no extra is sent) leaves the instruction text as the layout
		// defines it, while 1, 2 and 3 pick the reason message.
		int flag = getIntent().getIntExtra("extra_flag", 0); // 修改密码原因标志
		switch (flag)
		{
			case 1: // 该用户首次登录系统
				instructText.setText(R.string.login_initialpwdmodify_instruct_msg);
				break;
			case 2: // 该用户密码已被重置
				instructText.setText(R.string.login_pwd_reset_need_modify_msg);
				break;
			case 3: // 该用户密码已超过最大有效期
				instructText.setText(R.string.login_pwd_outofday_need_modify_msg);
				break;
			default:
				break;
		}
		
		// The presence of the account extra alone selects the forgot-password flow. captcha is
		// null if the caller did not send it.
		if (getIntent().hasExtra("extra_user_account")) //忘记密码流程
		{
			userAccount = getIntent().getStringExtra("extra_user_account");
			captcha = getIntent().getStringExtra("extra_captcha");
			forgetPwdFlow = true;
		}
		else //1.登录成功后,需要修改初始密码;2.重置密码后 重新登录 
		{
			// In the logged-in flows the account comes from the cached login user. If none is
			// cached, userAccount stays null and goToLogin later passes null.
			UserInfo user = MyApplication.getInstance().getLoginUser();
			if (user != null)
			{
				this.userAccount = user.userAccount;
			}
			else
			{
				LogUtil.w("InitialPwdModifyActivity", "initData->not found user info");
			}
		}
		
		if (forgetPwdFlow)
		{
			instructArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the button clickable only when both fields are non-empty. setBackgroundColor replaces
	 * the background drawable, so the alpha of 25 must be reapplied after setting white.
	 */
	private void scanTextState()
	{
		boolean newPwdNotEmpty = newPwdInput.length() > 0;
		boolean againPwdNotEmpty = pwdAgainInput.length() > 0;
		boolean enabled = newPwdNotEmpty && againPwdNotEmpty;
		this.completeButton.setClickable(enabled);
		if (enabled)
		{
			completeButton.setBackgroundColor(getResources().getColor(R.color.base_text_color_blue));
		}
		else
		{
			completeButton.setBackgroundColor(getResources().getColor(R.color.white));
			completeButton.getBackground().setAlpha(25);
		}
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		
		if (id == R.id.common_complete_btn)
		{
			attemptModifyPwd();
		}
		else if (id == R.id.common_back_btn)
		{
			// Back logs out and returns to LoginActivity with CLEAR_TOP, so the login screen is
			// not stacked a second time.
			UserMgr.getInstance().logout(false);
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		else if (id == R.id.parent_view)
		{
			hideSoftInput(parentView);
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		int id = v.getId();
		if (id == R.id.init_initialpwd_newpwd_tv)
		{
			if (!hasFocus)
			{
				verifyPwd(newPwdInput);
			}
		}
		else if (id == R.id.init_initialpwd_pwdagain_tv)
		{
			if (!hasFocus)
			{
				verifyPwdAgain(pwdAgainInput);
			}
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = true;
		if (actionId == EditorInfo.IME_ACTION_NEXT)
		{
			requestViewFocus(pwdAgainInput);
		}
		else if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			attemptModifyPwd();
		}
		else
		{
			handled = false;
		}
		return handled;
	}
	
	/**
	 * Checks run in this order: new password empty, repeat empty, then mismatch. Each check stops
	 * at the first failure with an alert, so the task starts only when both strings are equal and
	 * non-empty.
	 */
	private void attemptModifyPwd()
	{
		String newPwdStr = newPwdInput.getText().toString();
		String pwdAgainStr = pwdAgainInput.getText().toString();
		if (TextUtils.isEmpty(newPwdStr))
		{
			PromptUtil.showAlertMessage(null, getString(R.string.login_initialpwdmodify_newpwd_empty_msg), context);
			return;
		}
		
		if (TextUtils.isEmpty(pwdAgainStr))
		{
			PromptUtil.showAlertMessage(null, getString(R.string.login_initialpwdmodify_pwdagain_empty_msg), context);
			return;
		}
		
		if (!newPwdStr.equals(pwdAgainStr))
		{
			PromptUtil.showAlertMessage(null, getString(R.string.login_initialpwdmodify_twice_different_msg), context);
			return;
		}
		
		InitialPwdModifyTask pwdModifyTask = new InitialPwdModifyTask();
		// Passing a String[] where Object... is expected hands over that array itself, which is
		// why doInBackground can cast params back to String[].
		pwdModifyTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new String[] { newPwdStr, pwdAgainStr });
	}
    
	private boolean verifyPwd(EditText v)
	{
		String pwd = v.getText().toString();
		int verifyCode = VerifyUtil.isPasswordValid(context, pwd);
		
		switch (verifyCode)
		{
			case 0:
				v.setError(null);
				break;
			case 3020:
				PromptUtil.showToastMessage(context.getString(R.string.login_initialpwdmodify_newpwd_empty_msg), context, true);
				requestViewFocus(v);
				return false;
			case 2021:
				PromptUtil.showToastMessage(context.getString(R.string.login_password_pattern_errormsg), context, true);
				requestViewFocus(v);
				return false;
			default:
				LogUtil.w("InitialPwdModifyActivity", "unknown verifyCode = %d", verifyCode);
				return false;
		}
		
		return true;
	}
    
	private boolean verifyPwdAgain(EditText v)
	{
		String pwd = v.getText().toString();
		int verifyCode = VerifyUtil.isPasswordValid(context, pwd);
		
		switch (verifyCode)
		{
			case 0:
				v.setError(null);
				break;
			case 3020:
				PromptUtil.showToastMessage(context.getString(R.string.login_initialpwdmodify_pwdagain_empty_msg), context, true);
				requestViewFocus(v);
				return false;
			case 2021:
				PromptUtil.showToastMessage(context.getString(R.string.login_password_pattern_errormsg), context, true);
				requestViewFocus(v);
				return false;
			default:
				LogUtil.w("InitialPwdModifyActivity", "unknown verifyCode = %d", verifyCode);
				return false;
		}
		
		return true;
	}
    
	/**
	 * onPreExecute shows a progress dialog, doInBackground performs the request, and onPostExecute
	 * dismisses the dialog and hands the code to handleResult. As an inner class it reads the
	 * activity's fields directly.
	 */
	class InitialPwdModifyTask
			extends AsyncTask<Object, Void, Integer>
			{
				Dialog progressDialog;
				
				@Override
				protected Integer doInBackground(Object... params)
				{
					return requestPwdModify((String[]) params);
				}
				
				@Override
				protected void onPostExecute(Integer result)
				{
					finishTask(result);
				}
				
				protected Integer requestPwdModify(String... params)
				{
					// Returned when fewer than two strings arrive or when the user manager returns
					// no result.
					int errorCode = 171;
					if ((params == null) || (params.length < 2))
					{
						return errorCode;
					}
					String newPwdStr = params[0];
					String pwdAgainStr = params[1];
					ReturnMessage resutl = null;
					// 区分忘记密码流程
					if (forgetPwdFlow)
					{
						resutl = AppFactory.getUserMgr().forgetPwdModify(userAccount, newPwdStr, pwdAgainStr, captcha);
					}
					else
					{
						// The cached user's password is sent as the old password. It is null when
						// no user is cached.
						UserInfo user = MyApplication.getInstance().getLoginUser();
						String exitNewPwdStr = null;
						if (user != null)
						{
							exitNewPwdStr = user.password;
						}
						else
						{
							LogUtil.w("InitialPwdModifyActivity", "pwdModifyTask->can't found user info in application cache");
						}
						resutl = AppFactory.getUserMgr().modifyPwd(exitNewPwdStr, newPwdStr, pwdAgainStr);
					}
					// After a successful change, an online user is logged out so that the next
					// login uses the new password.
					if (resutl != null && resutl.isSuccessFul())
					{
						UserInfo user = MyApplication.getInstance().getLoginUser();
						if (user != null && !user.isOffline())
						{
							AppFactory.getUserMgr().logout();
						}
					}
					
					return resutl != null ? resutl.errorCode : errorCode;
				}
				
				/**
				 * Clears progressDialog after dismissing it, so a second call does not dismiss it
				 * again.
				 */
				protected void finishTask(Integer errorCode)
				{
					super.onPostExecute(errorCode);
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
					
					InitialPwdModifyActivity.this.handleResult(errorCode);
				}
				
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.common_waiting_msg), context, null);
				}
				
			}
    
	/**
	 * Sends the account back to LoginActivity together with a boolean extra_flag of true.
	 */
	void goToLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("extra_user_account", userAccount);
		intent.putExtra("extra_flag", true);
		startActivity(intent);
		finish();
	}
    
	void handleResult(int errorCode)
	{
		if (context == null)
		{
			LogUtil.w("InitialPwdModifyActivity", "handleResult->activity has been destroyed");
			return;
		}
		String errorMsg = null;
		switch (errorCode)
		{
			case 0:
				PromptUtil.showProgressResult(context, context.getString(R.string.common_sendok_msg), 0, new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							goToLogin();
						}
					});
				break;
			case 3002:
			case 10109:
			case 20121:
				errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
				break;
			case 10126:
			case 20117:
				errorMsg = context.getString(R.string.login_initialpwdmodify_newpwd_notsameasold_msg);
				break;
			case 10130:
			case 20120:
				// The integer 3 fills the format argument of this string resource.
				errorMsg = context.getString(R.string.login_initialpwdmodify_notsameas_nold_msg, 3);
				break;
			case 10146:
			case 20126:
				errorMsg = context.getString(R.string.password_complex_length_invalid_msg);
				break;
			case 10147:
			case 20128:
				errorMsg = context.getString(R.string.password_complex_1_invalid_msg);
				break;
			case 10148:
			case 20129:
				errorMsg = context.getString(R.string.password_complex_2_invalid_msg);
				break;
			case 10149:
			case 20130:
				errorMsg = context.getString(R.string.password_complex_3_invalid_msg);
				break;
			default:
				errorMsg = context.getString(R.string.login_initialpwdmodify_failure_msg);
				break;
		}
		
		if (errorMsg != null)
		{
			PromptUtil.showAlertMessage(null, errorMsg, context);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Cleared before super so that a task finishing after destruction sees null in
		// handleResult.
		context = null;
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Routes the system back key through the same logout-and-return-to-login path as the back
		// button.
		backButton.performClick();
	}
	
	@Override
	public boolean isEnableSildingFinishLayout()
	{
	    return false;
	}
}
