package com.sellelor.uc.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 聊天输入栏下方的面板容器（表情、更多功能），与软键盘轮流显示：KeyboardUtil 在键盘弹出时隐藏它，
 * KPSwitchConflictUtil 在点面板按钮时显示它并收起键盘。
 */
public class KPSwitchPanelFrameLayout extends FrameLayout {
    public KPSwitchPanelFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
