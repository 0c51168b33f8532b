/*
 * Shows instructions for joining a conference from a hardware video device, filling a guide text
 * with the participant password from the intent and the first hardware IP from the logged-in
 * user's config. The title-bar back button returns through onBackPressed.
 */
package com.sellelor.uc.activity.conf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.biz.settings.UserInfo;

/**
 * 会议硬呼视频指导页面
 */
public class ConfHardwareVideoGuideActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "ConfHardwareVideoGuideActivity";
	private ImageView backBtn;
	private TextView titleTv;
	private TextView guideText2;
	private String participantPw;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conf_hardware_init_layout);
		
		initView();
		initData();
	}
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		titleTv = (TextView) findViewById(R.id.common_title_tv);
		guideText2 = (TextView) findViewById(R.id.uc_conf_guide_txt2);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		titleTv.setText(getString(R.string.conf_hardware_video_label));
	}

	private void initData() {
		if (getIntent() != null) {
			// participantPw stays null when there is no intent or no such extra.
			participantPw = getIntent().getStringExtra("extra_hardware_box_pass");
		}
		
		//获取会议盒子ip
		String joinHostID = "";
		UserInfo userInfo = MyApplication.getInstance().getLoginUser();
		// joinHostID stays empty unless the user, its config and a non-empty hardware IP list are
		// all present.
		if (null != userInfo && null != userInfo.config && userInfo.config.hardwareIPList.size() > 0) {
			//the first is the top1
			joinHostID = userInfo.config.hardwareIPList.get(0);
		}
		
		// The password is the first format argument and the IP is the second, so the string
		// resource must take them in that order.
		String text = String.format(getString(R.string.conf_input_hardware_password_and_ip), participantPw, joinHostID);
		guideText2.setText(text);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is handled; other clicks do nothing.
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
}
