/*
 * Fills ContactUsActivity's web view and tab bar fields from source by id, checking each view's
 * type. unbind clears both fields and the target, and it throws if it is called again after the
 * bindings are cleared.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.ProgressWebView;
import cn.dranevex.mobileoa.view.TabBarView;

public class ContactUsActivity_ViewBinding<T extends ContactUsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactUsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.activity_contact_us_wv, "field 'mWebView'", ProgressWebView.class);
    target.mTbvBar = Utils.findRequiredViewAsType(source, R.id.tbv_activity_browser_bar, "field 'mTbvBar'", TabBarView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;
    target.mTbvBar = null;

    this.target = null;
  }
}
