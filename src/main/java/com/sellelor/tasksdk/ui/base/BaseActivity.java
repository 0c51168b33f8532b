/*
 * Base activity that, unless a subclass returns false from isEnableSlidingFinishLayout, puts the
 * page into a swipe-to-finish layout. The layout is built in onCreate and attached in
 * onPostCreate. It gets a finish listener both there and in onStart. findViewById falls back to it
 * for views the activity's own tree lacks, and finish always plays a slide-out exit animation.
 */
package com.sellelor.tasksdk.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sellelor.tasksdk.R;
import com.sellelor.uc.base.widget.SildingFinishLayout;

/**
 * 自定义Activity基类, 封装页面基础功能
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String simpleClassName = getClass().getSimpleName();
    protected final String TAG = simpleClassName;
    private SildingFinishLayout mSlidingFinishLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isEnableSlidingFinishLayout()) {
            return;
        }

        // With sliding disabled this field stays null; onStart checks for null, and onPostCreate
        // and findViewById check the flag before touching it.
        mSlidingFinishLayout = new SildingFinishLayout(this, null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(mSlidingFinishLayout != null) {
            mSlidingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
                @Override
                public void onSildingFinish() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if(!isEnableSlidingFinishLayout()) return;
        // onPostCreate runs after the subclass's onCreate, so its setContentView has already
        // happened when the layout is attached.
        mSlidingFinishLayout.attachToActivity(this);
        mSlidingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {
            @Override
            public void onSildingFinish() {
                finish();
            }
        });
    }

    @Override
    public View findViewById(int id) {
        if(!isEnableSlidingFinishLayout()) {
            return super.findViewById(id);
        }

        View v = super.findViewById(id);
        if (v == null) {
            // Reached only when the activity's own view tree has no match; the swipe layout is
            // searched second.
            return mSlidingFinishLayout.findViewById(id);
        }
        return v;
    }

    public SildingFinishLayout getSlidingFinishLayout() {
        return mSlidingFinishLayout;
    }

    /**
     * 结束页面
     */
    @Override
    public void finish() {
        super.finish();
        try {
            // Enter animation 0 means none; only the base_slide_right_out exit animation plays.
            overridePendingTransition(0, R.anim.base_slide_right_out);
        } catch (Exception e) {
            e.printStackTrace();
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

}
