package com.sellelor.uc.activity.msgmgr;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 放在宿主页面中的会话列表：在宿主的 LocalActivityManager 中启动 SessionListActivity（与主界面
 * 标签页中的会话列表相同），并显示它的窗口。
 */
public class SessionListView extends FrameLayout {
    static final String SESSION_LIST_ID = "session_list";

    public SessionListView(Context context) {
        super(context);
    }

    public SessionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 启动（已启动时取回）会话列表页面，并显示它的窗口 */
    public void attach(LocalActivityManager activityManager) {
        View decorView = activityManager.startActivity(SESSION_LIST_ID,
                new Intent(getContext(), SessionListActivity.class)).getDecorView();
        if (decorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) decorView.getParent()).removeView(decorView);
        }
        removeAllViews();
        addView(decorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 会话置顶列表属于当前登录用户，注销时清空 */
    public static void clearTopSessions() {
        SessionListActivity.clearTopSessions();
    }
}
