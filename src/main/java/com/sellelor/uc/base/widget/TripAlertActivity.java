package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 行程提醒弹窗：显示日程名称 "extra_eventname" 和开始时间 "extra_datetime"，确认按钮关闭。
 */
public class TripAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relogin_alert_dialog);
        showTrip();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTrip();
    }

    private void showTrip() {
        String summary = getIntent().getStringExtra("extra_eventname");
        long beginTime = getIntent().getLongExtra("extra_datetime", 0);
        StringBuilder message = new StringBuilder(getString(R.string.uc_conf_trip_title));
        if (summary != null) {
            message.append('\n').append(summary);
        }
        if (beginTime > 0) {
            message.append('\n').append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(beginTime)));
        }
        ((TextView) findViewById(R.id.message_tv)).setText(message);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        buttonLayout.removeAllViews();
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        Button btn = new Button(this);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * getResources().getDisplayMetrics().density), 1));
        btn.setTextSize(17);
        btn.setBackgroundResource(R.drawable.alert_bottom_button);
        btn.setText(R.string.setting_base_status_confirm);
        btn.setTextColor(getResources().getColor(R.color.action_bar_bg));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttonLayout.addView(btn);
    }
}
