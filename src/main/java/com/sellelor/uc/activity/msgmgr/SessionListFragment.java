package com.sellelor.uc.activity.msgmgr;

import android.app.Fragment;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.task.QueryNewMsgNumTask;

/**
 * 嵌入宿主应用的会话列表（如 OA 的消息页）：由 SessionListView 显示会话列表页面，宿主可设置
 * 标题栏的标题、左侧按钮的图标和点击事件。
 */
public class SessionListFragment extends Fragment {
    private static final String KEY_ACTIVITY_STATE = "session_list_state";

    private LocalActivityManager activityManager;
    private SessionListView sessionListView;
    private String title;
    private int leftImageResId;
    private View.OnClickListener leftClickListener;

    public void setTitle(String title) {
        this.title = title;
        applyTitleBar();
    }

    public void setLeftImageResource(int resId) {
        this.leftImageResId = resId;
        applyTitleBar();
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        this.leftClickListener = listener;
        applyTitleBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(savedInstanceState != null
                ? savedInstanceState.getBundle(KEY_ACTIVITY_STATE) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sessionListView = new SessionListView(getActivity());
        sessionListView.attach(activityManager);
        applyTitleBar();
        return sessionListView;
    }

    private void applyTitleBar() {
        if (sessionListView == null) {
            return;
        }
        TextView titleTV = (TextView) sessionListView.findViewById(R.id.common_title_tv);
        if (titleTV != null && title != null) {
            titleTV.setText(title);
        }
        ImageView leftBtn = (ImageView) sessionListView.findViewById(R.id.common_back_btn);
        if (leftBtn != null && (leftImageResId != 0 || leftClickListener != null)) {
            if (leftImageResId != 0) {
                leftBtn.setImageResource(leftImageResId);
            }
            leftBtn.setOnClickListener(leftClickListener);
            leftBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        activityManager.dispatchPause(getActivity().isFinishing());
        super.onPause();
    }

    @Override
    public void onStop() {
        activityManager.dispatchStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = activityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(KEY_ACTIVITY_STATE, state);
        }
    }

    @Override
    public void onDestroy() {
        activityManager.dispatchDestroy(getActivity().isFinishing());
        super.onDestroy();
    }

    /** 重新统计未读消息总数并广播，宿主据此更新消息标签上的数字 */
    public static void updateTabMsgNum() {
        new QueryNewMsgNumTask().execute();
    }

    /** 会话置顶列表属于当前登录用户，注销时清空 */
    public static void clearTopSessions() {
        SessionListActivity.clearTopSessions();
    }
}
