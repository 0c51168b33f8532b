package com.sellelor.base.ui;

import android.support.v7.app.AppCompatActivity;

import com.sellelor.base.R;

/**
 * Base of the pages that close by sliding right: when closing, the page slides out to the right
 * unless the subclass turns that off.
 */
public class BaseSlideActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        if (isEnableSlideRightAnimation()) {
            overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }

    /**
     * 是否可以通过左滑退出页面，默认为true
     */
    public boolean isEnableSlidingFinishLayout() {
        return true;
    }

    /**
     * 是否左滑退出页面在左屏幕侧滑才可以出发，默认为true
     */
    public boolean isLeftOnlySlidingFinishLayout() {
        return true;
    }

    /**
     * 关闭页面时是否向右滑出，默认为true
     */
    public boolean isEnableSlideRightAnimation() {
        return true;
    }
}
