/*
 * Guide screen for the box video option. It shows a message built from the intent's pass extra,
 * and its download button opens the box download page outside the app.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.util.DeviceUtil;

public class ConfBoxGuideActivity extends BaseActivity implements View.OnClickListener{

    private static String BOX_DOWNLOAD_URL = "http://download.example/boxs";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_box_init_layout);
        initView();
    }

    private void initView(){
        ImageView backIv = (ImageView) findViewById(R.id.common_back_btn);
        TextView titleTv =  (TextView) findViewById(R.id.common_title_tv);
        Button startDownBtn = (Button) findViewById(R.id.start_download_btn);
        TextView passwordTv = (TextView) findViewById(R.id.uc_conf_guide_txt2);
        backIv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.conf_box_video_label));
        Intent i = getIntent();
        if(i != null){
            String pass = i.getStringExtra("extra_hardware_box_pass");
            // The pass extra is inserted into a format string resource. If the intent is null, the
            // text view keeps the text from the layout.
            passwordTv.setText(String.format(getString(R.string.conf_box_input_conf_password),pass));
        }
        backIv.setOnClickListener(this);
        startDownBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){

            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.start_download_btn:
                // Passes the fixed download address, parsed as a Uri, to
                // DeviceUtil.openLinkByBrowser together with this activity.
                DeviceUtil.openLinkByBrowser(Uri.parse(BOX_DOWNLOAD_URL), this);
                break;
        }
    }
}
