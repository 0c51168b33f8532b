/*
 * Lets the user switch the cloud conference option on or off and, under it, up to three extra join
 * options: hardware video, box and Lync. All four flags go back to the caller on leaving. onCreate
 * first finds the views, then fills the flags from extras and sets the switches. Listeners are
 * attached last, so these first setChecked calls do not pass through onCheckedChanged.
 * refreshCloudSwitch and refreshSelectionItem keep the flags matched to what is visible, clearing
 * the flag of any option they hide.
 */
package com.sellelor.uc.activity.conf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.biz.settings.UserInfo;

public class ConfAllowMultipleInConfActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private static final String TAG = "ConfAllowMultipleInConf";

    private ImageView backIv;
    private TextView titleTv;

    private Switch useCloudSwitch;
    private Switch useHardwareSwitch;
    private Switch useBoxSwitch;
    private Switch useLyncSwitch;
    private RelativeLayout allowBoxLy;
    private RelativeLayout allowHardwareLy;
    private RelativeLayout allowLyncLy;
    private LinearLayout moreJoinConfLy;
    private boolean isGnet;
    private boolean isHardwareVideo;
    private boolean isBox;
    private boolean isLync;
    private boolean isShowHardware;
    private boolean isShowLync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_in_conf_method_layout);
        initView();
        processExtras();
        initData();
        initListener();
    }

    private void initView() {
        moreJoinConfLy  = (LinearLayout) findViewById(R.id.select_more_join_conf_layout);
        allowHardwareLy = (RelativeLayout) findViewById(R.id.cloud_conference_allow_hardware_ly);
        allowBoxLy      = (RelativeLayout) findViewById(R.id.cloud_conference_box_permission_ly);
        allowLyncLy     = (RelativeLayout) findViewById(R.id.cloud_conference_allow_lync_layout);
        useCloudSwitch = (Switch) findViewById(R.id.conf_gnet_cb);
        useHardwareSwitch = (Switch) findViewById(R.id.add_conf_gnet_allow_hardware_switch);
        useBoxSwitch    = (Switch) findViewById(R.id.add_conf_is_allow_box_switch);
        useLyncSwitch   = (Switch) findViewById(R.id.add_conf_gnet_allow_lync_switch);
        backIv          = (ImageView) findViewById(R.id.common_back_btn);
        titleTv         = (TextView) findViewById(R.id.common_title_tv);
        backIv.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.conf_join_conf_method_title));
    }

    private void processExtras(){
        Intent i = getIntent();
        if ( i == null) return;
        isGnet = i.getBooleanExtra("extra_gnet_check_status", false);
        isHardwareVideo = i.getBooleanExtra("extra_is_allow_hardware_video",false);
        isBox = i.getBooleanExtra("extra_is_allow_box", false);
        isLync = i.getBooleanExtra("extra_is_allow_lync", false);
        // Both show extras default to true, so these rows follow only the user's config unless the
        // caller passes false. The box row has no such extra.
        isShowHardware = i.getBooleanExtra("extra_show_hardware_video",true);
        isShowLync = i.getBooleanExtra("extra_show_lync",true);

    }
    private void initData(){
        useCloudSwitch.setChecked(isGnet);
        refreshCloudSwitch();
        refreshSelectionItem();

    }

    /**
     * A row appears only when the logged-in user's config allows it and, for hardware and Lync,
     * the caller's show flag is set. A hidden row has its flag cleared. If no row qualifies, the
     * whole group is hidden and all three flags are cleared. With no logged-in user or config, the
     * method returns without touching views or flags.
     */
    private void refreshSelectionItem() {
        UserInfo user  = MyApplication.getInstance().getLoginUser();
        if(user == null || user.config == null)return;
        boolean show  = false;
        if(user.config.canHardwareVideo() && isShowHardware){
            allowHardwareLy.setVisibility(View.VISIBLE);
            // On later runs the listeners are already attached, so setChecked may call
            // onCheckedChanged. That call only writes the same value back into the flag.
            useHardwareSwitch.setChecked(isHardwareVideo);
            show  = true;
        }else{
            isHardwareVideo = false;
        }
        if(user.config.canHardwareBox()){
            allowBoxLy.setVisibility(View.VISIBLE);
            useBoxSwitch.setChecked(isBox);
            show  = true;
        }else{
            isBox = false;
        }
        if(user.config.canAllowLync() && isShowLync){
            allowLyncLy.setVisibility(View.VISIBLE);
            useLyncSwitch.setChecked(isLync);
            show  = true;
        }else{
            isLync = false;
        }
        if(!show){
            moreJoinConfLy.setVisibility(View.GONE);
            isLync = false;
            isBox = false;
            isHardwareVideo = false;
        }

    }

    private void initListener(){
        useCloudSwitch.setOnCheckedChangeListener(this);
        useHardwareSwitch.setOnCheckedChangeListener(this);
        useBoxSwitch.setOnCheckedChangeListener(this);
        useLyncSwitch.setOnCheckedChangeListener(this);
        backIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){

            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }


    /**
     * Turning the cloud switch off hides the group and clears all three flags. Turning it back on
     * therefore shows the rows unchecked.
     */
    private void refreshCloudSwitch(){
        if(isGnet){
            moreJoinConfLy.setVisibility(View.VISIBLE);
            refreshSelectionItem();
        }else{
            isLync = false;
            isBox = false;
            isHardwareVideo = false;
            moreJoinConfLy.setVisibility(View.GONE);
        }
    }

    /**
     * Leaving by the back button or the system back key always returns RESULT_OK with the four
     * flags. The show extras are not sent back.
     */
    @Override
    public void onBackPressed() {
        Intent i  = new Intent();
        i.putExtra("extra_gnet_check_status", isGnet);
        i.putExtra("extra_is_allow_hardware_video",isHardwareVideo);
        i.putExtra("extra_is_allow_box", isBox);
        i.putExtra("extra_is_allow_lync", isLync);
        setResult(RESULT_OK, i);
        finish();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id =buttonView.getId();
        switch (id){
            case R.id.conf_gnet_cb:
                isGnet = isChecked;
                refreshCloudSwitch();
                return;
            case R.id.add_conf_gnet_allow_hardware_switch:
                isHardwareVideo = isChecked;
                return;
            case R.id.add_conf_is_allow_box_switch:
                isBox = isChecked;
                return;
            case R.id.add_conf_gnet_allow_lync_switch:
                isLync = isChecked;
                return;
        }



    }
}
