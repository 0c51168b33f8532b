package com.sellelor.base.ui;

import com.sellelor.tasksdk.ui.base.BaseActivity;

/**
 * Base of the pages that close by sliding right: the task SDK's sliding base page, which also
 * slides out to the right when closing, unless the subclass turns that off.
 */
public class BaseSlideActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        if (!isEnableSlideRightAnimation()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * 关闭页面时是否向右滑出，默认为true
     */
    public boolean isEnableSlideRightAnimation() {
        return true;
    }
}
