/*
 * Connects a HomeApplicationsAdapter.MyHolder to its row view. The constructor finds the title and
 * grid views by id and assigns them to the holder's fields, failing if either is missing or of
 * another type. unbind clears both fields and the target, and a second unbind throws
 * IllegalStateException.
 */
package cn.dranevex.mobileoa.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.NestedGridView;

public class HomeApplicationsAdapter$MyHolder_ViewBinding<T extends HomeApplicationsAdapter.MyHolder> implements Unbinder {
  protected T target;

  @UiThread
  public HomeApplicationsAdapter$MyHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", NestedGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.gridView = null;

    this.target = null;
  }
}
