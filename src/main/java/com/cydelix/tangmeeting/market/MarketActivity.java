/*
 * Opens a marketing web page in a WebView. The page address is built from the MarketInfo stored in
 * MarketService, plus device, language and network details as query parameters. initView builds
 * the URL and loads it. It exposes this activity to page scripts as "nativeObj" so the page can
 * call onClose. Further navigation stays inside the WebView, except tel: links, which open the
 * dialer. Each setup calls MarketService.updateInfo, which records the show time and the show
 * count that needShowMarketInfo checks. Back closes the screen instead of moving through page
 * history.
 */
package com.cydelix.tangmeeting.market;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.util.AndroidBug5497Workaround;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;
import com.cydelix.tangmeeting.util.NetworkUtil;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class MarketActivity extends BaseToolbarActivity {
    private static final String TAG = "Market";

    private AppBar appBar;
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_layout_market;
    }

    @Override
    protected void initViews() {
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(this);
    }

    private void initView() {
        appBar = (AppBar) findViewById(R.id.gnet_market_toolbar);
        webView = (WebView) findViewById(R.id.gnet_market_webview);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });

        // MarketInfo has to be set through MarketService.setMarketInfo before this screen opens,
        // since its getters are called on it directly.
        MarketInfo marketInfo = MarketService.getInstance().getMarketInfo();

        StringBuffer url = new StringBuffer();
        // Network code sent to the page: 1 for Wi-Fi, 2 for any other connection, 0 when offline.
        int networkType = 0;
        if(NetworkUtil.isWifi(this)) {
            networkType = 1;
        } else if(NetworkUtil.isConnected(this)) {
            networkType = 2;
        } else {
            networkType = 0;
        }

        String strUrl = marketInfo.getMarketUrl();
        url.append(strUrl);
        if(!strUrl.contains("?"))
            url.append("?");
        // Only name and title below are URL-encoded; every other value is appended exactly as
        // returned.
        url.append("mobile=").append(marketInfo.getMobile());
        url.append("&email=").append(marketInfo.getEmail());
        url.append("&company=").append(marketInfo.getCompany());
        url.append("&billingCode=").append(marketInfo.getBillingCode());
        url.append("&eventfrom=meeting");
        url.append("&lang=").append(LanguageSettingUtil.getInstance(TangSdkApp.getAppContext()).getLanguageString());
        url.append("&appId=").append(marketInfo.getAppId());
        url.append("&conferenceId=").append(marketInfo.getConferenceId());
        url.append("&user_id=").append(marketInfo.getUserId());
        url.append("&clientType=Android");
        url.append("&version=").append(SystemUtils.getAppVersion());
        url.append("&networkType=").append(networkType);
        url.append("&ctfrom=app");
        try {
            // URLEncoder uses form encoding, where a space becomes "+". Replacing "+" with "%20"
            // gives the percent form used in a URL query, e.g. "A B" becomes "A%20B".
            url.append("&name=").append(URLEncoder.encode(marketInfo.getName(), "UTF-8").replaceAll("\\+","%20"));
            url.append("&title=").append(URLEncoder.encode(marketInfo.getTitle(),"UTF-8").replaceAll("\\+","%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // When encoding fails, both parameters are still sent, but empty.
            url.append("&title=");
            url.append("&name=");
            LogUtil.e(TAG, e.getMessage());
        }

        String urlString = url.toString();
        // Logs a decoded copy for readability; the URL actually loaded stays encoded.
        LogUtil.i(TAG, "url:" + URLDecoder.decode(urlString));

        webView.loadUrl(urlString);
        // Page scripts can call nativeObj.onClose() to close this screen.
        webView.addJavascriptInterface(this, "nativeObj");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")){
                    // ACTION_DIAL opens the dialer with the number filled in, without placing the
                    // call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                // Every other URL loads in the same WebView, so links never leave the app.
                view.loadUrl(url);
                return true;
            }
        });

        // Counts this display toward the limits checked by needShowMarketInfo.
        MarketService.getInstance().updateInfo();
    }

    @JavascriptInterface
    public void onClose() {
        LogUtil.i(TAG, "web page close");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of stepping back through the WebView's page history.
        finish();
    }
}
