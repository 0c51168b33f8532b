/*
 * Runs a forgotten-password reset screen: on creation it binds the layout's views, asks
 * MobileOAProtocol for the password rule text and watches the four input fields to toggle their
 * clear icons and the confirm button. Requesting an SMS code takes two steps: tapping the code
 * button fetches a picture captcha and shows a popup, and the popup's confirm sends the typed
 * picture code with the phone number. Success closes the popup and starts the button's countdown,
 * while failure reloads the picture. The final confirm checks phone length and password rules
 * locally, submits phone, SMS code and password, and closes the screen on success. The
 * picture-captcha callback and the popup share picCaptcha and ivPicCode, so the image reaches the
 * popup whichever of the two is ready first.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.GetPicCaptchaModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeyBoardUtil;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.util.Utils;
import cn.dranevex.mobileoa.view.CountDownButton;
import cn.dranevex.mobileoa.view.MoaToast;

import com.ashokvarma.bottomnavigation.TextViewDrawable;

public class GetBackPasswordActivity extends BaseActivity {

    /**
     * Holds this activity for use as a Context inside the anonymous callbacks, where this would
     * refer to the inner class.
     */
    private GetBackPasswordActivity activity;

    /**
     * Recreated on every showGetLoginPicCaptchaPop call and null until the first code request;
     * getBackPasswordSmsCaptcha dismisses it, which relies on the SMS request only being sent from
     * the popup.
     */
    private PopupWindow popupWindow;
    /**
     * Picture captcha kept when getLoginPicCaptcha returns while no popup image view exists; the
     * popup loads it when built, and dismissal clears it.
     */
    private String picCaptcha;
    /**
     * Image view inside the current popup, or null when no popup is open; it decides whether a
     * captcha result is drawn at once or stored in picCaptcha.
     */
    private ImageView ivPicCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getback_password);
        // Binding must come before initView, because the text watchers and the rule callback use
        // the bound fields.
        ButterKnife.bind(this);
        activity = GetBackPasswordActivity.this;
        initData();
        initView();
    }


    @Override
    public void initView() {
        setContextListener(phoneNum);
        setContextListener(messageCode);
        setContextListener(newPsd);
        setContextListener(resetPsd);
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void loadDataAndShowUi() {

    }

    /**
     * Only the password rule text is fetched at start; the picture captcha waits until a code is
     * requested.
     */
    private void initData() {
        getPasswordRoleTips();
    }
    /**
     * 获取密码规则提示
     *
     */
    private void getPasswordRoleTips() {
        MobileOAProtocol.getInstance().getPasswordRoleTips(new IProcotolCallback<RootModel<String>>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(RootModel<String> contentRootModel) {
                if (contentRootModel.getCode() == 0) {
                    String html = contentRootModel.getContent();
                    // A null content clears the text instead of going to Html.fromHtml; otherwise
                    // the HTML markup is rendered as styled text.
                    tvPsdRuleInfo.setText(html == null ? "" : Html.fromHtml(html));
                } else {
                    MoaToast.makeText(activity, contentRootModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {

            }
        });
    }
    /**
     * 取回密码短信验证码
     *
     * @param code
     */
    private void getBackPasswordSmsCaptcha(String code) {
        // The phone number is trimmed and passed through RSAUtilNew.encryptByPublic, while the
        // picture code is sent as received; the popup trims it before calling.
        MobileOAProtocol.getInstance().getBackPasswordSmsCaptcha(RSAUtilNew.encryptByPublic(getETString(phoneNum)),
                code, new IProcotolCallback<RootModel>() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onResult(RootModel rootModel) {
                        if (rootModel.getCode() == 0) {
                            // Success closes the popup, whose dismiss listener restores the
                            // background and clears the captcha state, then starts the resend
                            // countdown.
                            popupWindow.dismiss();
                            playCountDown();
                        } else {
                            // On failure a fresh picture is requested; the popup is still open, so
                            // the result is drawn straight into ivPicCode for another try.
                            getLoginPicCaptcha();
                            MoaToast.makeText(activity, rootModel.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onEnd() {

                    }
                });
    }
    /**
     * 获取string
     *
     * @param et
     * @return
     */
    private String getETString(EditText et) {
        // Trims leading and trailing whitespace, so " 138 " yields "138".
        return et.getText().toString().trim();
    }

    /**
     * 取回密码
     */
    private void getBackPassword() {
        try {
            String password = newPsd.getText().toString().trim();
            String confirmPassword = resetPsd.getText().toString().trim();
            // Only a minimum length is checked: a trimmed 10-digit number such as 1380013800 is
            // rejected, while 11 or more characters go on to the password checks.
            if (phoneNum.getText().toString().trim().length() < 11) {
                MoaToast.makeText(activity, getString(R.string.input_11_number), Toast.LENGTH_SHORT).show();
                return;
            }
            // Because the password was trimmed, contains(" ") only catches inner spaces: " ab cd "
            // becomes "ab cd" and is rejected, while " abcd " is checked as "abcd".
            if (Utils.hasSeriesNum(password) || (Utils.validatePassword(password) == false) || password.contains(" ")) {
                MoaToast.makeText(activity, getResources().getString(R.string.password_rule_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both fields are compared after trimming, so a trailing space in only one of them
            // still counts as a match.
            if (!TextUtils.equals(password, confirmPassword)) {
                MoaToast.makeText(activity, getResources().getString(R.string.two_password_must_same), Toast.LENGTH_SHORT).show();
                return;
            }

            // The password is encrypted once and the same value is sent as both new and confirmed
            // password, since equality was checked above.
            final String encryptedPassword = RSAUtilNew.encryptByPublic(password);
            MobileOAProtocol.getInstance().getBackPassword(RSAUtilNew.encryptByPublic(getETString(phoneNum)),
                    getETString(messageCode), encryptedPassword, encryptedPassword, new IProcotolCallback<RootModel>() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onResult(RootModel rootModel) {
                            if (rootModel.getCode() == 0) {
                                MoaToast.makeText(activity, getResources().getString(R.string.change_psd_success), Toast.LENGTH_SHORT).show();
                                // Success closes the screen; on failure the inputs stay as typed
                                // so the user can correct them.
                                finish();
                            } else {
                                MoaToast.makeText(activity, rootModel.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
        } catch (Exception e) {
            // Any exception from validation or from building the request is only printed; the user
            // sees no message.
            e.printStackTrace();
        }
    }
    /**
     * 获取登录图像验证码
     */
    private void getLoginPicCaptcha() {
        MobileOAProtocol.getInstance().getLoginPicCaptcha(new IProcotolCallback<RootModel<GetPicCaptchaModel>>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(RootModel<GetPicCaptchaModel> pictureCodeRootModel) {
                if (pictureCodeRootModel.getCode() == 0) {
                    // If the popup's image view exists the picture is loaded at once; otherwise,
                    // as when the result arrives before the popup is built, it is kept in
                    // picCaptcha for the popup to load.
                    if (ivPicCode != null) {
                        AppUtil.loadImg(ivPicCode, pictureCodeRootModel.getContent().getPicCaptcha());
                    } else {
                        picCaptcha = pictureCodeRootModel.getContent().getPicCaptcha();
                    }
                } else {
                    MoaToast.makeText(activity, pictureCodeRootModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {

            }
        });
    }


    /**
     * Fields filled by the binding class when ButterKnife.bind runs in onCreate; they are null
     * before that and after unbind.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_topic)
    TextViewDrawable tvTopic;
    @BindView(R.id.phone_num)
    EditText phoneNum;
    @BindView(R.id.linearLayout3)
    LinearLayout linearLayout3;
    @BindView(R.id.message_code)
    EditText messageCode;
    @BindView(R.id.cdb_get_code)
    CountDownButton cdbGetCode;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.password_rule)
    TextView passwordRule;
    @BindView(R.id.new_psd)
    EditText newPsd;
    @BindView(R.id.linearLayout4)
    LinearLayout linearLayout4;
    @BindView(R.id.reset_psd)
    EditText resetPsd;
    @BindView(R.id.linearLayout5)
    LinearLayout linearLayout5;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.tv_psd_rule_info)
    TextView tvPsdRuleInfo;
    @BindView(R.id.phone_num_edittext_clear)
    ImageView phoneNumEdittextClear;
    @BindView(R.id.message_code_edittext_clear)
    ImageView messageCodeEdittextClear;
    @BindView(R.id.new_psd_edittext_clear)
    ImageView newPsdEdittextClear;
    @BindView(R.id.reset_psd_edittext_clear)
    ImageView resetPsdEdittextClear;

    /**
     * One handler serves all eight clickable views and dispatches on the view id.
     */
    @OnClick({R.id.btn_confirm, R.id.iv_back, R.id.cdb_get_code, R.id.password_rule, R.id.phone_num_edittext_clear,
            R.id.message_code_edittext_clear, R.id.new_psd_edittext_clear, R.id.reset_psd_edittext_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                getBackPassword();
                break;
            case R.id.cdb_get_code:
                // A tap while the popup is showing is ignored, so a second popup is not stacked
                // over the first.
                if (popupWindow != null && popupWindow.isShowing()) {
                    return;
                }
                // This check does not trim, so a phone field holding only spaces passes here.
                if (TextUtils.isEmpty(phoneNum.getText().toString())) {
                    MoaToast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (KeyBoardUtil.isShownKeyBoard(activity)) {
                    KeyBoardUtil.hideKeyBoard(activity);
                }
                // The captcha is requested before the popup is built; whichever finishes first,
                // the picture reaches the popup through picCaptcha or ivPicCode.
                getLoginPicCaptcha();
                showGetLoginPicCaptchaPop();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.phone_num_edittext_clear:
                phoneNum.setText("");
                break;
            case R.id.message_code_edittext_clear:
                messageCode.setText("");
                break;
            case R.id.new_psd_edittext_clear:
                newPsd.setText("");
                break;
            case R.id.reset_psd_edittext_clear:
                resetPsd.setText("");
                break;
            case R.id.password_rule:
                if (KeyBoardUtil.isShownKeyBoard(activity)) {
                    KeyBoardUtil.hideKeyBoard(activity);
                }
                // The rule text is only shown here and never hidden again in this class.
                if (tvPsdRuleInfo.getVisibility() == View.GONE) {
                    tvPsdRuleInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 发送后启用的倒计时
     */
    private void playCountDown() {
        // The countdown starts only after a successful SMS request; its finish listener does
        // nothing.
        cdbGetCode.startCountDownTimer();
        cdbGetCode.setCountDownFinishListener(new CountDownButton.OnCountDownFinishListener() {
            @Override
            public void onCountDownFinish() {

            }
        });
    }

    /**
     * 设置输入框非空监听，操作按钮操作
     *
     * @param editText
     */
    private void setContextListener(final EditText editText) {
        // Each watcher captures its own editText and dispatches on its id, so one method serves
        // all four inputs; an unmatched id changes no clear icon but still updates the confirm
        // button.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据editText非空情况动态显示和隐藏清除按钮
                switch (editText.getId()) {
                    case R.id.phone_num:
                        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the
                        // text field does not shift while typing.
                        phoneNumEdittextClear.setVisibility(isEmpty(phoneNum) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.message_code:
                        messageCodeEdittextClear.setVisibility(isEmpty(messageCode) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.new_psd:
                        newPsdEdittextClear.setVisibility(isEmpty(newPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.reset_psd:
                        resetPsdEdittextClear.setVisibility(isEmpty(resetPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit in any of the four fields, so the confirm button is
                // enabled only while all four are non-empty.
                btnConfirm.setEnabled(checkContent());
            }
        });
    }

    /**
     * 检查输入框非空
     *
     * @return
     */
    public boolean checkContent() {
        // Uses isEmpty without trimming, so a field holding only spaces counts as filled.
        return !isEmpty(phoneNum) && !isEmpty(messageCode)
                && !isEmpty(newPsd) && !isEmpty(resetPsd);
    }

    /**
     * 输入框是否为空
     *
     * @param editText
     * @return
     */
    public boolean isEmpty(EditText editText) {
        // Checks the raw text: "" is empty but " " is not.
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * 请求图像验证码
     */
    private void showGetLoginPicCaptchaPop() {

        // Dims the window to 0.7 alpha while the popup is up; the dismiss listener restores 1.0.
        Utils.setBackgroundAlpha(activity, 0.7f);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_get_login_pic, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focus let the popup take keyboard input for its code field
        // and close on an outside touch or back press, which also runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);


        // Assigned before the captcha result may arrive, so later results draw here instead of
        // going to picCaptcha.
        ivPicCode = (ImageView) view.findViewById(R.id.iv_code);
        //点击图片更新验证码
        ivPicCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLoginPicCaptcha();
            }
        });
        // Loads a captcha that arrived before the popup existed; the null check matters because
        // picCaptcha starts null.
        if (picCaptcha != null && !TextUtils.isEmpty(picCaptcha)) {
            AppUtil.loadImg(ivPicCode, picCaptcha);
        }

        final EditText codeEdit = (EditText) view.findViewById(R.id.et_code);
        final View confirmButton = view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed picture code goes with the phone number to request the SMS; the
                // popup stays open until that succeeds.
                getBackPasswordSmsCaptcha(codeEdit.getText().toString().trim());
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        final View codeClearButton = view.findViewById(R.id.et_code_edittext_clear);
        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEdit.setText("");
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                codeClearButton.setVisibility(isEmpty(codeEdit) ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text but confirm follows the trimmed text, so a
                // code of only spaces shows the icon yet leaves confirm disabled.
                confirmButton.setEnabled(!TextUtils.isEmpty(codeEdit.getText().toString().trim()));
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs however the popup closes: restoring the background and clearing both
                // captcha fields makes the next popup start without the old picture and routes
                // later results into picCaptcha instead of this discarded view.
                Utils.setBackgroundAlpha(activity, 1.0f);
                picCaptcha = "";
                ivPicCode = null;
            }
        });

        View rootView = activity.findViewById(android.R.id.content);
        // Shows the popup full width at the bottom of the screen, anchored to the first child of
        // the activity's content view.
        popupWindow.showAtLocation(((ViewGroup) rootView).getChildAt(0), Gravity.BOTTOM, 0, 0);
    }
}
