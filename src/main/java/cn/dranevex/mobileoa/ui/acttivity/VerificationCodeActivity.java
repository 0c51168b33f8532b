/*
 * Runs the SMS verification step of login for the LoginModel passed in the intent. It highlights
 * the phone tail in a hint, starts a 60-second countdown on the resend link and opens the
 * keyboard, with the countdown and the keyboard driven by messages to a static Handler. Typed
 * digits go into a hidden EditText and are mirrored into a CustomTextView, and the confirm button
 * sends that mirrored text for checking. A successful check stores the session data in AppConfig
 * and LastingaConfig, sets the push alias and finishes with a result code. When
 * AppUtil.isApkInDebug returns true, the code is fetched and pre-filled automatically.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LastingaConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.model.LoginModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SuccessModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeybordUtil;
import cn.dranevex.mobileoa.util.StatusBarUtil;
import cn.dranevex.mobileoa.view.CustomTextView;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.jpush.android.api.JPushInterface;

import com.apkfuns.xprogressdialog.XProgressDialog;

import java.lang.ref.WeakReference;

/**
 * 获取验证码页
 */

public class VerificationCodeActivity extends BaseActivity {

    /**
     * 获取验证码倒计时数字
     */
    private static final int COUNTDOWN_NUMBER = 60;

    private static final String TAG = "VerificationCodeActivity";

    /**
     * Intent extra key holding the LoginModel; loadDataAndShowUi finishes the screen when the
     * value is missing or of another type.
     */
    public static final String VERIFICATION_CODE_MODEL_KEY = "VerificationCodeModel";

    private TextView mTvHint;
    private CustomTextView mCtvText;
    private ImageView mIvClear;
    private TextView mTvGet;
    private TextView mTvNumberError;
    private Button mBtnConfirm;
    private EditText mEtBehind;
    private LinearLayout mLlMask;

    private XProgressDialog mDialog;

    // 剩余秒数
    private int mCurrentNumber = COUNTDOWN_NUMBER;

