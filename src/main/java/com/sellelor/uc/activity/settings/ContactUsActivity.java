/*
 * Shows a contact screen with a back button, a phone row and an email row; tapping a row builds a
 * dial intent or an email intent from string resources. The startActivity override runs first for
 * every launch. For intents whose text contains "mailto", "tel" or "http", it asks the package
 * manager for a handler and shows a prompt instead of launching when none is found. The context
 * field is set in onCreate and cleared in onDestroy.
 */
package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;

import java.util.List;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "ContactUsActivity";
	Context context;
	TextView titleTV;
	ImageView backBtn;
	RelativeLayout phoneLayout;
	RelativeLayout emailLayout;

	@Override
	protected void onActivityPostCreate(Activity activity) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_contact_us);
		context = this;
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		titleTV.setText(R.string.setting_base_contact_us);
		phoneLayout = (RelativeLayout) findViewById(R.id.service_phone);
		emailLayout = (RelativeLayout) findViewById(R.id.service_email);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	/**
	 * The match is a substring test on the whole intent.toString(), not only on the data scheme.
	 * Intents whose text contains none of the three words go straight to the platform.
	 */
	@Override
	public void startActivity(Intent intent) {
		// 没有可处理该 intent 的应用时提示用户，而不是直接启动
		if(intent.toString().indexOf("mailto")!=-1 || intent.toString().indexOf("tel")!=-1 || intent.toString().indexOf("http")!=-1) {
			List<ResolveInfo> acts = getPackageManager().queryIntentActivities(intent, 0);
			// An empty list means no installed app resolves the intent. Returning here skips
			// super.startActivity, which would otherwise throw ActivityNotFoundException.
			if(acts == null || acts.size() == 0) {
				LogUtil.w(TAG, "can't found activity for this intent->%s", intent.toString());
				// The prompt reads the context field, so this path relies on onDestroy not having
				// run yet.
				PromptUtil.showProgressResult(context, getString(R.string.setting_no_email_client_found), -1, null);
				return;
			}
		}
		super.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
			break;
		case R.id.service_phone:
			// ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
			// permission.
			Uri telUrl = Uri.parse("tel:" + getString(R.string.setting_base_contact_us_phone_detail));
			Intent telIntent = new Intent(Intent.ACTION_DIAL,telUrl);
			startActivity(telIntent);
			break;
		case R.id.service_email:
			Uri emailUrl = Uri.parse("mailto:" + getString(R.string.setting_base_contact_us_email));
			// ACTION_SENDTO with a mailto: URI restricts matching to apps that handle email
			// addresses.
			Intent emailIntentNew = new Intent(Intent.ACTION_SENDTO, emailUrl);
			startActivity(emailIntentNew);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		context=null;
		super.onDestroy();
	}

}
