package com.sellelor.uc.base.util;

import android.view.View;

/**
 * 底部面板（多媒体、表情、语音）与软键盘的切换：点击触发按钮时打开对应面板并收起键盘，
 * 再次点击回到键盘输入
 */
public class KPSwitchConflictUtil {
    public interface SwitchClickListener {
        /**
         * @param switchToPanel true：切换到面板；false：切换到键盘
         */
        void onClickSwitch(boolean switchToPanel);
    }

    public interface TriggerViewListener {
        void onAfterTriggerClick();
    }

    /**
     * 一个子面板和打开它的按钮；triggerDrawable为按钮的背景图
     */
    public static class SubPanelAndTrigger {
        final View subPanelView;
        final View triggerView;
        final TriggerViewListener listener;
        final int triggerDrawable;

        public SubPanelAndTrigger(View subPanelView, View triggerView, TriggerViewListener listener, int triggerDrawable) {
            this.subPanelView = subPanelView;
            this.triggerView = triggerView;
            this.listener = listener;
            this.triggerDrawable = triggerDrawable;
        }
    }

    public static void attach(final View panelLayout, final View focusView, final SwitchClickListener switchClickListener,
            final SubPanelAndTrigger... subPanelAndTriggers) {
        for (final SubPanelAndTrigger item : subPanelAndTriggers) {
            if (item.triggerView == null) {
                continue;
            }
            item.triggerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean toPanel = !(panelLayout.getVisibility() == View.VISIBLE && item.subPanelView != null
                            && item.subPanelView.getVisibility() == View.VISIBLE);
                    if (toPanel) {
                        for (SubPanelAndTrigger other : subPanelAndTriggers) {
                            if (other.subPanelView != null) {
                                other.subPanelView.setVisibility(other == item ? View.VISIBLE : View.GONE);
                            }
                        }
                        if (focusView != null) {
                            KeyboardUtil.hideKeyboard(focusView);
                        }
                        panelLayout.setVisibility(View.VISIBLE);
                    } else {
                        panelLayout.setVisibility(View.GONE);
                        if (focusView != null) {
                            KeyboardUtil.showKeyboard(focusView);
                        }
                    }
                    if (switchClickListener != null) {
                        switchClickListener.onClickSwitch(toPanel);
                    }
                    if (toPanel && item.listener != null) {
                        item.listener.onAfterTriggerClick();
                    }
                }
            });
        }
    }

    public static void hidePanelAndKeyboard(View panelLayout) {
        panelLayout.setVisibility(View.GONE);
        View focus = panelLayout.getRootView().findFocus();
        if (focus != null) {
            KeyboardUtil.hideKeyboard(focus);
        }
    }
}
