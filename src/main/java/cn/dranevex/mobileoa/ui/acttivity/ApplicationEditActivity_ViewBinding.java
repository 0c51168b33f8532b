/*
 * Connects ApplicationEditActivity's annotated fields and its onViewClicked handler to the views
 * under a given root. The constructor looks up each view by id, casts it and stores it in the
 * target. For back, cancel and done it also keeps the view and installs a debouncing click
 * listener that forwards to onViewClicked. unbind reverses all of this and can succeed only once.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.NestedGridView;

public class ApplicationEditActivity_ViewBinding<T extends ApplicationEditActivity> implements Unbinder {
  protected T target;

  private View backClickView;

  private View cancelClickView;

  private View doneClickView;

  @UiThread
  public ApplicationEditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the id is absent from the layout, findRequiredView throws with a message naming the field
    // and method from this text.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
    // The view is kept so that unbind can detach its listener later.
    backClickView = view;
    // The debouncing listener ignores clicks that arrive in very quick succession before
    // forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onViewClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These two views only need binding, with no click handling, so they are looked up and cast in
    // one call.
    target.oftenUses = Utils.findRequiredViewAsType(source, R.id.often_uses, "field 'oftenUses'", NestedGridView.class);
    target.allApplications = Utils.findRequiredViewAsType(source, R.id.all_applications, "field 'allApplications'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.done, "field 'done' and method 'onViewClicked'");
    target.done = Utils.castView(view, R.id.done, "field 'done'", TextView.class);
    doneClickView = view;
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
    // A second call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;
    target.cancel = null;
    target.oftenUses = null;
    target.allApplications = null;
    target.done = null;

    // Listeners are removed so the views stop holding callbacks into the activity after unbinding.
    backClickView.setOnClickListener(null);
    backClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    doneClickView.setOnClickListener(null);
    doneClickView = null;

    this.target = null;
  }
}
