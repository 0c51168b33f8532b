/*
 * Connects LoginPsdFragment to its inflated layout. The constructor looks up each view by id and
 * stores it in the fragment's package-visible fields. It gives the five clickable views debounced
 * listeners that all forward to onViewClicked. unbind undoes both steps; the fragment calls it
 * from onDestroyView through the Unbinder it kept.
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
import cn.dranevex.mobileoa.view.CustomEditText;

public class LoginPsdFragment_ViewBinding<T extends LoginPsdFragment> implements Unbinder {
  /**
   * Null after unbind, so a second unbind finds it null and throws.
   */
  protected T target;

  /**
   * Each clickable view is kept here so unbind can detach its listener after the fragment's fields
   * have been cleared.
   */
  private View ivCodeView;

  private View loginView;

  private View toEmailLoginView;

  private View toForgetPsdView;

  private View etCodeEdittextClearView;

  @UiThread
  public LoginPsdFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view so it can be both cast into a field and given a listener.
    View view;
    // Required lookups throw with a message naming the field when the id is missing from source or
    // the view has the wrong type.
    target.phoneNum = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phoneNum'", CustomEditText.class);
    target.EtPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'EtPassword'", CustomEditText.class);
    target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_code, "field 'ivCode' and method 'onViewClicked'");
    target.ivCode = Utils.castView(view, R.id.iv_code, "field 'ivCode'", ImageView.class);
    ivCodeView = view;
    // The debouncing listener ignores a click that follows another too closely, so rapid taps do
    // not each reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // layoutCode gets no listener; the fragment only shows or hides it.
    target.layoutCode = Utils.findRequiredViewAsType(source, R.id.layout_code, "field 'layoutCode'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_email_login, "field 'toEmailLogin' and method 'onViewClicked'");
    target.toEmailLogin = Utils.castView(view, R.id.to_email_login, "field 'toEmailLogin'", TextView.class);
    toEmailLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_forget_psd, "field 'toForgetPsd' and method 'onViewClicked'");
    target.toForgetPsd = Utils.castView(view, R.id.to_forget_psd, "field 'toForgetPsd'", TextView.class);
    toForgetPsdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_code_edittext_clear, "field 'etCodeEdittextClear' and method 'onViewClicked'");
    target.etCodeEdittextClear = Utils.castView(view, R.id.et_code_edittext_clear, "field 'etCodeEdittextClear'", ImageView.class);
    etCodeEdittextClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneNum = null;
    target.EtPassword = null;
    target.etCode = null;
    target.ivCode = null;
    target.layoutCode = null;
    target.login = null;
    target.toEmailLogin = null;
    target.toForgetPsd = null;
    target.etCodeEdittextClear = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    ivCodeView.setOnClickListener(null);
    ivCodeView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    toEmailLoginView.setOnClickListener(null);
    toEmailLoginView = null;
    toForgetPsdView.setOnClickListener(null);
    toForgetPsdView = null;
    etCodeEdittextClearView.setOnClickListener(null);
    etCodeEdittextClearView = null;

    this.target = null;
  }
}
