/*
 * Binds PhoneNumLoginActivity's @BindView fields to views found under source and sends clicks on
 * the two tab layouts to onViewClicked. Each required lookup throws if the id is missing or has
 * the wrong type, naming the field in the message. unbind clears the fields and both click
 * listeners and may be called only once.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

public class PhoneNumLoginActivity_ViewBinding<T extends PhoneNumLoginActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listener it set.
   */
  private View loginPsdView;

  private View loginMsgView;

  @UiThread
  public PhoneNumLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.psdIv = Utils.findRequiredViewAsType(source, R.id.psd_iv, "field 'psdIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login_psd, "field 'loginPsd' and method 'onViewClicked'");
    target.loginPsd = Utils.castView(view, R.id.login_psd, "field 'loginPsd'", LinearLayout.class);
    loginPsdView = view;
    // ButterKnife's debouncing listener ignores further clicks until its posted re-enable runs, so
    // a double tap dispatches once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.msgIv = Utils.findRequiredViewAsType(source, R.id.msg_iv, "field 'msgIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.login_msg, "field 'loginMsg' and method 'onViewClicked'");
    target.loginMsg = Utils.castView(view, R.id.login_msg, "field 'loginMsg'", LinearLayout.class);
    loginMsgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.loginContent = Utils.findRequiredViewAsType(source, R.id.login_content, "field 'loginContent'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.psdIv = null;
    target.loginPsd = null;
    target.msgIv = null;
    target.loginMsg = null;
    target.loginContent = null;

    // Clearing the listeners stops the views from holding the activity through the anonymous
    // classes.
    loginPsdView.setOnClickListener(null);
    loginPsdView = null;
    loginMsgView.setOnClickListener(null);
    loginMsgView = null;

    this.target = null;
  }
}
