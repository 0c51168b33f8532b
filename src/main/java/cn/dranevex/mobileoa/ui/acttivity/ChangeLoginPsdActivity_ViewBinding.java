/*
 * Connects ChangeLoginPsdActivity to its inflated layout. The constructor finds each view by id in
 * source, checks its type, and stores it in the matching package-visible field of the target; a
 * missing or mistyped view raises an error that names the field. Six views (back arrow, rule link,
 * confirm button and the three clear icons) also get a DebouncingOnClickListener that forwards to
 * target.onViewClicked. These six are also kept in private fields so unbind can detach their
 * listeners. unbind nulls every target field, every listener view and the target itself, so it
 * works only once.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

import com.ashokvarma.bottomnavigation.TextViewDrawable;

public class ChangeLoginPsdActivity_ViewBinding<T extends ChangeLoginPsdActivity> implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, and a second unbind detects
     * that and fails.
     */
    protected T target;

    /**
     * Kept so unbind can detach the click listener after the target's own field for the same view
     * has already been nulled.
     */
    private View newPsdEdittextClearView;

    private View passwordRuleView;

    private View oldPsdEdittextClearView;

    private View btnConfirmView;

    private View ivBackView;

    private View resetPsdEdittextClearView;

    @UiThread
    public ChangeLoginPsdActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused as a scratch reference for each view that needs both a field and a click
        // listener.
        View view;
        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextViewDrawable.class);
        target.oldPsd = Utils.findRequiredViewAsType(source, R.id.old_psd, "field 'oldPsd'", EditText.class);
        target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'linearLayout3'", LinearLayout.class);
        target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
        // The description names both the field and the method, so a missing view reports every
        // binding that depends on it. castView then checks the type as a separate step.
        view = Utils.findRequiredView(source, R.id.password_rule, "field 'passwordRule' and method 'onViewClicked'");
        target.passwordRule = Utils.castView(view, R.id.password_rule, "field 'passwordRule'", TextView.class);
        passwordRuleView = view;
        // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the
        // main thread, so a burst of taps reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.newPsd = Utils.findRequiredViewAsType(source, R.id.new_psd, "field 'newPsd'", EditText.class);
        target.linearLayout4 = Utils.findRequiredViewAsType(source, R.id.linearLayout4, "field 'linearLayout4'", LinearLayout.class);
        target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
        target.resetPsd = Utils.findRequiredViewAsType(source, R.id.reset_psd, "field 'resetPsd'", EditText.class);
        target.linearLayout5 = Utils.findRequiredViewAsType(source, R.id.linearLayout5, "field 'linearLayout5'", LinearLayout.class);
        target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
        target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvPsdRuleInfo = Utils.findRequiredViewAsType(source, R.id.tv_psd_rule_info, "field 'tvPsdRuleInfo'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.old_psd_edittext_clear, "field 'oldPsdEdittextClear' and method 'onViewClicked'");
        target.oldPsdEdittextClear = Utils.castView(view, R.id.old_psd_edittext_clear, "field 'oldPsdEdittextClear'", ImageView.class);
        oldPsdEdittextClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.new_psd_edittext_clear, "field 'newPsdEdittextClear' and method 'onViewClicked'");
        target.newPsdEdittextClear = Utils.castView(view, R.id.new_psd_edittext_clear, "field 'newPsdEdittextClear'", ImageView.class);
        newPsdEdittextClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.reset_psd_edittext_clear, "field 'resetPsdEdittextClear' and method 'onViewClicked'");
        target.resetPsdEdittextClear = Utils.castView(view, R.id.reset_psd_edittext_clear, "field 'resetPsdEdittextClear'", ImageView.class);
        resetPsdEdittextClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second call fails immediately instead of writing to the fields of an activity that is
        // already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTopic = null;
        target.oldPsd = null;
        target.linearLayout3 = null;
        target.view4 = null;
        target.passwordRule = null;
        target.newPsd = null;
        target.linearLayout4 = null;
        target.view2 = null;
        target.resetPsd = null;
        target.linearLayout5 = null;
        target.view3 = null;
        target.btnConfirm = null;
        target.tvPsdRuleInfo = null;
        target.ivBack = null;
        target.oldPsdEdittextClear = null;
        target.newPsdEdittextClear = null;
        target.resetPsdEdittextClear = null;

        // Removing the listeners stops these views from holding the anonymous classes that capture
        // target.
        newPsdEdittextClearView.setOnClickListener(null);
        newPsdEdittextClearView = null;
        passwordRuleView.setOnClickListener(null);
        passwordRuleView = null;
        oldPsdEdittextClearView.setOnClickListener(null);
        oldPsdEdittextClearView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        resetPsdEdittextClearView.setOnClickListener(null);
        resetPsdEdittextClearView = null;

        this.target = null;
    }
}
