/*
 * Binds the two annotated LoginActivity views. Each is looked up by id, cast to TextView and
 * stored in the target's field, then given a debouncing listener that forwards to onViewClicked.
 * unbind clears those fields, the listeners and the target, so a second unbind throws
 * IllegalStateException.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  private View viewPhoneLogin;

  private View viewPrivacyVerb;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.tv_phone_login, "field 'tvPhoneLogin' and method 'onViewClicked'");
    target.tvPhoneLogin = Utils.castView(view, R.id.tv_phone_login, "field 'tvPhoneLogin'", TextView.class);
    // The view is kept so unbind can remove its listener later.
    viewPhoneLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_verb, "field 'privacyVerb' and method 'onViewClicked'");
    target.privacyVerb = Utils.castView(view, R.id.privacy_verb, "field 'privacyVerb'", TextView.class);
    viewPrivacyVerb = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvPhoneLogin = null;
    target.privacyVerb = null;

    viewPhoneLogin.setOnClickListener(null);
    viewPhoneLogin = null;
    viewPrivacyVerb.setOnClickListener(null);
    viewPrivacyVerb = null;

    this.target = null;
  }
}
