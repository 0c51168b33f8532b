/*
 * Connects SetLoginPsdActivity's fields and click handlers to its inflated views. The constructor
 * looks up each required view by id in source, checks its type and writes it into the target's
 * fields. The four clickable views also get a DebouncingOnClickListener that forwards to
 * onViewClicked, and those views are kept here so their listeners can be removed later. unbind
 * nulls every field and clears those listeners, and it may run only once per binding.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

import com.ashokvarma.bottomnavigation.TextViewDrawable;

public class SetLoginPsdActivity_ViewBinding<T extends SetLoginPsdActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as already cleared.
     */
    protected T boundActivity;
    /**
     * These four references exist only so unbind can detach the click listeners.
     */
    private View btnConfirmClick;
    private View passwordRuleClick;
    private View etPsdEdittextClearClick;
    private View etResetPsdEdittextClearClick;

    @UiThread
    public SetLoginPsdActivity_ViewBinding(final T target, View source) {
        boundActivity = target;

        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextViewDrawable.class);
        target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
        target.etPsd = Utils.findRequiredViewAsType(source, R.id.et_psd, "field 'etPsd'", EditText.class);
        target.etResetPsd = Utils.findRequiredViewAsType(source, R.id.et_reset_psd, "field 'etResetPsd'", EditText.class);
        View view;
        // Find and cast are split here so the same View both fills the field and receives the
        // click listener.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        btnConfirmClick = view;
        // The debouncing listener ignores a second click that arrives before the main thread has
        // handled the first, so confirm cannot send two requests from a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.password_rule, "field 'passwordRule' and method 'onViewClicked'");
        target.passwordRule = Utils.castView(view, R.id.password_rule,"field 'passwordRule'", TextView.class);
        passwordRuleClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // This view takes no click handler, so the one-step find-and-cast is enough.
        target.tvPsdRuleInfo = Utils.findRequiredViewAsType(source, R.id.tv_psd_rule_info, "field 'tvPsdRuleInfo'", TextView.class);

        view = Utils.findRequiredView(source, R.id.et_psd_edittext_clear, "field 'etPsdEdittextClear' and method 'onViewClicked'");
        target.etPsdEdittextClear = Utils.castView(view, R.id.et_psd_edittext_clear,"field 'etPsdEdittextClear'", ImageView.class);
        etPsdEdittextClearClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });


        view = Utils.findRequiredView(source, R.id.et_reset_psd_edittext_clear, "field 'etResetPsdEdittextClear' and method 'onViewClicked'");
        target.etResetPsdEdittextClear = Utils.castView(view, R.id.et_reset_psd_edittext_clear,"field 'etResetPsdEdittextClear'", ImageView.class);
        etResetPsdEdittextClearClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = boundActivity;
        // A second call finds boundActivity already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTopic = null;
        target.tvAccount = null;
        target.etPsd = null;
        target.etResetPsd = null;
        target.btnConfirm = null;
        target.passwordRule = null;
        target.tvPsdRuleInfo = null;
        target.etPsdEdittextClear = null;
        target.etResetPsdEdittextClear = null;

        // Each listener is removed before its reference is dropped, so the view no longer calls
        // back into the activity.
        btnConfirmClick.setOnClickListener(null);
        btnConfirmClick = null;
        passwordRuleClick.setOnClickListener(null);
        passwordRuleClick = null;
        etPsdEdittextClearClick.setOnClickListener(null);
        etPsdEdittextClearClick = null;
        etResetPsdEdittextClearClick.setOnClickListener(null);
        etResetPsdEdittextClearClick = null;
        this.boundActivity = null;
    }
}
