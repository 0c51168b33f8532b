/*
 * Runs a popup activity as wide as the screen that hosts SubTaskCreateView for creating a
 * sub-task, and closes when the user touches outside that panel. It finds the soft keyboard by
 * watching the root view's layout: when the gap between screen height and root height passes 200
 * pixels, it works out a keyboard height and tells the panel. The launch intent, onStart, activity
 * results and onDestroy are all passed to the panel. finish hides the keyboard and plays a
 * slide-down exit animation.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.sellelor.base.keyborad.KeyboardUtil;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;

/**
 * <p>
 * 创建子任务弹出页面
 * </p>
 */
public class SubTaskCreatePopUI extends Activity {

    /**
     * 日志TAG
     */
    private static final String TAG = SubTaskCreatePopUI.class.getSimpleName();

    /**
     * 上下文对象
     */
    private Context instance;

    /**
     * 根视图面板
     */
    private View rootView;

    /**
     * 内容框面板视图
     */
    private SubTaskCreateView contentView;

    /**
     * 键盘窗口高度
     */
    private int keyboardHeight;

    /**
     * 上一次根视图区域大小
     */
    private int lastHeightOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        instance = this;

        // The system may also close the window on touches outside it, and the root touch listener
        // below covers touches inside the window but outside the panel.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.ts_subtask_create_pop);

        // Only the width is changed, so the window spans the screen and keeps the layout's own
        // height.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);

        // 初始化页面视图和数据
        initView();
        // initView must run first because initData uses contentView, which is looked up there.
        initData();

        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        rootView = findViewById(R.id.ts_common_root_view);
        contentView = (SubTaskCreateView) findViewById(R.id.ts_task_create_panel);
        contentView.setActivity(this);
        // 添加根视图面板区域变化监听器
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: a screen height of 1920 with a root height of 1120 gives 800, which
                // counts as keyboard shown, while 0 or a small bar-sized gap counts as hidden.
                int heightDifference = DeviceUtil.getScreenHeight(SubTaskCreatePopUI.this) - rootView.getHeight();
                // 为了防止弹出键盘后实际弹出面板小范围误差，也设置忽略20内
                if (Math.abs((lastHeightOff - heightDifference)) < 20) {
                    return;
                }
                // Gaps of 200 or less are taken as no keyboard, so the panel is not notified.
                if (heightDifference > 200) {
                    calculateKeyboardHeight(heightDifference);
                    // 处理键盘弹出事件
                    contentView.processKeyboardShown();
                    LogUtil.d(TAG, "keyboard is showing: %d", heightDifference);
                } else {
                    LogUtil.d(TAG, "keyboard is hidden: %d", heightDifference);
                }
                // This is updated only after a change of at least 20, so smaller shifts are
                // measured against the last value that was accepted.
                lastHeightOff = heightDifference;
            }
        });

        // 设置窗口点击事件
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击内容面板以外区域时关闭页面
                if (!ViewUtil.isEventInTargetView(contentView, event) && event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 计算键盘高度
     */
    private void calculateKeyboardHeight(int heightDifference) {
        // lastHeightOff still holds the previous gap here. Example: going from 0 to 800 gives a
        // keyboard height of 800 if that reaches the minimum, and smaller jumps leave the stored
        // height unchanged.
        if (Math.abs(heightDifference - lastHeightOff) < KeyboardUtil.getMinKeyboardHeight(instance)) {
            return;
        }
        // 生成键盘高度
        keyboardHeight = Math.abs(heightDifference - lastHeightOff);
        contentView.setKeyboardHeight(keyboardHeight);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        contentView.initData(intent);
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        contentView.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStart");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "requestCode: %d, resultCode = %d", requestCode, resultCode);
        contentView.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        contentView.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // 隐藏软键盘
        ViewUtil.hideSoftInputPanel(instance, contentView.getEditTextView());
        // Passing 0 as the enter animation means only the exit slide-to-bottom plays.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
