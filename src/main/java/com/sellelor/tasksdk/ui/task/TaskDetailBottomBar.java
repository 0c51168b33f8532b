/*
 * A bottom bar with star, attach, calendar and more tabs that passes each tab click to one
 * OnTabClickListener. Permissions are read from the cached user once, at construction, and the
 * calendar tab is shown only with calendar permission. setTabState then sets which of the star and
 * more tabs are enabled, along with their icons and labels.
 */
package com.sellelor.tasksdk.ui.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.User;

/**
 * 任务详情底部导航条
 *
 */
public class TaskDetailBottomBar extends LinearLayout implements View.OnClickListener {

    private LinearLayout llTabStar;
    private ImageView ivTabStar;
    private TextView tvTabStar;
    private LinearLayout llTabAttach;
    private TextView tvTabAttach;
    private ImageView ivTabAttach;
    private LinearLayout llTabCalendar;
    private ImageView ivTabCalendar;
    private TextView tvTabCalendar;
    private LinearLayout llTabMore;
    private ImageView ivTabMore;
    private TextView tvTabMore;

    /*业务属性*/
    private OnTabClickListener onTabClickListener;
    /**
     * Permission flags copied from the cached user in initData; with no cached user all stay
     * false.
     */
    private boolean hasSendFilePermission;
    private boolean hasYunkuPermission;
    private boolean hasCalendarPermission;

    public TaskDetailBottomBar(Context context) {
        this(context, null);
    }

    /**
     * Inflates the bar into this layout and binds the views before initData reads the permissions,
     * since initData changes the calendar tab's visibility.
     */
    public TaskDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.ts_task_detail_bottom_bar, this);
        initView();
        initData();
    }

    private void initView() {
        llTabStar = (LinearLayout) findViewById(R.id.ll_tab_star);
        ivTabStar = (ImageView) findViewById(R.id.iv_tab_star);
        tvTabStar = (TextView) findViewById(R.id.tv_tab_star);

        llTabAttach = (LinearLayout) findViewById(R.id.ll_tab_attach);
        tvTabAttach = (TextView) findViewById(R.id.tv_tab_attach);
        ivTabAttach = (ImageView) findViewById(R.id.iv_tab_attach);

        llTabCalendar = (LinearLayout) findViewById(R.id.ll_tab_calendar);
        ivTabCalendar = (ImageView) findViewById(R.id.iv_tab_calendar);
        tvTabCalendar = (TextView) findViewById(R.id.tv_tab_calendar);

        llTabMore = (LinearLayout) findViewById(R.id.ll_tab_more);
        ivTabMore = (ImageView) findViewById(R.id.iv_tab_more);
        tvTabMore = (TextView) findViewById(R.id.tv_tab_more);

        llTabStar.setOnClickListener(this);
        llTabAttach.setOnClickListener(this);
        llTabCalendar.setOnClickListener(this);
        llTabMore.setOnClickListener(this);
    }

    private void initData() {
        // A snapshot taken once: changes to the user's permissions later are not reflected until a
        // new bar is built.
        User user = CacheManager.instance().getUser();
        if (user != null) {
            this.hasSendFilePermission = user.hasSendFilePermission();
            this.hasYunkuPermission = user.hasYunkuPermission();
            this.hasCalendarPermission = user.hasCalendarPermission();

        } else {
            this.hasSendFilePermission = false;
            this.hasYunkuPermission = false;
            this.hasCalendarPermission = false;
        }

        if (hasCalendarPermission) {
            llTabCalendar.setVisibility(View.VISIBLE);
        } else {
            llTabCalendar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setOnTabClickListener is called are dropped.
        if (onTabClickListener == null)
            return;
        int id = v.getId();
        if (id == R.id.ll_tab_star) {// [关注]按钮点击
            onTabClickListener.onStarTabClick(v);
        } else if (id == R.id.ll_tab_attach) {// [附件]按钮点击
            onTabClickListener.onAttachTabClick(v);
        } else if (id == R.id.ll_tab_calendar) {// [日历]按钮点击
            onTabClickListener.onCalendarTabClick(v);
        } else if (id == R.id.ll_tab_more) {// [更多]按钮点击
            onTabClickListener.onMoreTabClick(v);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    /**
     * 设置底部导航条各按钮状态
     *
     * @param visible     为true时[关注]按钮不可用
     * @param isStarCheck 是否选中[关注]按钮
     * @param enabled     为true时[关注]按钮、[更多]按钮不可用
     */
    public void setTabState(boolean visible, boolean isStarCheck, boolean enabled) {
        // The star tab is enabled only when both flags are false, and the more tab only when
        // enabled is false; e.g. visible=true with enabled=false disables star but keeps more
        // usable.
        llTabStar.setEnabled(!visible && !enabled);
        llTabMore.setEnabled(!enabled);

        ivTabStar.setImageResource(isStarCheck ? R.drawable.ts_task_star_checked_btn : R.drawable.ts_task_star_unchecked_btn);
        // Icons and labels copy their container's enabled state so they also draw in the disabled
        // style.
        ivTabStar.setEnabled(llTabStar.isEnabled());
        ivTabMore.setEnabled(llTabMore.isEnabled());
        tvTabStar.setEnabled(llTabStar.isEnabled());
        tvTabMore.setEnabled(llTabMore.isEnabled());

    }

    /**
     * 底部导航条按钮点击监听器
     *
     */
    public interface OnTabClickListener {
        /**
         * Each callback receives the clicked tab container, not its icon or label.
         */
        void onStarTabClick(View view);

        void onAttachTabClick(View view);

        void onCalendarTabClick(View view);

        void onMoreTabClick(View view);
    }

}
