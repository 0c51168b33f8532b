/*
 * Binds GetMsgCodeActivity's views for ButterKnife. The constructor finds each required view in
 * source, casts it to the field type and stores it on the target. It also routes clicks on four
 * views to target.onViewClicked through debouncing listeners. unbind reverses all of this and may
 * run only once.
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

public class GetMsgCodeActivity_ViewBinding<T extends GetMsgCodeActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  protected T target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View backView;

  private View btnConfirmView;

  private View cdbGetCodeView;

  private View etMsgCodeEdittextClearView;

  @UiThread
  public GetMsgCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    // castView fails with the same field name if the view is not a LinearLayout.
    target.back = Utils.castView(view, R.id.back, "field 'back'", LinearLayout.class);
    backView = view;
    // ButterKnife's DebouncingOnClickListener ignores a second click that arrives before the first
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Views with no click handler are found and cast in one call.
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.etMsgCode = Utils.findRequiredViewAsType(source, R.id.et_msg_code, "field 'etMsgCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cdb_get_code, "field 'cdbGetCode' and method 'onViewClicked'");
    target.cdbGetCode = Utils.castView(view, R.id.cdb_get_code, "field 'cdbGetCode'", CountDownButton.class);
    cdbGetCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextViewDrawable.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_msg_code_edittext_clear, "field 'etMsgCodeEdittextClear' and method 'onViewClicked'");
    target.etMsgCodeEdittextClear = Utils.castView(view, R.id.et_msg_code_edittext_clear, "field 'etMsgCodeEdittextClear'", ImageView.class);
    etMsgCodeEdittextClearView = view;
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
    // A second call throws instead of clearing already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.phoneNumber = null;
    target.etMsgCode = null;
    target.cdbGetCode = null;
    target.tvTips = null;
    target.btnConfirm = null;
    target.etMsgCodeEdittextClear = null;

    // Removing the listeners drops their references to the activity before the views themselves
    // are released.
    backView.setOnClickListener(null);
    backView = null;
    cdbGetCodeView.setOnClickListener(null);
    cdbGetCodeView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    etMsgCodeEdittextClearView.setOnClickListener(null);
    etMsgCodeEdittextClearView = null;

    this.target = null;
  }
}
