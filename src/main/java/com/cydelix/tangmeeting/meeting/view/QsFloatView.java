package com.cydelix.tangmeeting.meeting.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.IFloatWindowCallback;

/**
 * The floating ball that stands for the minimized meeting: it can be dragged, snaps to the
 * nearer side of the screen when anchored, and a tap brings the meeting back.
 */
public class QsFloatView extends TextView {
    protected final IFloatWindowCallback callback;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private boolean anchorSide;
    private boolean showing;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean moved;

    public QsFloatView(Context context, IFloatWindowCallback callback) {
        super(context);
        this.callback = callback;
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        setGravity(Gravity.CENTER);
        setText(R.string.gnet_float_ball_meeting);
        setTextColor(0xffffffff);
        setBackgroundResource(R.drawable.gnet_float_ball_bg);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setAnchorSide(boolean anchorSide) {
        this.anchorSide = anchorSide;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setIsShowing(boolean showing) {
        this.showing = showing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params == null ? 0 : params.x;
                startY = params == null ? 0 : params.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                    moved = true;
                }
                if (moved && params != null && getParent() != null) {
                    params.x = startX + (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    performClick();
                } else if (anchorSide && params != null && getParent() != null) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    params.x = params.x + getWidth() / 2 < width / 2 ? 0 : width - getWidth();
                    windowManager.updateViewLayout(this, params);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (callback != null) {
            callback.onFloatViewClick();
        }
        return true;
    }
}
