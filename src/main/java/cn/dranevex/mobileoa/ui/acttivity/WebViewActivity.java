/*
 * Shows a web page whose URL, title-bar origin and title come from the intent extras "webViewUrl",
 * "origin" and "title". onCreate calls initView, loadDataAndShowUi and registerListener in that
 * order. The views are found first, then the WebView settings are applied and the extras are read
 * into mUrl, and last the client is installed and mUrl is loaded. The client intercepts two fixed
 * command URLs: one closes the page, and the other closes it and posts a LogoutEvent on the
 * default EventBus. Every other URL is loaded in the same view.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.event.LogoutEvent;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.TabBarView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity {
    private static final String TAG = "WebViewActivity";
    // 本地标题栏
    private TabBarView mTbvBar;
    // 界面加载进度条
    private ProgressBar mPbProgress;
    // WebView
    private WebView mWebView;
    private String mUrl;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK holds the API level as a string, and level 11 is the first that
            // has FLAG_HARDWARE_ACCELERATED. A parse failure is swallowed, so the window then runs
            // without the flag.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                getWindow().setFlags(
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            /* do nothing */
        }
        // The layout must be inflated before initView, or its findViewById calls would return
        // null. The next three calls also depend on their order, because loadDataAndShowUi sets
        // mUrl, which registerListener then loads.
        setContentView(R.layout.activity_webview_layout);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
        // init view
        mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_webview_bar);
        mPbProgress = (ProgressBar) findViewById(R.id.pb_activity_webview_progress);
        mWebView = (WebView) findViewById(R.id.wb_activity_webview_view);
    }

    @Override
    public void loadDataAndShowUi() {
        // init settings of webview
        initWebViewSettings();

        // Assumes the launching intent carries an extras bundle. An absent key gives null, which
        // the title-bar setup below turns into an empty string.
        String origin = this.getIntent().getExtras().getString("origin");
        String title = this.getIntent().getExtras().getString("title");
        mUrl = this.getIntent().getExtras().getString("webViewUrl");

        // init tabbar view
        mTbvBar.setOrigin(TextUtils.isEmpty(origin) ? "" : origin);
        mTbvBar.setTitle(TextUtils.isEmpty(title) ? "" : title);

        // init progressBar
        // set max value in ProgressBar
        mPbProgress.setMax(100);
        mPbProgress.setProgressDrawable(getResources().getDrawable(R.drawable.color_progressbar));
    }

    /**
     * Runs before any page loads and enables scripts, DOM storage, file access, zoom, wide
     * viewport, multiple windows and geolocation. The last call, LOAD_NO_CACHE, makes pages come
     * from the network instead of the cache, even though the app cache is enabled with no size
     * cap.
     */
    private void initWebViewSettings() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void registerListener() {
        // The client is installed before the first load, so links followed from the first page
        // already pass through its command checks.
        mWebView.setWebViewClient(_client);
        mWebView.loadUrl(mUrl);
    }

    private WebViewClient _client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Command URLs are matched by exact string equality. A variant with extra parameters
            // or different letter case falls through to the ordinary load below.
            if ("https://command/?type=close".equals(url)) {
                finish();
                return true;
            } else if ("https://command/?type=invalidtoken".equals(url)) {
                // finish only schedules the activity's destruction, so the logout event is still
                // posted after it.
                finish();
                EventBus.getDefault().post(new LogoutEvent());
                return true;
            } else {
                // Loading here and returning true keeps every other link inside this WebView
                // instead of handing it to the system.
                view.loadUrl(url);
            }
            return true;
        }
    };

}
