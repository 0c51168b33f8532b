/*
 * Lets a signed-in user change their login password. On creation it fetches the password-rule text
 * from the server and shows it as HTML. It also watches the three password fields so that each
 * clear icon and the confirm button follow whether the fields hold text. Tapping confirm checks
 * the new password locally, encrypts the old and new values with a public key, and sends them
 * through MobileOAProtocol; a result code of 0 closes the screen. From the first onStart until
 * onDestroy the activity is registered with the default EventBus and logs out when a LogoutEvent
 * arrives.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.LogoutEvent;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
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

public class ChangeLoginPsdActivity extends BaseActivity {

    @BindView(R.id.tv_topic)
    TextViewDrawable tvTopic;
    @BindView(R.id.old_psd)
    EditText oldPsd;
    @BindView(R.id.linearLayout3)
    LinearLayout linearLayout3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.password_rule)
    TextView passwordRule;
    @BindView(R.id.new_psd)
    EditText newPsd;
    @BindView(R.id.linearLayout4)
    LinearLayout linearLayout4;
    @BindView(R.id.view2)
    View view2;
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
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.old_psd_edittext_clear)
    ImageView oldPsdEdittextClear;
    @BindView(R.id.new_psd_edittext_clear)
    ImageView newPsdEdittextClear;
    @BindView(R.id.reset_psd_edittext_clear)
    ImageView resetPsdEdittextClear;

    /**
     * Self-reference used as the Context for toasts and keyboard calls inside the anonymous
     * callbacks, where `this` would mean the callback object; it is set in onCreate.
     */
    private ChangeLoginPsdActivity activity;

    /**
     * Starts this screen from the given Context with no extras, because the screen reads nothing
     * from its Intent.
     */
    public static void jumpChangeLoginPsdActivity(final Context activity) {
        Intent intent = new Intent(activity, ChangeLoginPsdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_psd);
        // Binding must follow setContentView, since each required view lookup searches the layout
        // that was just set.
        ButterKnife.bind(this); //绑定
        // Set before initData because the error path of the rule-tip callback toasts with this
        // reference.
        activity = this;
        initData();
        initView();
    }

    private void initData() {
        getPasswordRoleTips();
    }

    /**
     * Requests the password-rule text. On code 0 the content is parsed as HTML into tvPsdRuleInfo,
     * and a null content shows as empty text; any other code toasts the server message. onBegin
     * and onEnd do nothing, so no progress indicator is shown.
     */
    private void getPasswordRoleTips() {
        IProcotolCallback<RootModel<String>> callback = new IProcotolCallback<RootModel<String>>() {
            @Override
            public void onBegin() {

            }

            @Override
            public void onResult(RootModel<String> rootModel) {
                if (rootModel.getCode() == 0) {
                    String content = rootModel.getContent();
                    tvPsdRuleInfo.setText(content == null ? "" : Html.fromHtml(content));
                } else {
                    MoaToast.makeText(activity, rootModel.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {

            }
        };
        MobileOAProtocol.getInstance().getPasswordRoleTips(callback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check stops a second onStart, after onStop, from registering again, which EventBus
        // rejects with an exception for an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    //############################## EventBus ####################################
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLogoutEvent(LogoutEvent logoutEvent) {
        // Runs on the main thread because of ThreadMode.MAIN. Registration lasts until onDestroy,
        // so a LogoutEvent posted while this screen is stopped is still handled.
        AppUtil.logout2(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded to match the conditional registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Left empty: data loading happens in initData, clicks come through the binding, and the text
     * watchers are added in initView.
     */
    @Override
    public void loadDataAndShowUi() {
    }

    @Override
    public void initView() {
        // Each field gets its own watcher. Their order does not matter, since every watcher reads
        // all three fields when it sets the confirm button's state.
        setContentListener(newPsd);
        setContentListener(resetPsd);
        setContentListener(oldPsd);
    }


    @Override
    public void registerListener() {
    }

    /**
     * One handler serves all six views that the binding wires up, and it dispatches on the view
     * id. Emptying a field through its clear icon fires that field's watcher, which hides the icon
     * and disables confirm.
     */
    @OnClick({R.id.old_psd_edittext_clear, R.id.new_psd_edittext_clear, R.id.reset_psd_edittext_clear, R.id.btn_confirm, R.id.password_rule,
            R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.password_rule:
                // The keyboard is hidden first so it does not cover the rule text that appears.
                // Nothing in this class hides the rule text again once it is shown.
                if (KeyBoardUtil.isShownKeyBoard(activity)) {
                    KeyBoardUtil.hideKeyBoard(activity);
                }
                if (tvPsdRuleInfo.getVisibility() == View.GONE) {
                    tvPsdRuleInfo.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_confirm:
                resetPassword();
                break;
            case R.id.old_psd_edittext_clear:
                oldPsd.setText("");
                break;
            case R.id.new_psd_edittext_clear:
                newPsd.setText("");
                break;
            case R.id.reset_psd_edittext_clear:
                resetPsd.setText("");
                break;

        }
    }

    /**
     * Validates and submits the change. Only the new password is checked locally; the old password
     * is judged only by the server.
     */
    private void resetPassword() {
        try {
            final String password = newPsd.getText().toString().trim();
            String confirmPassword = resetPsd.getText().toString().trim();
            // The new password is rejected if Utils.hasSeriesNum flags it, if
            // Utils.validatePassword refuses it, or if it contains a space. The space test runs
            // after trim, so only inner spaces reach it: " Ab12 cd " trims to "Ab12 cd" and is
            // rejected here.
            if (Utils.hasSeriesNum(password) || !Utils.validatePassword(password) || password.contains(" ")) {
                MoaToast.makeText(activity, getResources().getString(R.string.password_rule_toast), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both strings are trimmed, so "Abc12345" and "Abc12345 " count as the same and pass
            // this check.
            if (!TextUtils.equals(password, confirmPassword)) {
                MoaToast.makeText(activity, getResources().getString(R.string.two_password_must_same), Toast.LENGTH_SHORT).show();
                return;
            }
            // The encrypted new password is passed twice, in the new-password and confirm
            // positions of resetPassword.
            String password_encryptByPublic = RSAUtilNew.encryptByPublic(password);
            String oldPassword_encryptByPublic = RSAUtilNew.encryptByPublic(oldPsd.getText().toString().trim());
            MobileOAProtocol.getInstance().resetPassword(oldPassword_encryptByPublic, password_encryptByPublic,
                    password_encryptByPublic, new IProcotolCallback<RootModel>() {
                        @Override
                        public void onBegin() {

                        }

                        @Override
                        public void onResult(RootModel rootModel) {
                            // Code 0 toasts success and closes the screen. Any other code toasts
                            // the server message and keeps the fields so the user can try again.
                            if (rootModel.getCode() == 0) {
                                MoaToast.makeText(activity, getResources().getString(R.string.change_psd_success), Toast.LENGTH_SHORT).show();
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
            // Any exception from validation, encryption or the request call is only printed, so
            // the user sees no message and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * onTextChanged toggles the clear icon of whichever field changed; INVISIBLE keeps the icon's
     * layout space, so the row does not shift. afterTextChanged then recomputes the confirm
     * button's enabled state from all three fields.
     */
    private void setContentListener(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (editText.getId()) {
                    case R.id.new_psd:
                        newPsdEdittextClear.setVisibility(isEmpty(newPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.reset_psd:
                        resetPsdEdittextClear.setVisibility(isEmpty(resetPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                    case R.id.old_psd:
                        oldPsdEdittextClear.setVisibility(isEmpty(oldPsd) ? View.INVISIBLE : View.VISIBLE);
                        break;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnConfirm.setEnabled(checkContent());
            }
        });
    }

    public boolean isEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    /**
     * True only when all three fields hold at least one character. The text is not trimmed here,
     * so a field of only spaces counts as filled and is left to the trimming in resetPassword.
     */
    public boolean checkContent() {
        return !TextUtils.isEmpty(newPsd.getText().toString())
                && !TextUtils.isEmpty(resetPsd.getText().toString())
                && !TextUtils.isEmpty(oldPsd.getText().toString());
    }
}
