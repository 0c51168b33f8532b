/*
 * Hosts TaskCreateView in a full-width pop-up activity that finishes when the user touches outside
 * it. A global-layout listener compares the screen height with the root view height to detect the
 * soft keyboard and reports its height to the content view. onStart, onActivityResult and
 * onDestroy are forwarded to the content view. finish also hides the keyboard and plays a
 * slide-out animation.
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

public class TaskCreatePopUI extends Activity {
    private static final String TAG = "TaskCreatePopUI";
    private Context instance;

    private View rootView;
    private TaskCreateView contentView;

    /**
     * lastHeightOff is the gap between the screen height and the root height at the last handled
     * layout pass; keyboardHeight is the last size measured from it.
     */
    private int lastHeightOff;
    private int keyboardHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        instance = this;

        // Touches outside the window finish the activity.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.ts_task_create_pop);
        // 设置宽度全屏
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        rootView = findViewById(R.id.ts_common_root_view);
        contentView = (TaskCreateView) findViewById(R.id.ts_task_create_panel);

        contentView.setActivity(this);

        // 监听软键盘显示
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For example, a screen height of 1920 and a root height of 1100 give a gap of
                // 820.
                int heightDifference = DeviceUtil.getScreenHeight(TaskCreatePopUI.this) - rootView.getHeight();
                // Gaps within 20 px of the last one are ignored, so small layout changes are not
                // handled again.
                if (Math.abs(lastHeightOff - heightDifference) < 20) {
                    return;
                }
                // A gap above 200 px is treated as the keyboard being shown.
                if (heightDifference > 200) {
                    calculateKeyboardHeight(heightDifference);

                    contentView.processKeyboardShown();
                    LogUtil.d(TAG, "keyboard is showing: %d", heightDifference);

                } else {
                    LogUtil.d(TAG, "keyboard is hidden: %d", heightDifference);
                }
                // Updated only after calculateKeyboardHeight has run, so that method measures
                // against the previous gap.
                lastHeightOff = heightDifference;
            }
        });

        // 点击空白处消失
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN outside the content view closes the pop-up, and returning true
                // consumes it.
                if (!ViewUtil.isEventInTargetView(contentView, event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void calculateKeyboardHeight(int availableHeight) {
        // 高度变化小于最小键盘高度时忽略
        if (Math.abs(availableHeight - lastHeightOff) < KeyboardUtil.getMinKeyboardHeight(instance)) {
            return;
        }

        // For example, with a gap of 820 and a previous gap of 80, the height is 740, provided 740
        // is at least KeyboardUtil.getMinKeyboardHeight.
        keyboardHeight = Math.abs(availableHeight - lastHeightOff);
        contentView.setKeyboardHeight(keyboardHeight);
    }

    private void initData() {
        contentView.initData(getIntent());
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
        // Hides the keyboard for the content's edit text and replaces the exit animation with a
        // slide to the bottom.
        ViewUtil.hideSoftInputPanel(instance, contentView.getEditTextView());
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
}
