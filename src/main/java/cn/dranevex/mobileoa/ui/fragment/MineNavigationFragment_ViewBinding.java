/*
 * Connects a MineNavigationFragment's view fields to views found under a given root view, and
 * undoes that connection on unbind. The constructor looks up each required view by id, casts it to
 * the field's type and stores it on the fragment. Only the head image also gets a click listener,
 * which forwards to the fragment's onViewClicked. unbind may run once after construction: it nulls
 * every bound field, detaches the head image listener and clears target, so a second call throws
 * IllegalStateException.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dranevex.mobileoa.R;

import com.sellelor.uc.base.widget.CircleImageView;
import com.suke.widget.SwitchButton;

public class MineNavigationFragment_ViewBinding<T extends MineNavigationFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still reach the head image and remove its listener after the fragment's own
   * headImage field has been nulled.
   */
  private View headImageView;

  @UiThread
  public MineNavigationFragment_ViewBinding(final T fragment, View source) {
    this.target = fragment;

    View view;
    // findRequiredView fails when the id is absent and puts the description string in its error.
    // The lookup is kept apart from the cast because the same view also needs a click listener.
    view = Utils.findRequiredView(source, R.id.head_image, "field 'headImage' and method 'onViewClicked'");
    fragment.headImage = Utils.castView(view, R.id.head_image, "field 'headImage'", CircleImageView.class);
    headImageView = view;
    // DebouncingOnClickListener ignores repeat clicks until it re-enables itself on the next
    // main-thread pass, so a rapid double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onViewClicked(clicked);
      }
    });
    // Each of these lookups fails if the id is missing or the view is not an instance of the given
    // class.
    fragment.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_navigation_name, "field 'mTvName'", TextView.class);
    fragment.mTvHeadName = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_navigation_head_name, "field 'mTvHeadName'", TextView.class);
    fragment.mRlHead = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_navigation_rl_head, "field 'mRlHead'", RelativeLayout.class);
    fragment.mTvDepartment = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_navigation_department, "field 'mTvDepartment'", TextView.class);
    fragment.tvFragmentMineNumber = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_number, "field 'tvFragmentMineNumber'", TextView.class);
    fragment.tvFragmentMineEmail = Utils.findRequiredViewAsType(source, R.id.tv_fragment_mine_email, "field 'tvFragmentMineEmail'", TextView.class);
    fragment.llEmailLayout = Utils.findRequiredViewAsType(source, R.id.ll_email_layout, "field 'llEmailLayout'", LinearLayout.class);
    fragment.mBtnLogout = Utils.findRequiredViewAsType(source, R.id.btn_fragment_mine_navigation_logout, "field 'mBtnLogout'", Button.class);
    fragment.llShare = Utils.findRequiredViewAsType(source, R.id.mine_ll_share, "field 'llShare'", LinearLayout.class);
    fragment.llMail = Utils.findRequiredViewAsType(source, R.id.mine_ll_mail, "field 'llMail'", LinearLayout.class);
    fragment.llTucao = Utils.findRequiredViewAsType(source, R.id.mine_ll_tucao, "field 'llTucao'", LinearLayout.class);
    fragment.tvVersion = Utils.findRequiredViewAsType(source, R.id.mine_tv_version, "field 'tvVersion'", TextView.class);
    fragment.switchPush = Utils.findRequiredViewAsType(source, R.id.mine_push_switch, "field 'switchPush'", SwitchButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImage = null;
    target.mTvName = null;
    target.mTvHeadName = null;
    target.mRlHead = null;
    target.mTvDepartment = null;
    target.tvFragmentMineNumber = null;
    target.tvFragmentMineEmail = null;
    target.llEmailLayout = null;
    target.mBtnLogout = null;
    target.llShare = null;
    target.llMail = null;
    target.llTucao = null;
    target.tvVersion = null;
    target.switchPush = null;

    // Removing the listener drops the anonymous class's reference to the fragment, which the view
    // would otherwise keep holding.
    headImageView.setOnClickListener(null);
    headImageView = null;

    this.target = null;
  }
}
