/*
 * Binds PreviewAllLocalPicActivity's view fields by id from a source view, and sends clicks on the
 * select, original and complete views to its onViewClicked. unbind reverses every binding. Each
 * lookup names the field it fills, so a missing or mistyped view in the layout fails at bind time
 * with a message naming that field rather than later as a null field.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.PackViewPager;

public class PreviewAllLocalPicActivity_ViewBinding<T extends PreviewAllLocalPicActivity> implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses the null check to reject a second
   * call.
   */
  protected T target;

  /**
   * References to the three clickable views are kept so unbind can detach their listeners after
   * the target's fields are cleared.
   */
  private View mRightSelectView;
  private View mPreviewPicOriginalView;
  private View mPreviewPicCompleteView;

  @UiThread
  public PreviewAllLocalPicActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the source or the view is not of the given type; the
    // quoted text names the field in that error.
    target.mPreviewPic = Utils.findRequiredViewAsType(source, R.id.preview_all_local_pic_viewpager, "field 'mPreviewPic'", PackViewPager.class);
    target.mLeftTitle = Utils.findRequiredViewAsType(source, R.id.preview_all_left_title, "field 'mLeftTitle'", FrameLayout.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.preview_title_text, "field 'mTitleText'", TextView.class);
    target.mRightImage = Utils.findRequiredViewAsType(source, R.id.preview_all_right_image, "field 'mRightImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.preview_all_right_title, "field 'mRightSelect' and method 'onViewClicked'");
    target.mRightSelect = Utils.castView(view, R.id.preview_all_right_title, "field 'mRightSelect'", FrameLayout.class);
    mRightSelectView = view;
    // The debouncing listener ignores further clicks until a runnable posted to the view runs, so
    // a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.preview_all_title_layout, "field 'mTitle'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.preview_all_local_pic_original, "field 'mPreviewPicOriginal' and method 'onViewClicked'");
    target.mPreviewPicOriginal = Utils.castView(view, R.id.preview_all_local_pic_original, "field 'mPreviewPicOriginal'", ImageView.class);
    mPreviewPicOriginalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.original = Utils.findRequiredViewAsType(source, R.id.original, "field 'original'", TextView.class);
    target.mOriginalSize = Utils.findRequiredViewAsType(source, R.id.original_size, "field 'mOriginalSize'", TextView.class);
    target.mWarning = Utils.findRequiredViewAsType(source, R.id.too_max_warning, "field 'mWarning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.preview_all_local_pic_complete, "field 'mPreviewPicComplete' and method 'onViewClicked'");
    target.mPreviewPicComplete = Utils.castView(view, R.id.preview_all_local_pic_complete, "field 'mPreviewPicComplete'", Button.class);
    mPreviewPicCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.preview_all_bottom_layout, "field 'mBottom'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPreviewPic = null;
    target.mLeftTitle = null;
    target.mTitleText = null;
    target.mRightImage = null;
    target.mRightSelect = null;
    target.mTitle = null;
    target.mPreviewPicOriginal = null;
    target.original = null;
    target.mOriginalSize = null;
    target.mWarning = null;
    target.mPreviewPicComplete = null;
    target.mBottom = null;

    // Removing listeners drops the click callbacks, which hold the activity through the final
    // target reference.
    mRightSelectView.setOnClickListener(null);
    mRightSelectView = null;
    mPreviewPicOriginalView.setOnClickListener(null);
    mPreviewPicOriginalView = null;
    mPreviewPicCompleteView.setOnClickListener(null);
    mPreviewPicCompleteView = null;

    this.target = null;
  }
}
