/*
 * Connects GetBackPasswordActivity's annotated fields and click handler to the layout. The
 * constructor looks up each required id under source, casts it to the field's type and stores it
 * on target; the eight clickable views also get a DebouncingOnClickListener that forwards to
 * onViewClicked, and are kept in private fields. unbind may run only once: it clears the target's
 * fields, detaches those listeners and drops its own references.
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
import cn.dranevex.mobileoa.view.CountDownButton;

import com.ashokvarma.bottomnavigation.TextViewDrawable;

public class GetBackPasswordActivity_ViewBinding<T extends GetBackPasswordActivity> implements Unbinder {
    /**
     * Activity whose fields are filled; set to null by unbind, which is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * Views that received click listeners, kept so unbind can remove those listeners after the
     * target's fields are cleared.
     */
    private View ivBackView;
    private View cdbGetCodeView;
    private View passwordRuleView;
    private View btnConfirmView;
    private View phoneNumEdittextClearView;
    private View messageCodeEdittextClearView;
    private View newPsdEdittextClearView;
    private View resetPsdEdittextClearView;
    @UiThread
    public GetBackPasswordActivity_ViewBinding(final T target, View source) {
        // Stored first so unbind later works on the same activity.
        this.target = target;

        // Reused for each clickable view: it holds the found view while the field is cast, the
        // listener set and the reference saved.
        View view;
        // findRequiredView throws with this description if the id is absent under source, so a
        // layout missing any of these views stops binding at once.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        // castView checks that the found view is an ImageView before assigning it, naming the
        // field if it is not.
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener drops a click that follows right after another, so a quick
        // double tap reaches onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views without click handlers use findRequiredViewAsType, which finds and casts in one
        // step and keeps no local reference.
        target.tvTopic = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'tvTopic'", TextViewDrawable.class);
        target.phoneNum = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phoneNum'", EditText.class);
        target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'linearLayout3'", LinearLayout.class);
        target.messageCode = Utils.findRequiredViewAsType(source, R.id.message_code, "field 'messageCode'", EditText.class);
        // The countdown button is bound like the other clickable views, so its taps reach
        // onViewClicked, which returns early while the popup is showing.
        view = Utils.findRequiredView(source, R.id.cdb_get_code, "field 'cdbGetCode' and method 'onViewClicked'");
        target.cdbGetCode = Utils.castView(view, R.id.cdb_get_code, "field 'cdbGetCode'", CountDownButton.class);
        cdbGetCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // view2 and view3 are plain View fields, so no cast is needed.
        target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
        view = Utils.findRequiredView(source, R.id.password_rule, "field 'passwordRule' and method 'onViewClicked'");
        target.passwordRule = Utils.castView(view, R.id.password_rule, "field 'passwordRule'", TextView.class);
        passwordRuleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.newPsd = Utils.findRequiredViewAsType(source, R.id.new_psd, "field 'newPsd'", EditText.class);
        target.linearLayout4 = Utils.findRequiredViewAsType(source, R.id.linearLayout4, "field 'linearLayout4'", LinearLayout.class);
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
        view = Utils.findRequiredView(source, R.id.phone_num_edittext_clear, "field 'phoneNumEdittextClear' and method 'onViewClicked'");
        target.phoneNumEdittextClear = Utils.castView(view, R.id.phone_num_edittext_clear, "field 'phoneNumEdittextClear'", ImageView.class);
        phoneNumEdittextClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.message_code_edittext_clear, "field 'messageCodeEdittextClear' and method 'onViewClicked'");
        target.messageCodeEdittextClear = Utils.castView(view, R.id.message_code_edittext_clear, "field 'messageCodeEdittextClear'", ImageView.class);
        messageCodeEdittextClearView = view;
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

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws instead of failing on the already-cleared
        // view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling these fields releases the views; activity code that runs after unbind sees null
        // in every bound field.
        target.ivBack = null;
        target.tvTopic = null;
        target.phoneNum = null;
        target.linearLayout3 = null;
        target.messageCode = null;
        target.cdbGetCode = null;
        target.view2 = null;
        target.passwordRule = null;
        target.newPsd = null;
        target.linearLayout4 = null;
        target.resetPsd = null;
        target.linearLayout5 = null;
        target.view3 = null;
        target.btnConfirm = null;
        target.tvPsdRuleInfo = null;
        target.phoneNumEdittextClear = null;
        target.messageCodeEdittextClear = null;
        target.newPsdEdittextClear = null;
        target.resetPsdEdittextClear = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // into the activity.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        cdbGetCodeView.setOnClickListener(null);
        cdbGetCodeView = null;
        passwordRuleView.setOnClickListener(null);
        passwordRuleView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
        phoneNumEdittextClearView.setOnClickListener(null);
        phoneNumEdittextClearView = null;
        messageCodeEdittextClearView.setOnClickListener(null);
        messageCodeEdittextClearView = null;
        newPsdEdittextClearView.setOnClickListener(null);
        newPsdEdittextClearView = null;
        resetPsdEdittextClearView.setOnClickListener(null);
        resetPsdEdittextClearView = null;

        // Clearing target last marks the binding as released for the guard at the top.
        this.target = null;
    }
}
