/*
 * Pull-to-refresh header for the SmartRefresh layout, built the same way as the footer: a centered
 * spinning icon with a 60dp minimum height. onStartAnimator starts a freshly loaded rotation when
 * refreshing begins, and onFinish cancels it and clears the shared mRotate. The first must run
 * before the second. The pull, release, color and state callbacks do nothing, so the icon stays
 * still while it is being dragged.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * MobileOA下拉刷新头部
 */
public class MobileOARefreshHeader extends LinearLayout implements RefreshHeader {

    private Context mContext;
    private ImageView mProgressView;
    private Animation mRotate;

    public MobileOARefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public MobileOARefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MobileOARefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Used by every constructor; -2 in addView means WRAP_CONTENT for both sides, so the icon
     * keeps its own size.
     */
    private void initView(Context context) {
        mContext = context;
        setGravity(Gravity.CENTER);
        mProgressView = new ImageView(context);
        mProgressView.setImageResource(R.mipmap.refresh_progress_icon);
        addView(mProgressView, -2, -2);
        setMinimumHeight(DensityUtil.dp2px(60));
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The header moves down along with the content instead of being revealed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onPullingDown(float percent, int offset, int headHeight, int extendHeight) {

    }

    @Override
    public void onReleasing(float percent, int offset, int headHeight, int extendHeight) {

    }

    @Override
    public void onStartAnimator(final RefreshLayout layout, int headHeight, int extendHeight) {
        // Loading anew each time keeps refreshes independent of the previous rotation.
        mRotate = AnimationUtils.loadAnimation(mContext, R.anim.refresh_progress_anim);
        mProgressView.setAnimation(mRotate);
        mRotate.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mRotate.cancel();
        mRotate = null;
        return 500;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @NonNull
    @Override
    public View getView() {
        // The layout inserts this view itself as the header.
        return this;
    }
}
