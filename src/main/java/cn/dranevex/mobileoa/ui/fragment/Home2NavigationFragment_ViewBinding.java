/*
 * Connects the views of the inflated home navigation layout to the fields of a
 * Home2NavigationFragment, and forwards taps on the news abstract, the often-use edit and the
 * search views to its onViewClicked. The constructor must run on the UI thread once the layout
 * exists. unbind reverses the work and may run only once.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.view.Banner;
import cn.dranevex.mobileoa.view.NestedGridView;

import com.sellelor.uc.base.widget.CircleImageView;

@SuppressWarnings("unchecked")
public class Home2NavigationFragment_ViewBinding<T extends Home2NavigationFragment> implements Unbinder {
  /**
   * Cleared to null by unbind, which lets a second unbind call be detected.
   */
  protected T target;

  /**
   * The three clickable views are kept here so that unbind can remove their listeners after the
   * target's fields are nulled.
   */
  private View viewNewsAbstract;

  private View viewOftenUseEdit;

  private View viewSearch;

  /**
   * Each required lookup throws IllegalStateException if the id is missing from source or the view
   * has the wrong type; the string argument names the field in that error.
   */
  @UiThread
  public Home2NavigationFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mScanLoginLayout = Utils.findRequiredViewAsType(source, R.id.main_scan_layout, "field 'mScanLoginLayout'", RelativeLayout.class);
    target.mMsgBadgeView = Utils.findRequiredViewAsType(source, R.id.main_message_badge, "field 'mMsgBadgeView'", ImageView.class);
    target.mMsgLayout = Utils.findRequiredViewAsType(source, R.id.main_message_layout, "field 'mMsgLayout'", RelativeLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.mIvBannerEmpty = Utils.findRequiredViewAsType(source, R.id.iv_fragment_home_navigation_banner_empty, "field 'mIvBannerEmpty'", ImageView.class);
    // Clickable views are first found as plain Views, then cast, so the error text can name both
    // the field and the click method.
    view = Utils.findRequiredView(source, R.id.tv_fragment_home_navigation_news_abstract, "field 'mTvNewsAbstract' and method 'onViewClicked'");
    target.mTvNewsAbstract = Utils.castView(view, R.id.tv_fragment_home_navigation_news_abstract, "field 'mTvNewsAbstract'", TextView.class);
    viewNewsAbstract = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before passing the view to
    // onViewClicked, where the view tells the three sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLlNewsRoot = Utils.findRequiredViewAsType(source, R.id.ll_fragment_home_navigation_news_root, "field 'mLlNewsRoot'", RelativeLayout.class);
    target.mLlNewsEmpty = Utils.findRequiredViewAsType(source, R.id.ll_fragment_home_navigation_news_empty, "field 'mLlNewsEmpty'", LinearLayout.class);
    target.oftenUsesList = Utils.findRequiredViewAsType(source, R.id.often_uses, "field 'oftenUsesList'", NestedGridView.class);
    target.allApplicationsList = Utils.findRequiredViewAsType(source, R.id.all_applications, "field 'allApplicationsList'", RecyclerView.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.home_root_layout, "field 'rootLayout'", LinearLayout.class);
    // Same pattern as the news abstract: the view is stored, and its debounced click goes to
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_often_use_edit, "field 'tvOftenUseEdit' and method 'onViewClicked'");
    target.tvOftenUseEdit = Utils.castView(view, R.id.tv_often_use_edit, "field 'tvOftenUseEdit'", TextView.class);
    viewOftenUseEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivNews = Utils.findRequiredViewAsType(source, R.id.iv_news, "field 'ivNews'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.home_ll_search, "field 'mLLSearch' and method 'onViewClicked'");
    target.mLLSearch = Utils.castView(view, R.id.home_ll_search, "field 'mLLSearch'", LinearLayout.class);
    viewSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.imageViewHead = Utils.findRequiredViewAsType(source, R.id.home_civ_head, "field 'imageViewHead'", CircleImageView.class);
    target.rlHead = Utils.findRequiredViewAsType(source, R.id.home_rl_head, "field 'rlHead'", RelativeLayout.class);
    target.textHeadName = Utils.findRequiredViewAsType(source, R.id.home_tv_head_name, "field 'textHeadName'", TextView.class);
    target.robot = Utils.findRequiredViewAsType(source, R.id.robot, "field 'robot'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mScanLoginLayout = null;
    target.mMsgBadgeView = null;
    target.mMsgLayout = null;
    target.banner = null;
    target.mIvBannerEmpty = null;
    target.mTvNewsAbstract = null;
    target.mLlNewsRoot = null;
    target.mLlNewsEmpty = null;
    target.oftenUsesList = null;
    target.allApplicationsList = null;
    target.rootLayout = null;
    target.tvOftenUseEdit = null;
    target.ivNews = null;
    target.mLLSearch = null;
    target.imageViewHead = null;
    target.rlHead = null;
    target.textHeadName = null;
    target.robot = null;

    // Removing the listeners drops the anonymous classes' references to target; the stored views
    // are then cleared.
    viewNewsAbstract.setOnClickListener(null);
    viewNewsAbstract = null;
    viewOftenUseEdit.setOnClickListener(null);
    viewOftenUseEdit = null;
    viewSearch.setOnClickListener(null);
    viewSearch = null;

    this.target = null;
  }
}
