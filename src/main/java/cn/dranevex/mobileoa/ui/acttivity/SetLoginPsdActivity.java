/*
 * Lets the user set a login password for the phone number passed in the launching intent. onCreate
 * binds the views, reads the number, asks the protocol singleton for the password rule text, and
 * adds watchers that toggle each clear icon and enable the confirm button only while both fields
 * hold text. Confirm checks the password against the local rules, then checks that both entries
 * match, encrypts it with RSAUtilNew.encryptByPublic and sends it. Code 0 opens the main screen,
 * and any other code shows the server message. From onStart until onDestroy the activity is
 * subscribed to EventBus, so a LogoutEvent logs the user out.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.LogoutEvent;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.SetSmsCaptchaLoginPasswordBean;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeyBoardUtil;
import cn.dranevex.mobileoa.util.RSAUtilNew;
import cn.dranevex.mobileoa.util.Utils;
import cn.dranevex.mobileoa.view.MoaToast;

import com.ashokvarma.bottomnavigation.TextViewDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetLoginPsdActivity extends BaseActivity {

    @BindView(R.id.tv_topic)
    TextViewDrawable tvTopic;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.et_psd_edittext_clear)
    ImageView etPsdEdittextClear;
    @BindView(R.id.et_psd)
    EditText etPsd;
    @BindView(R.id.et_reset_psd_edittext_clear)
    ImageView etResetPsdEdittextClear;
    @BindView(R.id.et_reset_psd)
    EditText etResetPsd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.password_rule)
    TextView passwordRule;
    @BindView(R.id.tv_psd_rule_info)
    TextView tvPsdRuleInfo;
    /**
     * Holds this instance so the anonymous callbacks can pass the Activity as a context without
     * writing SetLoginPsdActivity.this.
     */
    private SetLoginPsdActivity activity;
    /**
     * Read from the "phone_num" extra in onCreate; it is null when the activity was started
     * without that extra.
     */
    private String phoneNum;

    /**
     * Static launcher; the "phone_num" key must match the key read in onCreate, or phoneNum
     * arrives as null.
     */
    public static void jumpSetLoginPsdActivity(Context context, String phoneNum) {
        Intent intent = new Intent(context, SetLoginPsdActivity.class);
        intent.putExtra("phone_num", phoneNum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_login_psd);
        // Binding must follow setContentView so the ids resolve; until then every @BindView field
        // is null.
        ButterKnife.bind(this);

        activity = this;
        phoneNum = getIntent().getStringExtra("phone_num");

        // initData starts an asynchronous request whose callback writes to tvPsdRuleInfo, so it
        // depends on the binding done above.
        initData();

        initView();
    }

    @OnClick({R.id.et_psd_edittext_clear, R.id.et_reset_psd_edittext_clear, R.id.btn_confirm, R.id.password_rule})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_psd_edittext_clear:
                etPsd.setText("");
                break;
            case R.id.et_reset_psd_edittext_clear:
                etResetPsd.setText("");
                break;
            case R.id.btn_confirm:
                setSmsCaptchaLoginPassword();
                break;
            // Tapping the rule label hides a visible keyboard and then reveals the rule text;
            // nothing here hides the rule text again.
            case R.id.password_rule:
                if(KeyBoardUtil.isShownKeyBoard(activity)){
                    KeyBoardUtil.hideKeyBoard(activity);
                }
                if(tvPsdRuleInfo.getVisibility() == View.GONE){
                    tvPsdRuleInfo.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void initData() {
        getPasswordRoleTips();
    }

    /**
     * A result code of 0 means success; the content is rendered as HTML, and a null content
     * becomes empty text instead of reaching Html.fromHtml.
     */
    private void getPasswordRoleTips(){
        MobileOAProtocol.getInstance().getPasswordRoleTips(new IProcotolCallback<RootModel<String>>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onEnd() {

            }

            @Override
            public void onResult(RootModel<String> model) {
                if (model.getCode() == 0) {
                    String content = model.getContent();
                    tvPsdRuleInfo.setText(content == null ? "" : Html.fromHtml(content));
                } else {
                    MoaToast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the activity comes back to the foreground, and EventBus throws
        // when a subscriber is registered twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLogoutEvent(LogoutEvent event) {
        AppUtil.logout2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The rule check runs before the match check, so an entry that breaks the rules shows the rule
     * toast even when the two fields also differ.
     */
    private void setSmsCaptchaLoginPassword() {
        try {
            // Both values are trimmed before any check, so "  abc1 " and "abc1" compare equal; the
            // contains(" ") test therefore catches only inner spaces.
            String locPsd = etPsd.getText().toString().trim();
            String locResetPsd = etResetPsd.getText().toString().trim();
            if(Utils.hasSeriesNum(locPsd) || !Utils.validatePassword(locPsd) || locPsd.contains(" ")){
                MoaToast.makeText(activity, getResources().getString(R.string.password_rule_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            if(!TextUtils.equals(locPsd, locResetPsd)){
                MoaToast.makeText(activity, getResources().getString(R.string.two_password_must_same), Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the first field is encrypted, and that single encrypted value is passed as both
            // arguments of the request.
            String psd = RSAUtilNew.encryptByPublic(locPsd);
            MobileOAProtocol.getInstance().setSmsCaptchaLoginPassword(psd, psd, new IProcotolCallback<RootModel<SetSmsCaptchaLoginPasswordBean>>() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onEnd() {
                }

                @Override
                public void onResult(RootModel<SetSmsCaptchaLoginPasswordBean> model) {
                    if (model.getCode() == 0) {
                        ActSkip.toMain(context);
                    } else {
                        MoaToast.makeText(activity, model.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        tvAccount.setText(phoneNum);
        setContentListener(etPsd);
        setContentListener(etResetPsd);
    }

    /**
     * One watcher is attached to each field; the switch on the field's id picks which clear icon
     * follows that field.
     */
    private void setContentListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (editText.getId()) {
                    case R.id.et_psd:
                        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the
                        // field does not shift as text appears.
                        etPsdEdittextClear.setVisibility(isEmpty(etPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.et_reset_psd:
                        etResetPsdEdittextClear.setVisibility(isEmpty(etResetPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit to either field, so the button turns off as soon
                // as one field is emptied.
                btnConfirm.setEnabled(checkContent());
            }
        });
    }

    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * Untrimmed, so a field holding only spaces counts as filled here; setSmsCaptchaLoginPassword
     * trims it later.
     */
    public boolean checkContent() {
        return !TextUtils.isEmpty(etPsd.getText().toString()) &&
                !TextUtils.isEmpty(etResetPsd.getText().toString());
    }

    /**
     * Left empty; this activity does its setup in onCreate through initData and initView.
     */
    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }
}
