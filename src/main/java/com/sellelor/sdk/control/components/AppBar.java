package com.sellelor.sdk.control.components;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 标题栏：包含一个带返回按钮的Toolbar
 */
public class AppBar extends FrameLayout {

    public interface AppBarActionListener {
        void onUpButtonClicked();
    }

    private final Toolbar toolbar;
    private AppBarActionListener listener;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpButtonClicked();
                }
            }
        });
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setAppBarActionListener(AppBarActionListener listener) {
        this.listener = listener;
    }
}
