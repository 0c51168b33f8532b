/*
 * Connects a fold-list row holder to its views by id and later releases them. The constructor
 * looks up the header, title, arrow image, nested grid and clickable fold area under the given
 * root view and stores them in the holder's fields. unbind nulls those fields and drops the holder
 * so the views can be collected.
 */
package cn.dranevex.mobileoa.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.NestedGridView;

public class HomeFoldApplicationsAdapter$MyHolder_ViewBinding<T extends HomeFoldApplicationsAdapter.MyHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeFoldApplicationsAdapter$MyHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent or
    // the view has another type.
    target.head = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'head'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.fole = Utils.findRequiredViewAsType(source, R.id.flod, "field 'fole'", ImageView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", NestedGridView.class);
    target.rfFlod = Utils.findRequiredViewAsType(source, R.id.rl_flod, "field 'rfFlod'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the holder already cleared and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.head = null;
    target.title = null;
    target.fole = null;
    target.gridView = null;
    target.rfFlod = null;

    this.target = null;
  }
}
