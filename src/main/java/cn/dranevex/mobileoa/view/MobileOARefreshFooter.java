/*
 * Load-more footer for the SmartRefresh layout that shows one spinning icon while loading. The
 * layout calls onStartAnimator when loading begins, which loads a rotation animation and starts it
 * on the icon. It calls onFinish when loading ends, which cancels that animation and drops it. The
 * two calls share mRotate and must come in that order. The drag, color and state callbacks are
 * left empty, so the footer does not react to pull distance.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * MobileOA上拉加载底部
 */
public class MobileOARefreshFooter extends LinearLayout implements RefreshFooter {

    private Context mContext;
    private ImageView mProgressView;
    private Animation mRotate;

    public MobileOARefreshFooter(Context context) {
        super(context);
        initView(context);
    }

    public MobileOARefreshFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MobileOARefreshFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: it centers the icon, adds it with -2 (WRAP_CONTENT) for
     * width and height, and sets a 60dp minimum height using the library's density helper.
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
        // Translate makes the footer slide up together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int height, int maxDragHeight) {
        // A new Animation is loaded on each start, so each load cycle begins from a fresh
        // rotation.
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
    public boolean setLoadmoreFinished(boolean noMoreData) {
        // Always false, whatever noMoreData is.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @NonNull
    @Override
    public View getView() {
        // The footer is itself the view the layout inserts.
        return this;
    }
}
