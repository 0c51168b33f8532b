/*
 * Binds LoginMsgFragmetn's views for ButterKnife. The constructor looks up each required view in
 * the inflated layout, casts it into the fragment's field, and wires click listeners that forward
 * to the fragment's onViewClicked handlers. The seven clickable views are also kept in their own
 * fields, so unbind can remove their listeners. unbind nulls every fragment field, clears those
 * listeners and finally drops the target, so a second call throws. The fragment creates this
 * through ButterKnife.bind in onCreateView and calls unbind in onDestroyView.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

public class LoginMsgFragmetn_ViewBinding<T extends LoginMsgFragmetn> implements Unbinder {
    /**
     * Null once unbind has run; unbind checks it to detect a repeated call.
     */
    protected T target;

    /**
     * The clickable views are held here so unbind can clear their listeners after the fragment's
     * fields are already nulled.
     */
    private View viewIvCode;
    private View viewBtnGetCode;
    private View viewToEmailLogin;
    private View viewLayoutCode;
    private View viewPhoneNumClear;
    private View viewIdcardNumClear;
    private View viewEtCodeClear;

    @UiThread
    public LoginMsgFragmetn_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is missing or the view has another type, so the
        // layout must contain every bound id.
        target.phoneNum = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phoneNum'", EditText.class);
        target.idcardNum = Utils.findRequiredViewAsType(source, R.id.idcard_num, "field 'idcardNum'", EditText.class);
        target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
        // For clickable views, lookup and cast are split so the found view can be kept and given a
        // listener.
        view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
        target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
        viewIvCode = view;
        // DebouncingOnClickListener calls doClick but drops taps that follow one another too
        // quickly, which keeps, for example, the get-code request from being sent twice on a
        // double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'onViewClicked'");
        target.btnGetCode = Utils.castView(view, R.id.btn_get_code, "field 'btnGetCode'", Button.class);
        viewBtnGetCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.to_email_login, "field 'toEmailLogin' and method 'onViewClicked'");
        target.toEmailLogin = Utils.castView(view, R.id.to_email_login, "field 'toEmailLogin'", TextView.class);
        viewToEmailLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_code, "field 'layoutCode' and method 'onViewClicked'");
        target.layoutCode = Utils.castView(view, R.id.layout_code, "field 'layoutCode'", RelativeLayout.class);
        viewLayoutCode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Only layout_code goes to the no-argument handler; the other clickable views go
                // to onViewClicked(View), which switches on their id.
                target.onViewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.phone_num_edittext_clear, "field 'phoneNumEdittextClear' and method 'onViewClicked'");
        target.phoneNumEdittextClear = Utils.castView(view, R.id.phone_num_edittext_clear, "field 'phoneNumEdittextClear'", ImageView.class);
        viewPhoneNumClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.idcard_num_edittext_clear, "field 'idcardNumEdittextClear' and method 'onViewClicked'");
        target.idcardNumEdittextClear = Utils.castView(view, R.id.idcard_num_edittext_clear, "field 'idcardNumEdittextClear'", ImageView.class);
        viewIdcardNumClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.et_code_edittext_clear, "field 'etCodeEdittextClear' and method 'onViewClicked'");
        target.etCodeEdittextClear = Utils.castView(view, R.id.et_code_edittext_clear, "field 'etCodeEdittextClear'", ImageView.class);
        viewEtCodeClear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The privacy views are bound without listeners here; the fragment attaches its own in
        // initview.
        target.mBtnPrivacy = Utils.findRequiredViewAsType(source, R.id.btn_activity_login_msg_privacy, "field 'mBtnPrivacy'", Button.class);
        target.privacyVerb = Utils.findRequiredViewAsType(source, R.id.privacy_verb_msg, "field 'privacyVerb'", TextView.class);
        target.tvPrivacyVerb = Utils.findRequiredViewAsType(source, R.id.tv_activity_login_msg_privacy, "field 'tvPrivacyVerb'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call fails here instead of touching fields that have already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The fragment's fields are nulled, so code that runs later, such as the captcha callback,
        // can see that the views are gone.
        target.phoneNum = null;
        target.idcardNum = null;
        target.etCode = null;
        target.ivCode = null;
        target.btnGetCode = null;
        target.toEmailLogin = null;
        target.layoutCode = null;
        target.phoneNumEdittextClear = null;
        target.idcardNumEdittextClear = null;
        target.etCodeEdittextClear = null;
        target.mBtnPrivacy = null;
        target.privacyVerb = null;
        target.tvPrivacyVerb = null;

        // The listeners are removed from the stored views so those views no longer refer to the
        // fragment.
        viewIvCode.setOnClickListener(null);
        viewIvCode = null;
        viewBtnGetCode.setOnClickListener(null);
        viewBtnGetCode = null;
        viewToEmailLogin.setOnClickListener(null);
        viewToEmailLogin = null;
        viewLayoutCode.setOnClickListener(null);
        viewLayoutCode = null;
        viewPhoneNumClear.setOnClickListener(null);
        viewPhoneNumClear = null;
        viewIdcardNumClear.setOnClickListener(null);
        viewIdcardNumClear = null;
        viewEtCodeClear.setOnClickListener(null);
        viewEtCodeClear = null;
        // The target is cleared last, so any later call hits the guard above.
        this.target = null;
    }
}
