/*
 * Binds SelectPictureActivity's annotated view fields and click methods for Butter Knife. The
 * constructor looks up each required view in source, casts it to the field's type, and attaches
 * debouncing click listeners that call preview, complete and onViewClicked on the activity. It
 * keeps the three clickable views so that unbind can remove their listeners. unbind then nulls
 * every field and clears target, so a second call throws.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

public class SelectPictureActivity_ViewBinding<T extends SelectPictureActivity> implements Unbinder {
  /**
   * The bound activity. It is null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View viewSelectPicBtnPreview;

  private View viewSelectPicBtnComplete;

  private View viewLayoutTitle;

  @UiThread
  public SelectPictureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type. The quoted description names the
    // field in the error message.
    target.mSelectPicGrid = Utils.findRequiredViewAsType(source, R.id.select_pic_gridview, "field 'mSelectPicGrid'", GridView.class);
    // Looked up once as a plain View to attach the listener, then cast for the field.
    view = Utils.findRequiredView(source, R.id.select_pic_btn_preview, "field 'mSelectPreview' and method 'preview'");
    target.mSelectPreview = Utils.castView(view, R.id.select_pic_btn_preview, "field 'mSelectPreview'", TextView.class);
    viewSelectPicBtnPreview = view;
    // The debouncing listener ignores further clicks on any bound view until the main thread
    // re-enables clicks after the current one. A double tap therefore calls preview only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.preview(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_pic_btn_complete, "field 'mSelectPicComplete' and method 'complete'");
    target.mSelectPicComplete = Utils.castView(view, R.id.select_pic_btn_complete, "field 'mSelectPicComplete'", Button.class);
    viewSelectPicBtnComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.complete(clickedView);
      }
    });
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", RelativeLayout.class);
    // The overlay is bound as a plain View, with no cast.
    target.mMengban = Utils.findRequiredView(source, R.id.select_mengban, "field 'mMengban'");
    target.mSelectPicListView = Utils.findRequiredViewAsType(source, R.id.select_pic_listview, "field 'mSelectPicListView'", ListView.class);
    target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
    target.ivMoreArrow = Utils.findRequiredViewAsType(source, R.id.iv_more_arrow, "field 'ivMoreArrow'", ImageView.class);
    // The title layout is both a field and the click target that toggles the album dropdown.
    view = Utils.findRequiredView(source, R.id.layout_title, "field 'layoutTitle' and method 'onViewClicked'");
    target.layoutTitle = Utils.castView(view, R.id.layout_title, "field 'layoutTitle'", LinearLayout.class);
    viewLayoutTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSelectPicGrid = null;
    target.mSelectPreview = null;
    target.mSelectPicComplete = null;
    target.bottom = null;
    target.mMengban = null;
    target.mSelectPicListView = null;
    target.tvCancel = null;
    target.tvTitle = null;
    target.title = null;
    target.ivMoreArrow = null;
    target.layoutTitle = null;

    // Listeners are removed so the views no longer call back into the activity.
    viewSelectPicBtnPreview.setOnClickListener(null);
    viewSelectPicBtnPreview = null;
    viewSelectPicBtnComplete.setOnClickListener(null);
    viewSelectPicBtnComplete = null;
    viewLayoutTitle.setOnClickListener(null);
    viewLayoutTitle = null;

    // Cleared last, which marks this binding as unbound.
    this.target = null;
  }
}
