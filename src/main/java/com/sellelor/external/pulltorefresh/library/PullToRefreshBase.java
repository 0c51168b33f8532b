package com.sellelor.external.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.R;

/**
 * A view that refreshes when pulled down past its top (and, by mode, loads more when pulled up
 * past its end). While pulled, an indicator says what releasing will do; a release far enough
 * starts the refresh, which shows until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_UP_TO_REFRESH,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** pull distance (dp) that a release must exceed to refresh */
    private static final int REFRESH_DISTANCE_DP = 60;
    /** the pull moves the view by this fraction of the finger's way */
    private static final float FRICTION = 0.5f;

    private final T refreshableView;
    private final TextView headerView;
    private final TextView footerView;
    private Mode mode;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private final int touchSlop;
    private final int refreshDistance;
    private float downY;
    private boolean pulling;
    private boolean pullFromStart;
    private boolean refreshing;
    private CharSequence lastUpdatedLabel;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
        a.recycle();

        headerView = createIndicator(context);
        footerView = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, refreshDistance));
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
    }

    private static TextView createIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** the refreshable view shows its first row entirely */
    protected abstract boolean isReadyForPullStart();

    /** the refreshable view shows its last row entirely */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
            }
        };
    }

    /**
     * Ends the refresh: the indicator goes away.
     */
    public void onRefreshComplete() {
        refreshing = false;
        pulling = false;
        hideIndicators();
    }

    /**
     * Ends the refresh and keeps the "last updated" label for the next pull.
     */
    public void onRefreshComplete(CharSequence lastUpdatedLabel) {
        this.lastUpdatedLabel = lastUpdatedLabel;
        onRefreshComplete();
    }

    private void hideIndicators() {
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        refreshableView.setTranslationY(0);
    }

    private void showIndicator(int textResId) {
        TextView view = pullFromStart ? headerView : footerView;
        CharSequence text = getContext().getText(textResId);
        if (pullFromStart && lastUpdatedLabel != null) {
            text = text + "\n" + lastUpdatedLabel;
        }
        view.setText(text);
        view.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulling = true;
                    pullFromStart = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pulling = true;
                    pullFromStart = false;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        float distance = Math.abs(event.getY() - downY) * FRICTION;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showIndicator(distance > refreshDistance ? R.string.pull_to_refresh_release_label
                        : pullFromStart ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_pull_up_label);
                refreshableView.setTranslationY(pullFromStart ? Math.min(distance, refreshDistance) - refreshDistance
                        : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (distance > refreshDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else {
                    hideIndicators();
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh() {
        refreshing = true;
        refreshableView.setTranslationY(0);
        showIndicator(R.string.pull_to_refresh_refreshing_label);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
