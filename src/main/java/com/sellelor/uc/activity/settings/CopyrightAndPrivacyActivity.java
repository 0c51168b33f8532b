package com.sellelor.uc.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;

public class CopyrightAndPrivacyActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CopyrightAndPrivacyActivity";
	private TextView titleTV;
	private ImageView backBtn;
	private WebView privacyWV;
	private TextView versionTV;
	private ProgressBar pBar; // 加载web页面时显示的进度条

	@Override
	protected void onActivityPostCreate(Activity activity) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processExtra();
	}
	
	private void initVersionView() {
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		versionTV = (TextView) findViewById(R.id.version);
		titleTV.setText(R.string.setting_base_about_cydelix_version_copyright);
		String version = getString(R.string.app_version);
		String copyrightDesc = String.format(getString(R.string.uc_copyright_desc), version);
		versionTV.setText(copyrightDesc);
	}
	

	private void initPrivacyView() {
		titleTV = (TextView) findViewById(R.id.common_title_tv);
		backBtn = (ImageView) findViewById(R.id.common_back_btn);
		privacyWV = (WebView) findViewById(R.id.show);
		pBar = (ProgressBar) findViewById(R.id.load_pbar);
		titleTV.setText(R.string.setting_base_about_cydelix_version_agreement);
		privacyWV.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey)); // 设置背景色
		// 显示网页监听
		privacyWV.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each clicked link in this same WebView and returning true keeps
				// navigation inside the screen rather than handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 显示进度
		privacyWV.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress runs from 0 to 100. The bar is hidden once 100 is reported, and nothing
				// shows it again on later page loads.
				pBar.setProgress(newProgress); 
				if(newProgress == 100){  
					pBar.setVisibility(View.GONE);
				}
			}
		});
		// The page is read from the app's assets folder, so no network access is needed.
		privacyWV.loadUrl("file:///android_asset/gnet.htm");
	}

	/**
	 * This must run after initVersionView or initPrivacyView, because backBtn is assigned only
	 * there; called earlier, it would throw NullPointerException.
	 */
	private void initListener() {
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void processExtra() {
		Intent data = getIntent();
		// The key includes the trailing colon, so callers must use exactly this string. A missing
		// extra gives 0, which falls to the default branch.
		int descriptionCode = data.getIntExtra("DESCRIPTION:", 0);
		LogUtil.d(TAG, "processExtra -> extra code = %d", descriptionCode);
		switch (descriptionCode) {
		case 1:		// 处理版本号和版权信息
			setContentView(R.layout.setting_about_gnet_copyright);
			initVersionView();
			initListener();
			break;
		case 2:		// 处理用户隐私协议
			setContentView(R.layout.setting_about_gnet_agreement);
			initPrivacyView();
			initListener();
			break;
		// No layout is inflated in this branch, so the window stays empty and has no back button.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			onBackPressed();
		}
	}

}
