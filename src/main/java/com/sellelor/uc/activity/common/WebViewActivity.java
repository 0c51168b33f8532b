/*
 * Shows one web page in a WebView, under a title bar with a back button. The launching intent
 * supplies the title, the page address and a cache flag. findViews does all of the setup and then
 * loads the page, so the activity closes at once when no address is passed.
 */
package com.sellelor.uc.activity.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private String url;
	private WebView webview;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        findViews();
    }

    private void findViews() {
    	View backBtn = findViewById(R.id.common_back_btn);
    	backBtn.setVisibility(View.VISIBLE);
    	
    	TextView titleTv = (TextView) findViewById(R.id.common_title_tv);
    	// When the title extra is missing, setText receives null, and the TextView shows empty
    	// text.
    	String title = getIntent().getStringExtra("extra_title");
    	titleTv.setText(title);
    	
        backBtn.setOnClickListener(this);
        webview=(WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setBuiltInZoomControls(true);
        // JavaScript and DOM storage are turned on so that script-driven pages work. The cache
        // mode set just above is set again below from the intent flag.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSaveFormData(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        
        // 去除自动创建的 searchboxjavabridge_ 接口
        webview.removeJavascriptInterface("searchBoxJavaBridge_");
        // 设置启用缓存
        webview.getSettings().setAppCacheEnabled(true);
        
        webview.setWebChromeClient(new WebChromeClient());
        url = getIntent().getStringExtra("extra_data");
        
        // The flag defaults to true when the extra is absent, so cached content is preferred. A
        // caller that passes false makes every load skip the cache.
        boolean enableWebviewCache = getIntent().getBooleanExtra("extra_enable_webview_cache", true);
        if(enableWebviewCache){
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // 设置启用缓存
            webview.getSettings().setAppCacheEnabled(true);
        }else{
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // A null or empty address closes the screen instead of loading a blank page.
        if(!TextUtils.isEmpty(url))
			webview.loadUrl(url);
        else
            finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