    /**
     * Login data from the previous screen; its user token goes with every SMS request, and its
     * fields are saved on a successful check.
     */
    private LoginModel mModel;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verification_code);

        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        StatusBarUtil.StatusBarLightMode(activity);

        // Views must be bound before loadDataAndShowUi writes the hint and before registerListener
        // attaches the listeners.
        initView();

        loadDataAndShowUi();

        registerListener();
    }

    @Override
    public void initView() {

        mTvHint = (TextView) findViewById(R.id.tv_activity_verification_code_hint);
        mCtvText = (CustomTextView) findViewById(R.id.ctv_activity_verification_code_text);
        mIvClear = (ImageView) findViewById(R.id.iv_activity_verification_code_clear);
        mTvGet = (TextView) findViewById(R.id.tv_activity_verification_code_get);
        mTvNumberError = (TextView) findViewById(R.id.tv_activity_verification_code_number_error);
        mBtnConfirm = (Button) findViewById(R.id.btn_activity_verification_code_confirm);
        mEtBehind = (EditText) findViewById(R.id.et_activity_verification_code_behind);
        mLlMask = (LinearLayout) findViewById(R.id.ll_activity_verification_code_mask);
    }

    @Override
    public void loadDataAndShowUi() {

        // The four checks guard the cast below: no intent, no extras, no value or a value of
        // another type closes the screen and skips the rest of this method.
        if (getIntent() == null || getIntent().getExtras() == null
                || getIntent().getExtras().getSerializable(VERIFICATION_CODE_MODEL_KEY) == null
                || !(getIntent().getExtras().getSerializable(VERIFICATION_CODE_MODEL_KEY) instanceof LoginModel)) {

            finish();
            return;
        }

        mModel = (LoginModel) getIntent().getExtras().getSerializable(VERIFICATION_CODE_MODEL_KEY);

        // An empty tail number is replaced by an empty string, so the format argument is never
        // null.
        String str = getString(R.string.verification_code_phone_number_info,
                TextUtils.isEmpty(getTailnumber()) ? "" : getTailnumber());

        SpannableString spannable = new SpannableString(str);

        // Colors the four characters at offsets 6 to 9 of the formatted hint; the text must be at
        // least 10 characters long or setSpan throws IndexOutOfBoundsException.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_0099E6)),
                6, 6 + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvHint.setText(spannable);

        // Removing pending ticks before sending the first one keeps a single countdown chain
        // running.
        mHandler.removeMessages(HANDLER_WHAT_CODE_INDEX);
        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_WHAT_CODE_INDEX));

        // The keyboard message is posted 600 ms later; the handler then makes the hidden input
        // focusable, focuses it and opens the keyboard.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HANDLER_WHAT_KEYBOARD_INDEX), 600);

        // 预填验证码
        fetchCaptcha();
    }

    /**
     * Returns the part after the last '*', for example "***1234" gives "1234". A value without '*'
     * is returned whole, because lastIndexOf gives -1 and the substring starts at 0. Returns null
     * when the model or its tail number is empty.
     */
    private String getTailnumber() {

        if (mModel == null || TextUtils.isEmpty(mModel.getTailnumber())) {
            return null;
        }

        String tailnumber = mModel.getTailnumber();

        return tailnumber.substring(tailnumber.lastIndexOf("*") + 1,
                tailnumber.length());
    }

    private void fetchCaptcha() {
        // Pre-filling runs only when AppUtil.isApkInDebug returns true; otherwise the user has to
        // type the code.
        if (AppUtil.isApkInDebug(context)) {
            MobileOAProtocol.getInstance().fetchSMSCaptcha(mModel.getUserToken(), _fetchCaptcha);
        }
    }


    private IProcotolCallback<String> _fetchCaptcha = new IProcotolCallback<String>() {


        @Override
        public void onBegin() {
        }

        @Override
        public void onResult(String str) {
            // setText also fires _watcher, which mirrors the code into mCtvText; the caret is then
            // moved to the end, and confirm is enabled only if the text is non-empty.
            mEtBehind.setText(TextUtils.isEmpty(str) ? "" : str);

            mEtBehind.setSelection(mEtBehind.getText().length());

            mBtnConfirm.setEnabled(displayable());
        }

        @Override
        public void onEnd() {

        }
    };


    @Override
    public void registerListener() {

        mEtBehind.setOnFocusChangeListener(_focusChanged);

        mEtBehind.addTextChangedListener(_watcher);

        mCtvText.setOnClickListener(_text);

        mIvClear.setOnClickListener(_clear);

        mTvGet.setOnClickListener(_get);

        mTvNumberError.setOnClickListener(_numberError);

        mBtnConfirm.setOnClickListener(_confirm);

        mLlMask.setOnClickListener(_mask);
    }


    private View.OnFocusChangeListener _focusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear icon is visible only while the input has focus and holds text.
            mIvClear.setVisibility(hasFocus &&
                    displayable() ? View.VISIBLE : View.GONE);
        }
    };


    /**
     * MyHandler keeps only a weak reference to the activity, so pending countdown messages do not
     * keep a finished activity reachable.
     */
    private final Handler mHandler = new MyHandler(this);

    /**
     * Message codes: KEYBOARD focuses the input and opens the keyboard, and CODE runs one
     * countdown tick.
     */
    private static final int HANDLER_WHAT_KEYBOARD_INDEX = 0;

    private static final int HANDLER_WHAT_CODE_INDEX = 5;

    private static class MyHandler extends Handler {

        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {

                case HANDLER_WHAT_KEYBOARD_INDEX: {

                    VerificationCodeActivity activity = (VerificationCodeActivity) mActivity.get();
                    if (activity == null) {
                        break;
                    }
                    activity.mEtBehind.setFocusable(true);
                    activity.mEtBehind.setFocusableInTouchMode(true);
                    activity.mEtBehind.requestFocus();

                    KeybordUtil.openKeybord(activity.mEtBehind, activity);

                    break;
                }

                case HANDLER_WHAT_CODE_INDEX: {
                    handlerCode();
                    break;
                }
            }
        }

        /**
         * One tick runs per second, and the counter is decremented first, so starting from 60 the
         * link shows 59 at once, then 58, and so on. The tick that brings it to 0 re-enables the
         * link, restores its label and resets the counter to 60 without scheduling another tick.
         * Every other tick disables the link and posts the next tick 1000 ms later.
         */
        private void handlerCode() {
            VerificationCodeActivity activity = (VerificationCodeActivity) mActivity.get();
            if (activity == null) {
                return;
            }

            activity.mCurrentNumber--;

            if (activity.mCurrentNumber <= 0) {

                // 计时器启动前，设为可点击
                activity.mTvGet.setClickable(true);

                activity.mTvGet.setTextColor(ContextCompat.getColor(activity, R.color.color_0099e6));

                activity.mTvGet.setText(activity.getString(R.string.get_verification_code));

                activity.mCurrentNumber = COUNTDOWN_NUMBER;

            } else {

                // 计时器启动后，设为不可点击
                activity.mTvGet.setClickable(false);

                activity.mTvGet.setTextColor(ContextCompat.getColor(activity, R.color.color_98aab3));


                activity.mTvGet.setText(activity.getString(R.string.verification_code_countdown_info,
                        String.valueOf(activity.mCurrentNumber)));

                sendMessageDelayed(obtainMessage(HANDLER_WHAT_CODE_INDEX), 1000);
            }
        }
    }

    private TextWatcher _watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // mCtvText mirrors every change of the hidden EditText; _confirm reads the code from
            // it, not from the EditText.
            mCtvText.setText(s);

            // The clear icon and the confirm button both follow whether the input is empty.
            mIvClear.setVisibility(displayable() ? View.VISIBLE : View.GONE);
            mBtnConfirm.setEnabled(displayable());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener _text = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the visible code text forces the soft keyboard for the hidden EditText,
            // which receives the typing.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtBehind, InputMethodManager.SHOW_FORCED);
        }
    };

    private View.OnClickListener _clear = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing fires _watcher, which empties the mirror and disables confirm.
            mEtBehind.setText("");
        }
    };

    private View.OnClickListener _get = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Requests a new SMS; the countdown restarts only when _codeCallback gets success code
            // 0.
            MobileOAProtocol.getInstance().senCode(mModel.getUserToken(), _codeCallback);
        }
    };

    private IProcotolCallback<RootModel<SuccessModel>> _codeCallback = new IProcotolCallback<RootModel<SuccessModel>>() {

        @Override
        public void onBegin() {
            // The link is disabled from onBegin until onEnd, so a second request cannot start
            // while one is pending.
            mTvGet.setEnabled(false);
        }

        @Override
        public void onResult(RootModel<SuccessModel> model) {
            // A non-zero top-level code shows the server message and stops; the content's success
            // code is read only when that code is 0.
            if (model.getCode() != 0) {
                MoaToast.makeText(context, model.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            SuccessModel successModel = model.getContent();
            // Success 0 runs the pre-fill and restarts the countdown with a fresh tick. 6 and 7
            // show the send-failure toast, 9 the system-error toast, 11 the token-expired toast
            // and then closes the screen, and 13 the repeat-request toast. Any other value gives
            // no feedback.
            if (successModel.getSuccess() == 0) {
                fetchCaptcha();

                mHandler.removeMessages(HANDLER_WHAT_CODE_INDEX);
                mHandler.sendMessage(mHandler.obtainMessage(HANDLER_WHAT_CODE_INDEX));
            } else if (successModel.getSuccess() == 6) {
                MoaToast.makeText(context, context.getString(R.string.toast_sms_send_failure), Toast.LENGTH_SHORT).show();
            } else if (successModel.getSuccess() == 7) {
                MoaToast.makeText(context, context.getString(R.string.toast_sms_send_failure), Toast.LENGTH_SHORT).show();
            } else if (successModel.getSuccess() == 9) {
                MoaToast.makeText(context, context.getString(R.string.toast_system_exception), Toast.LENGTH_SHORT).show();

            } else if (successModel.getSuccess() == 11) {
                MoaToast.makeText(context, context.getString(R.string.toast_token_overdue), Toast.LENGTH_SHORT).show();
                finish();
            } else if (successModel.getSuccess() == 13) {
                MoaToast.makeText(context, context.getString(R.string.toast_sms_repeat_request), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onEnd() {
            mTvGet.setEnabled(true);
        }
    };

    private View.OnClickListener _numberError = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports the wrong-number result code, hides the keyboard and closes the screen.
            setResult(ActSkipConstants.ACT_SKIP_CAPTCHA_NUMBER_ERROR_RESULT_CODE);

            KeybordUtil.closeKeybord(mEtBehind, context);

            finish();
        }
    };

    private View.OnClickListener _confirm = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Sends the mirrored code together with the user token; the nested _callback handles
            // the progress dialog and the reply.
            MobileOAProtocol.getInstance().checkSMSCaptcha(mCtvText.getText().toString(), mModel.getUserToken(), _callback);
        }

        private IProcotolCallback<RootModel<LoginModel>> _callback = new IProcotolCallback<RootModel<LoginModel>>() {

            @Override
            public void onBegin() {
                // A new progress dialog is created only if none is showing, so repeated taps do
                // not stack dialogs.
                if (mDialog == null || !mDialog.isShowing()) {
                    mDialog = new XProgressDialog(context, getString(R.string.progress_check), XProgressDialog.THEME_SPOT);
                    mDialog.show();
                }
            }

            @Override
            public void onResult(RootModel<LoginModel> model) {

                if (model.getCode() != 0) {
                    MoaToast.makeText(context, model.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                LoginModel info = model.getContent();

                // Success 0 saves the user name, tokens, tail number, email and user info, marks
                // the user as logged in, returns the captcha result code and sets the push alias
                // to the email in the returned info. 5 and 14 both show the code-error toast and
                // keep the screen open. 11 shows the token-expired toast, hides the keyboard and
                // closes the screen. Other values give no feedback.
                if (info.getSuccess() == 0) {
                    LastingaConfig.getInstance(context).userName(mModel.getUserName());
                    AppConfig.getInstance(context).setUserToken(mModel.getUserToken());
                    AppConfig.getInstance(context).setSSOToken(info.getSsoToken());
                    AppConfig.getInstance(context).setTailnumber(mModel.getTailnumber());
                    AppConfig.getInstance(context).setEmail(mModel.getEmail());
                    AppConfig.getInstance(context).setUserInfo(info.getInfo());
                    AppConfig.getInstance(context).login(true);

                    setResult(ActSkipConstants.ACT_SKIP_CAPTCHA_RESULT_CODE);
                    KeybordUtil.closeKeybord(mEtBehind, context);

                    JPushInterface.setAlias(context
                            , info.getInfo().getEmail()
                            , null);
                    finish();

                } else if (info.getSuccess() == 5) {
                    MoaToast.makeText(context, context.getString(R.string.toast_sms_code_error), Toast.LENGTH_SHORT).show();
                } else if (info.getSuccess() == 11) {
                    MoaToast.makeText(context, context.getString(R.string.toast_token_overdue), Toast.LENGTH_SHORT).show();

                    KeybordUtil.closeKeybord(mEtBehind, context);

                    finish();
                } else if (info.getSuccess() == 14) {
                    MoaToast.makeText(context, context.getString(R.string.toast_sms_code_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {
                // Dismisses the dialog that onBegin showed, if it is still up.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        };
    };

    // 蒙层拦截点击，不做处理
    private View.OnClickListener _mask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * True when the hidden input holds at least one character; this drives the clear icon and the
     * confirm button.
     */
    private boolean displayable() {
        return !TextUtils.isEmpty(mEtBehind.getText().toString());
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected int getDefaultStatusBarColor() {
        // Supplies the status bar color to BaseActivity from the color_00000000 resource.
        return ContextCompat.getColor(activity, R.color.color_00000000);
    }
}
