// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served): a layout that holds
// one content view (its first child) between a header and a footer. Pulling the content down at
// its top shows the header and, released past the header's height, refreshes; pulling it up at its
// bottom shows the footer and loads more. autoRefresh starts a refresh from code. The header and
// footer come from the static creaters unless the layout holds its own.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private View mContent;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableLoadmore = true;
    private boolean mEnableLoadmoreWhenContentNotFull = true;
    /** Offset of the content: above 0 the header shows, below 0 the footer. */
    private int mSpinner;
    private float mDownY;
    private boolean mDragging;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mHeader == null) {
                mHeader = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && mFooter == null) {
                mFooter = (RefreshFooter) child;
            } else if (mContent == null) {
                mContent = child;
            }
        }
        if (mHeader == null && sHeaderCreater != null) {
            mHeader = sHeaderCreater.createRefreshHeader(getContext(), this);
            addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooter == null && sFooterCreater != null) {
            mFooter = sFooterCreater.createRefreshFooter(getContext(), this);
            addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mContent == null && getChildCount() > 0) {
            onFinishInflate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mContent != null) {
            height = mContent.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, mSpinner, width, mSpinner + height);
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            int h = header.getMeasuredHeight();
            header.layout(0, mSpinner - h, width, mSpinner);
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            footer.layout(0, height + mSpinner, width, height + mSpinner + footer.getMeasuredHeight());
        }
    }

    private int headerHeight() {
        return mHeader == null ? 0 : Math.max(mHeader.getView().getMeasuredHeight(), mHeader.getView().getMinimumHeight());
    }

    private int footerHeight() {
        return mFooter == null ? 0 : Math.max(mFooter.getView().getMeasuredHeight(), mFooter.getView().getMinimumHeight());
    }

    private boolean contentCanScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }

    private boolean canLoadmore() {
        if (!mEnableLoadmore || mLoadmoreListener == null) {
            return false;
        }
        boolean notFull = !contentCanScroll(-1) && !contentCanScroll(1);
        return mEnableLoadmoreWhenContentNotFull || !notFull;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && !contentCanScroll(-1)) {
                    mDragging = true;
                } else if (dy < -mTouchSlop && !contentCanScroll(1) && canLoadmore()) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mState == RefreshState.None;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int offset = (int) ((ev.getY() - mDownY) / 2);
                if (offset > 0 && mHeader != null) {
                    moveSpinner(offset);
                    int h = headerHeight();
                    mHeader.onPullingDown(h == 0 ? 1f : offset / (float) h, offset, h, h);
                    setState(offset >= h ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else if (offset < 0 && mFooter != null) {
                    moveSpinner(offset);
                    int h = footerHeight();
                    mFooter.onPullingUp(h == 0 ? 1f : -offset / (float) h, -offset, h, h);
                    setState(-offset >= h ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    startRefresh();
                } else if (mState == RefreshState.ReleaseToLoad) {
                    startLoadmore();
                } else {
                    if (mSpinner > 0 && mHeader != null) {
                        mHeader.onReleasing(0, 0, headerHeight(), headerHeight());
                    } else if (mSpinner < 0 && mFooter != null) {
                        mFooter.onPullReleasing(0, 0, footerHeight(), footerHeight());
                    }
                    moveSpinner(0);
                    setState(RefreshState.None);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        requestLayout();
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    private void startRefresh() {
        int h = headerHeight();
        moveSpinner(h);
        setState(RefreshState.Refreshing);
        if (mHeader != null) {
            mHeader.onInitialized(mKernel, h, h);
            mHeader.onStartAnimator(this, h, h);
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        int h = footerHeight();
        moveSpinner(-h);
        setState(RefreshState.Loading);
        if (mFooter != null) {
            mFooter.onInitialized(mKernel, h, h);
            mFooter.onStartAnimator(this, h, h);
        }
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    /** Starts a refresh as a pull would, on the next pass of the main loop. */
    public boolean autoRefresh() {
        if (mState != RefreshState.None) {
            return false;
        }
        setState(RefreshState.PullDownToRefresh);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.PullDownToRefresh) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            finish(mHeader, RefreshState.RefreshFinish, success);
        } else if (mState == RefreshState.PullDownToRefresh) {
            setState(RefreshState.None);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    public SmartRefreshLayout finishLoadmore(boolean success) {
        if (mState == RefreshState.Loading) {
            finish(mFooter, RefreshState.LoadFinish, success);
        } else if (mState == RefreshState.PullToUpLoad) {
            setState(RefreshState.None);
        }
        return this;
    }

    private void finish(RefreshInternal view, RefreshState finishState, boolean success) {
        setState(finishState);
        int delay = view == null ? 0 : view.onFinish(this, success);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveSpinner(0);
                setState(RefreshState.None);
            }
        }, Math.max(delay, 0));
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        mEnableLoadmoreWhenContentNotFull = enable;
        return this;
    }

    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }
}
