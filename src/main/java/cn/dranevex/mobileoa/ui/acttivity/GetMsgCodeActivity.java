/*
 * Lets a user finish an SMS-code login. It shows the phone number from the launching Intent,
 * starts the resend countdown at once, and enables the confirm button only while the code field
 * holds text. Tapping the countdown button opens a bottom popup where a picture captcha must be
 * typed; a successful SMS-captcha request closes the popup and restarts the countdown. The captcha
 * image moves between the Intent extra, the picCaptcha field and the popup's ImageView. Confirming
 * sends phone, idNo and code; on success the returned tokens and user info are saved and the user
 * goes to password setup or the main screen.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.GetPicCaptchaModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SmsCaptchaLoginBean;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ACache;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeyBoardUtil;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.util.Utils;
import cn.dranevex.mobileoa.view.CountDownButton;
import cn.dranevex.mobileoa.view.MoaToast;
import cn.jpush.android.api.JPushInterface;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.ashokvarma.bottomnavigation.TextViewDrawable;

/**
 * Description: 获取短信验证码
 */
public class GetMsgCodeActivity extends BaseActivity {
    /**
     * Bound by GetMsgCodeActivity_ViewBinding when ButterKnife.bind runs in onCreate; these fields
     * stay null before that call.
     */
    @BindView(R.id.back)
    LinearLayout      back;
    @BindView(R.id.phone_number)
    TextView          phoneNumber;
    @BindView(R.id.et_msg_code)
    EditText          etMsgCode;
    @BindView(R.id.cdb_get_code)
    CountDownButton   cdbGetCode;
    @BindView(R.id.tv_tips)
    TextViewDrawable  tvTips;
    @BindView(R.id.btn_confirm)
    Button            btnConfirm;
    @BindView(R.id.et_msg_code_edittext_clear)
    ImageView         etMsgCodeEdittextClear;
    /**
     * A new PopupWindow is built each time the picture-captcha popup opens; onViewClicked checks
     * that this one is not showing before building another.
     */
    private PopupWindow     popupWindow;
    /**
     * Created in onBegin of the login request and dismissed in its onEnd.
     */
    private XProgressDialog mDialog;
    /**
     * Image view of the open popup, or null when none is open, which makes getLoginPicCaptcha
     * store a fetched image in picCaptcha instead of loading it.
     */
    private ImageView       ivPicCode;
    /**
     * Same object as this, kept for use inside the anonymous callbacks and listeners.
     */
    private GetMsgCodeActivity activity;
    /**
     * Captcha image source for AppUtil.loadImg. It is seeded from the Intent and replaced by a
     * fetch that arrives while no popup is open. The popup's dismiss listener sets it to an empty
     * string, which the next popup skips.
     */
    private String             picCaptcha;
    /**
     * Both come from Intent extras and are null if the launcher did not supply them.
     */
    private String phoneNum;
    private String idNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_msg_code);
        ButterKnife.bind(this);
        activity = this;
        // The extra keys must match the ones written in jumpGetMsgCodeActivity.
        phoneNum = getIntent().getStringExtra("phone_num");
        idNo = getIntent().getStringExtra("idNo");
        picCaptcha = getIntent().getStringExtra("picCaptcha");
        // onCreate calls only initView; the other two BaseActivity hooks are empty here.
        initView();
    }

    @Override
    public void initView() {
        phoneNumber.setText(phoneNum);
        // The resend countdown starts as soon as the screen opens, without any request made from
        // this screen.
        playCountDown();
        // Ties the clear icon and the confirm button to the content of the SMS code field.
        setContentListener(etMsgCode);
    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

    @OnClick({R.id.back, R.id.cdb_get_code, R.id.et_msg_code_edittext_clear, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.et_msg_code_edittext_clear:
                etMsgCode.setText("");
                break;
            case R.id.cdb_get_code:
                // While a popup is showing, further taps do nothing, so popups are not stacked.
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }    //显示键盘时先关闭键盘
                if (KeyBoardUtil.isShownKeyBoard(activity)) KeyBoardUtil.hideKeyBoard(activity);
                // The fetch is asynchronous and starts before the popup exists. If it returns
                // after the popup has set ivPicCode, the image loads into the popup. Otherwise it
                // is kept in picCaptcha.
                getLoginPicCaptcha();
                showGetLoginPicCaptchaPop();
                break;
            case R.id.btn_confirm:
                smsCaptchaLogin();
                break;
            default:
                break;
        }
    }

    private void showGetLoginPicCaptchaPop() {
        // Dims the screen to 0.7 alpha behind the popup; the dismiss listener restores it to 1.
        Utils.setBackgroundAlpha(activity,0.7f);
        final View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_get_login_pic,
                null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background plus setFocusable(true) lets the back key and outside touches dismiss the
        // popup, which also runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        ivPicCode = (ImageView) contentView.findViewById(R.id.iv_code);
        // Tapping the captcha image asks for a new one; the result loads into this view because
        // ivPicCode is set while the popup is open.
        ivPicCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginPicCaptcha();
            }
        });
        // Shows the image held from the Intent or from an earlier fetch, if one is held.
        if (picCaptcha!=null&&!TextUtils.isEmpty(picCaptcha)) AppUtil.loadImg(ivPicCode,picCaptcha);
        final EditText      etCode      = (EditText) contentView.findViewById(R.id.et_code);
        final View btnConfirm = contentView.findViewById(R.id.btn_confirm);
        // Sends the trimmed picture code. The popup stays open unless the SMS-captcha request
        // succeeds.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String picCode = etCode.getText().toString().trim();
                getLoginSmsCaptcha(picCode);
            }
        });
        View iv_close = contentView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        final View iv_edittext_clear = contentView.findViewById(R.id
                .et_code_edittext_clear);
        iv_edittext_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCode.setText("");
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                iv_edittext_clear.setVisibility((isEmpty(etCode)) ? View.INVISIBLE : View
                        .VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses untrimmed text, so a field of only spaces enables the button, but
                // the click handler then sends an empty code.
                btnConfirm.setEnabled((checkContent(etCode)));
            }
        });
        // Besides restoring the dim, clearing picCaptcha and ivPicCode means a later fetch result
        // is stored for the next popup, not loaded into this one.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.setBackgroundAlpha(activity,1f);
                picCaptcha="";
                ivPicCode=null;
            }
        });
        // Anchored to the first child of the content root with bottom gravity and zero offsets, so
        // it slides in along the screen bottom.
        popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id
                .content)).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }

    private void getLoginPicCaptcha() {
        MobileOAProtocol.getInstance().getLoginPicCaptcha(new IProcotolCallback<RootModel<GetPicCaptchaModel>>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(RootModel<GetPicCaptchaModel> data) {
                // A code of 0 means success. Any other code shows the server's message and leaves
                // the image unchanged.
                if (data.getCode() == 0) {
                    if (ivPicCode!=null) AppUtil.loadImg(ivPicCode, data.getContent().getPicCaptcha());
                    else picCaptcha=data.getContent().getPicCaptcha();
                } else {
                    MoaToast.makeText(activity, data.getMessage(), Toast
                            .LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {

            }
        });
    }

    private void getLoginSmsCaptcha(String picCode) {
        // The phone number goes through RSAUtilNew.encryptByPublic; idNo and the picture code are
        // sent as given.
        MobileOAProtocol.getInstance().getLoginSmsCaptcha(RSAUtilNew.encryptByPublic(phoneNum),
                idNo, picCode, new IProcotolCallback<RootModel>() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onResult(RootModel data) {
                        if (data.getCode() == 0) {
                            // Dismissing runs the dismiss listener, which clears the shared
                            // captcha state, and the countdown then restarts for the new SMS code.
                            popupWindow.dismiss();
                            playCountDown();
                        } else {
                            MoaToast.makeText(activity, data.getMessage(), Toast
                                    .LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                });
    }

    private void smsCaptchaLogin() {
        // Sends the phone number and idNo held since onCreate, with the trimmed SMS code.
        MobileOAProtocol.getInstance().smsCaptchaLogin(phoneNum,
                idNo, etMsgCode.getText().toString().trim(), new IProcotolCallback<RootModel<SmsCaptchaLoginBean>>() {
                    @Override
                    public void onBegin() {
                        // The progress dialog is created when the request begins, unless one is
                        // already showing, and dismissed in onEnd.
                        if (mDialog == null || !mDialog.isShowing()) {
                            // Reuses no old dialog; a new one is made only when none is showing,
                            // so a second request during a running one keeps the first dialog.
                            mDialog = new XProgressDialog(activity, getString(R.string.progress_login), XProgressDialog.THEME_SPOT);
                            mDialog.show();
                        }
                    }

                    @Override
                    public void onResult(RootModel<SmsCaptchaLoginBean> data) {
                        // Content is read before the code check but used only when the code is 0.
                        SmsCaptchaLoginBean bean = data.getContent();
                        if (data.getCode() == 0) {

                            // Saves both tokens, the user info, the login flag, the second
                            // uid/token pair and the email into AppConfig before any navigation.
                            AppConfig.getInstance(activity).setUserToken(bean.getUserToken());
                            AppConfig.getInstance(activity).setSSOToken(bean.getSsoToken());
                            AppConfig.getInstance(activity).setUserInfo(bean.getInfo());
                            AppConfig.getInstance(activity).login(true);
                            AppConfig.getInstance(activity).setQsUid(bean.getQsUid());
                            AppConfig.getInstance(activity).setQsToken(bean.getQsToken());
                            AppConfig.getInstance(activity).setEmail(bean.getInfo().getEmail());
                            JPushInterface.setAlias(activity,bean.getInfo().getEmail(),null);//设置极光推送的别名

                            ACache.get(activity).getAsString("lockPattern" + AppConfig.getInstance(activity).compno());

                            // hasPassword 0 opens password setup with the phone number; any other
                            // value goes to the main screen.
                            if (bean.getHasPassword()==0) {
                                SetLoginPsdActivity.jumpSetLoginPsdActivity(activity,phoneNum);
                            } else {
                                ActSkip.toMain(context);
                            }

                        } else {
                            // On a nonzero code only the server message is shown; nothing is
                            // stored.
                            MoaToast.makeText(activity, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEnd() {
                        // Runs after onResult, so the dialog stays up while tokens are saved and
                        // navigation starts.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * The watcher reads etMsgCode and etMsgCodeEdittextClear by field, matching the popup's
     * watcher for its own field.
     */
    private void setContentListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is INVISIBLE, not GONE, while the field is empty, so it still
                // takes up layout space.
                etMsgCodeEdittextClear.setVisibility((isEmpty(etMsgCode)) ? View.INVISIBLE : View
                        .VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnConfirm.setEnabled((checkContent(etMsgCode)));
            }
        });
    }

    /**
     * Returns true for any text at all, including a single space.
     */
    public boolean checkContent(EditText editText) {
        if (isEmpty(editText)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the untrimmed text, so " " counts as not empty.
     */
    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Each call restarts the timer and replaces the finish listener with one that does nothing.
     */
    private void playCountDown() {
        cdbGetCode.startCountDownTimer();
        cdbGetCode.setCountDownFinishListener(new CountDownButton.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it does not keep running after the screen is destroyed.
        cdbGetCode.cancel();
    }

    /**
     * Starts this screen with the three extras read back in onCreate; a null picCaptcha just
     * leaves the popup without an initial image.
     */
    public static void jumpGetMsgCodeActivity(Context context, String phoneNum,String idNo,String picCaptcha) {
        Intent intent = new Intent(context, GetMsgCodeActivity.class);
        intent.putExtra("phone_num", phoneNum);
        intent.putExtra("idNo", idNo);
        intent.putExtra("picCaptcha", picCaptcha);
        context.startActivity(intent);
    }

}
