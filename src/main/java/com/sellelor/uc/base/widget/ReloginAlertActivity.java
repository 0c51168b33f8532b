/*
 * Shows a relogin alert screen: the text comes from the "message" intent extra and a single
 * confirm button is added in code. Tapping the button finishes the activity.
 */
package com.sellelor.uc.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;

public class ReloginAlertActivity extends Activity
{
    private TextView messageTV;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relogin_alert_dialog);
        initView();
    }

    private void initView()
    {
        messageTV = (TextView)findViewById(R.id.message_tv);
        String message = getIntent().getStringExtra("message");
        messageTV.setText(message);

        // The button is built in code, 44dp tall with layout weight 1, and added to buttonLayout
        // after that layout is made vertical.
        Button btn = new Button(this);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this, 44), 1));
        btn.setTextSize(17);
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        btn.setBackgroundResource(R.drawable.alert_bottom_button);
        btn.setText(R.string.setting_base_status_confirm);
        btn.setTextColor(getResources().getColor(R.color.action_bar_bg));
        btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ReloginAlertActivity.this.finish();
            }
        });
        buttonLayout.addView(btn);
    }
}
