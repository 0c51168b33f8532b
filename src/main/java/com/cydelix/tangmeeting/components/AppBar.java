package com.cydelix.tangmeeting.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The title bar of a meeting page: a back button and the title. Without a listener the back
 * button closes the page.
 */
public class AppBar extends LinearLayout {
    private final TextView titleView;
    private AppBarActionListener listener;

    public interface AppBarActionListener {
        void onUpButtonClicked();
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_app_bar, this, true);
        titleView = (TextView) findViewById(R.id.gnet_app_bar_title);
        findViewById(R.id.gnet_app_bar_up).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpButtonClicked();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAppBarActionListener(AppBarActionListener listener) {
        this.listener = listener;
    }
}
