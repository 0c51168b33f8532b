/*
 * Hosts a WebView screen with a JavaScript bridge. It either loads an app page address built from
 * the login session or shows plain text as HTML, and it sends native results back to page scripts.
 * onCreate reads the launch extras, builds the views and WebView settings, installs the bridge
 * handler and BeeJSApi, wires the listeners, then starts the load. Page scripts control the back
 * mode and the '...' menu through the public do* methods, and every page start resets that state.
 * Results from pickers, the camera, scanning, recording and file choosers come back through
 * onActivityResult, which looks up the waiting CallBackHolder by name in beeJSApi and answers it
 * as JSON. BBS app ids and positive group ids change which bars, buttons and receivers are active.
 */
package com.sellelor.uc.activity.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.appcenter.AppInfoCommentBar;
import com.sellelor.uc.activity.appcenter.BBSUploadAttach;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileTransferUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.widget.ShareWindow;
import com.sellelor.uc.base.widget.ShareWindow.MenuItemType;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.jsbridge.BeeBridgeHandler;
import com.sellelor.uc.jsbridge.BridgeWebView;
import com.sellelor.uc.jsbridge.CallBackFunction;
import com.sellelor.uc.thrift.APITextDetailType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页视图/应用详情
 */
public class WebViewUi extends BaseActivity implements View.OnClickListener, BBSTaskHelper.OnRefreshWebViewListener
{
    /**
     * Prefix handed to BeeJSApi for ordinary apps; initHandler uses BBS_PREFIX instead when appId
     * is a BBS app id.
     */
    public static final String API_PREFIX = "bee";
    public static final String BBS_PREFIX = "bbs";
    /**
     * Request code checked in onActivityResult; a result for it rebuilds the comment bar through
     * initCmtBar.
     */
    public static final int COMMENT = 1;
    private static final String TAG = "WebViewUi";
    /**
     * Prepended to the base64 thumbnail text so each thumbnail reaches the page as a complete JPEG
     * data URI.
     */
    private static String BASE64_JPEG_PREFIX = "data:image/jpeg;base64,";

    private BridgeWebView contentWV;
    private TextView titleTV;
    private TextView contentTV;
    private Button backBtn;
    private View menuBtn;
    private View closeBtn;
    private View chatBtn;
    private ProgressBar pBar;
    private View errorLay; // 错误界面
    private View titleLay;
    private AppInfoCommentBar cmtBar;
    private FrameLayout mainLayout;

    private String appName;
    private int appId;
    /**
     * Compared with APITextDetailType.URLType: a match loads detailContent as a page address, and
     * any other value renders it as text.
     */
    private byte detailType;
    private String detailContent;
    /**
     * Read as a byte extra that is -1 when absent. initData maps 0 to startFrom true and 1 to
     * startFrom false, and any other value keeps the extra_start_from flag.
     */
    private int detailAuth;
    private String defaultTitle;
    private boolean isPreview;
    private boolean startFrom;
    private String category;
    private BroadcastReceiver uploadReceiver;

    /**
     * Maps the item names page scripts use to menu types. REFRESH has no name here, so neither the
     * name-based calls nor the show-all and hide-all calls ever change it.
     */
    public Map<String, MenuItemType> menuItems = new HashMap<String, ShareWindow.MenuItemType>();
    private Context mContext;
    /**
     * The address first loaded, or the raw HTML for text content; the menu button falls back to it
     * when the WebView reports no current URL.
     */
    private String originalUrl = null;

    // file choose
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file-chooser answers: mUploadMessage belongs to openFileChooser and request code
     * 105, this one to onShowFileChooser and request code 106. Each is answered (null on cancel)
     * and then cleared.
     */
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    private int group_id;

    private GisUtil gis;

    /**
     * Created in initHandler before any page loads, because onPageStarted and onActivityResult
     * call into it directly.
     */
    private BeeJSApi beeJSApi = null;

    // 返回控制模式
    private String goBackModel = "default";

    /**
     * Set by showErrorLay and cleared by resetLay when the next page starts loading.
     */
    private boolean isErrorPage = false; // 是否为错误界面

    private String errorLoadUrl = null; // 错误url

    /**
     * Passed through to Constants.getAppPageUrl; it defaults to true when the extra is missing.
     */
    private boolean isAuth = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_app_info_view);
        mContext = this;
        // processExtra must run first because initView, initHandler and initListener branch on
        // appId and category. initHandler must run before initData starts the load, because
        // onPageStarted needs beeJSApi.
        processExtra();
        initView();
        initHandler();
        initListener();
        initData();
        registerReceiver();
    }

    public BridgeWebView getBridgeWebView()
    {
        return contentWV;
    }

    private void initData()
    {
        // Builds menuItemList before anything loads, so resetJsControl, run from onPageStarted,
        // has a list to walk.
        buildMenuItems();

        UserInfo loginer = MyApplication.getInstance().getLoginUser();
        // 预先已有应用名称，则先设置默认标题
        if (appName != null)
            titleTV.setText(appName);
        else if (!TextUtils.isEmpty(defaultTitle))
            titleTV.setText(defaultTitle);

        // With no content nothing is loaded and gis stays null, which onDestroy checks before
        // stopping it.
        if (TextUtils.isEmpty(detailContent))
        {
            LogUtil.e(TAG, "processExtra->detail content is null");
            pBar.setVisibility(View.GONE);
            return;
        }

        if (detailType == APITextDetailType.URLType.getValue())
        {
            if (detailAuth == 0)
            {
                startFrom = true;
            }
            else if (detailAuth == 1)
            {
                startFrom = false;
            }
            // Clearing defaultTitle lets onReceivedTitle show appName or the page's own title for
            // URL content.
            defaultTitle = null;
            String displayUrl = Constants.getAppPageUrl(detailContent, loginer.userAccount, loginer.loginSessionID, startFrom, group_id, isAuth);
            LogUtil.i(TAG, "processExtra->app url:%s", displayUrl);

            contentWV.loadUrl(displayUrl);
            // Kept as the menu's fallback address when getUrl returns null.
            originalUrl = displayUrl;
        }
        else
        {
            // The raw text also goes into contentTV, while the WebView gets an HTML copy with line
            // breaks turned into <br>. The menu is hidden because there is no page address to
            // share.
            contentTV.setText(detailContent);
            // 将换行符替换为<br>
            detailContent = replaceLineCharacter(detailContent);
            contentWV.loadDataWithBaseURL(null, detailContent, "text/html", "utf-8", null);
            originalUrl = detailContent;
            menuBtn.setVisibility(View.GONE);
        }

        // Location tracking starts only when there is content; geneImageJsonObj reads it for photo
        // addresses, and onDestroy stops it.
        gis = new GisUtil(this);
        gis.start();

        initChatBtn();
        initCmtBar();
    }

    private void initActionBar()
    {
        // Only BBS apps change the bars. This runs inside initView, after processExtra and before
        // initData, so the appName set for category 'bbs' is the title that initData shows.
        if (!BBSUtil.isBBSAPPID(appId))
        {
            return;
        }

        if ("bbs".equalsIgnoreCase(category))
        {
            appName = getString(R.string.uc_bbs_notice_detail);
        }
        else if ("form".equalsIgnoreCase(category))
        {
            // Category 'form' keeps the normal top bar and title.
            ;
        }
        else
        {
            // Any other BBS category swaps the top bar for the action bar, which has a back arrow,
            // an invisible option button and a fixed task-detail title.
            findViewById(R.id.common_top_bar).setVisibility(View.GONE);
            View actionBarView = findViewById(R.id.common_action_bar);
            actionBarView.setVisibility(View.VISIBLE);

            ImageView back = (ImageView)actionBarView.findViewById(R.id.common_back_btn);
            actionBarView.findViewById(R.id.common_option_btn).setVisibility(View.INVISIBLE);
            TextView title = (TextView)findViewById(R.id.common_title_tv);

            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
            title.setText(R.string.uc_bbs_task_detail);
        }
    }

    private void initCmtBar()
    {
        // The bar shows only for BBS apps or group pages (group_id above 0), and only when
        // AppInfoCommentBar accepts detailContent together with the group id.
        if (!BBSUtil.isBBSAPPID(appId) && group_id <= 0)
        {
            cmtBar.setVisibility(View.GONE);
        }
        else
        {
            if (cmtBar.initData(detailContent, group_id))
            {
                cmtBar.setVisibility(View.VISIBLE);
            }
            else
            {
                LogUtil.e(TAG, "initCmtBar->invalid detailContent: %s", detailContent);
                cmtBar.setVisibility(View.GONE);
            }
        }
    }

    private void initView()
    {
        titleTV = (TextView)findViewById(R.id.title_tv);
        backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setVisibility(View.VISIBLE);
        pBar = (ProgressBar)findViewById(R.id.load_pbar);

        contentWV = (BridgeWebView)findViewById(R.id.show_webview);
        CookieManager.getInstance();

        contentTV = (TextView)findViewById(R.id.show_textview);
        contentWV.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.VISIBLE);
        errorLay = findViewById(R.id.error_lay);
        errorLay.setVisibility(View.GONE);

        menuBtn = findViewById(R.id.menu_btn);
        closeBtn = findViewById(R.id.common_close_btn);

        chatBtn = findViewById(R.id.chat_btn);
        chatBtn.setVisibility(View.GONE);
        titleLay = findViewById(R.id.show_setting_area);

        mainLayout = (FrameLayout)findViewById(R.id.mainview);
        cmtBar = (AppInfoCommentBar)findViewById(R.id.uc_appinfo_comment_bar);
        // initWebView needs contentWV and the views above looked up first; initActionBar needs
        // appId and category from processExtra.
        initWebView();

        initActionBar();
    }

    private void initListener()
    {
        backBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);
        // Only BBS pages listen for refresh requests; onDestroy unregisters under the same check.
        if (BBSUtil.isBBSAPPID(appId))
        {
            BBSTaskHelper.getInstance().registerRefreshListener(this);
        }
    }

    private void registerReceiver()
    {
        if (BBSUtil.isBBSAPPID(appId))
        {
            uploadReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Each upload broadcast carries one BBSUploadAttach, whose subtask id, percent
                    // and result code are forwarded to BBSTaskHelper; a broadcast without one is
                    // ignored.
                    BBSUploadAttach attach = (BBSUploadAttach)intent.getSerializableExtra("extra_bbs_upload_attach");
                    if (attach == null)
                    {
                        return;
                    }
                    BBSTaskHelper.getInstance().updateProgress(attach.subTaskId, attach.percent, attach.resultCode);
                }
            };
            BroadcastUtil.registerReceiver(uploadReceiver, "action_bbs_upload");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        contentWV.getSettings().setJavaScriptEnabled(true);
        contentWV.setInitialScale(2);
        contentWV.getSettings().setBuiltInZoomControls(true);
        contentWV.getSettings().setSupportZoom(true);
        contentWV.getSettings().setSavePassword(true);
        contentWV.getSettings().setSaveFormData(true);
        contentWV.getSettings().setUseWideViewPort(true);

        // 隐藏缩放控制控件
        contentWV.getSettings().setDisplayZoomControls(false);
        // 使页面缩放以适合 WebView 的宽度
        contentWV.getSettings().setLoadWithOverviewMode(true);

        // 开启DOM存储；5.0及以上以兼容模式加载混合内容
        contentWV.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21)
        {
            contentWV.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 移除系统自带的js接口
        contentWV.removeJavascriptInterface("searchBoxJavaBridge_");
        // Creates the cookie sync manager and turns cookie acceptance on when it is off.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        if (!cookieManager.acceptCookie())
        {
            cookieManager.setAcceptCookie(true);
        }

        // 设置静态接口回调
        contentWV.setPageLoadListener(new BridgeWebView.PageLoadListener()
        {

            // Any load error hides the WebView behind errorLay and records the failing URL; the
            // next onPageStarted undoes this.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // 加载错误界面
                showErrorLay(failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String loadUrl, Bitmap favicon)
            {
                String vUrl = loadUrl;
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(vUrl);

                // The error view is left at the start of the next load, so a retried or new page
                // becomes visible again.
                if (isErrorPage)
                {
                    resetLay();
                }

                // 重置js控制状态及API权限
                resetJsControl();
                // Runs on every page start, so a back mode, menu state or API permission set by
                // one page does not carry into the next.
                beeJSApi.resetPermission();

                // BBS应用或群组详情页隐藏右上角菜单按钮
                if (BBSUtil.isBBSAPPID(appId) || group_id > 0)
                {
                    menuBtn.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // 是否展示关闭按钮
                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams)titleLay.getLayoutParams();
                // With history, the close button shows next to back. On the first page it is
                // hidden for BBS and group pages and shown otherwise.
                if (contentWV.canGoBack())
                {
                    closeBtn.setVisibility(View.VISIBLE);

                }
                else
                {
                    if (BBSUtil.isBBSAPPID(appId) || group_id > 0)
                    {
                        closeBtn.setVisibility(View.GONE);
                    }
                    else
                    {
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                }
                // Re-applying the title area's own params requests a new layout after the close
                // button's visibility may have changed.
                titleLay.setLayoutParams(leftParams);
                // BBS notice pages keep the title set from initActionBar, and onReceivedTitle
                // skips them too.
                if (BBSUtil.isBBSAPPID(appId) && "bbs".equals(category))
                {
                    return;
                }

                // A blank page gets an empty title.
                if ("about:blank".equals(url))
                {
                    titleTV.setText("");
                }
                else
                {
                    titleTV.setText(view.getTitle());
                }
            }
        });

        // 返回键优先在网页内回退
        contentWV.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Back is consumed on key down only while the WebView has history: doGoback may
                // handle it by mode, and otherwise the WebView steps back once. Without history it
                // returns false, so the activity's own back handling runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && contentWV.canGoBack())
                    {
                        if (!doGoback())
                            contentWV.goBack();
                        return true;
                    }

                }
                return false;
            }
        });

        contentWV.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // Downloads are not saved here. The URL is handed to any app that can view it, and
                // when none exists the event is only logged.
                Uri downUri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    LogUtil.e(TAG, "onDownloadStart no activity: " + e);
                }
            }
        });

        contentWV.setWebChromeClient(new BridgeWebChromeClient());
    }

    /** 刷新详情 */
    @Override
    public void onRefresh()
    {
        // Listener callback registered with BBSTaskHelper in initListener; it reloads the current
        // page.
        contentWV.reload();
    }

    public WebView getWebView()
    {
        return contentWV;
    }

    private void initHandler()
    {
        // Bridge calls with no specific handler get a fail callback with 'not support method'.
        contentWV.setDefaultHandler(new BeeBridgeHandler()
        {

            @Override
            public void beeHandler(String data, CallBackFunction function, CallBackFunction success, CallBackFunction fail, CallBackFunction cancel, CallBackFunction complete)
            {
                fail.onCallBack("not support method");
            }
        });

        // The prefix choice is fixed for the activity's life, since appId comes only from the
        // launch intent.
        if (BBSUtil.isBBSAPPID(appId))
            beeJSApi = new BeeJSApi(this, BBS_PREFIX);
        else
            beeJSApi = new BeeJSApi(this, API_PREFIX);
    }

    private void processExtra()
    {
        // Absent extras default to false, null, 0 or -1, except isAuth, which defaults to true.
        startFrom = getIntent().getBooleanExtra("extra_start_from", false);
        appName = getIntent().getStringExtra("extra_app_name");
        appId = getIntent().getIntExtra("extra_app_id", 0);
        detailType = getIntent().getByteExtra("extra_detail_type", (byte)0);
        detailContent = getIntent().getStringExtra("extra_detail_content");
        detailAuth = getIntent().getByteExtra("extra_detail_auth", (byte)-1);
        defaultTitle = getIntent().getStringExtra("extra_detail_title");
        category = getIntent().getStringExtra("extra_category");
        group_id = getIntent().getIntExtra("group_id", 0);
        isPreview = getIntent().getBooleanExtra("extra_bbs_is_preview", false);
        isAuth = getIntent().getBooleanExtra("extra_is_auth", true);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When returning from a chooser, onActivityResult is delivered before onResume, and codes
        // 105 and 106 clear these fields there. Any callback still set when the activity resumes
        // is answered with null, so the page is not left waiting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            if (mUploadMessageAboveL != null)
            {
                mUploadMessageAboveL.onReceiveValue(null);
            }
        }
        else
        {
            if (mUploadMessage != null)
            {
                mUploadMessage.onReceiveValue(null);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // BBS pages drop their refresh listener, upload receiver and the BeeJSApi reference held
        // by BBSTaskHelper, matching what initListener and registerReceiver set up.
        if (BBSUtil.isBBSAPPID(appId))
        {
            BBSTaskHelper.getInstance().unRegisterRefreshListener();
            BroadcastUtil.unregisterReceiver(uploadReceiver);
            BBSTaskHelper.getInstance().setJsApi(null);
        }

        // 内容为空时未创建定位对象
        if (gis != null)
        {
            gis.stop();
        }
        // The WebView is detached from its parent and emptied of child views before it is
        // destroyed.
        mainLayout.removeView(contentWV);
        contentWV.removeAllViews();
        contentWV.destroy();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.back_btn)
        {
            // doGoback handles the 'mainpage' and 'event' modes; otherwise back steps through page
            // history and finishes the activity only from the first page.
            if (!doGoback())
            {
                if (contentWV.canGoBack())
                {
                    contentWV.goBack();
                }
                else
                    finish();
            }
        }
        else if (id == R.id.menu_btn)
        {
            // The live URL is preferred, with originalUrl as the fallback; with neither, the menu
            // does not open.
            String loadUrl = contentWV.getUrl();
            if (loadUrl == null)
            {
                loadUrl = originalUrl;
            }
            if (loadUrl != null)
            {
                // menuItemList carries the enable flags set by the do*OptionMenu* methods, so
                // ShareWindow reflects what the page chose.
                ShareWindow popShareWindow = new ShareWindow(WebViewUi.this, menuBtn, DeviceUtil.getStatusBarHeight(WebViewUi.this), loadUrl, menuItemList);
                popShareWindow.showPopupWindow(false);
            }

        }
        else if (id == R.id.chat_btn)
        {
            // Opens a chat with this app; the button is visible only when initChatBtn found
            // messaging enabled.
            ChatSessionHelper.startAppChat(mContext, appId, appName, 0, 0);
        }
        else if (id == R.id.common_close_btn)
        {
            finish();
        }
    }

    /**
     * Turns each line break into <br>. CRLF and LFCR are tried before a lone CR or LF, so
     * 'a\r\nb\nc' becomes 'a<br>b<br>c' and not two tags for the first break. Text with no breaks
     * is returned unchanged.
     */
    private String replaceLineCharacter(String content)
    {
        String br = "<br>";
        Pattern p_line = Pattern.compile("(\r\n|\n\r|\r|\n)");
        Matcher m_line = p_line.matcher(content);
        if (m_line.find())
            content = m_line.replaceAll(br);

        return content;
    }

    @TargetApi(21)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri uriResult = null;
        switch (requestCode)
        {
            case COMMENT:
                initCmtBar();
                break;
            case 100: // 选择图片
            {
                // bbs chooseImage (album) also returns here, stored as "chooseImage2"
                String holderKey = "chooseImage";
                // The plain 'chooseImage' holder is tried first, then 'chooseImage2'. The key
                // found decides the reply shape below and which holder is removed; with neither,
                // the result is dropped.
                BeeJSApi.CallBackHolder holder = beeJSApi.getCallBackHolder(holderKey);
                if (holder == null)
                {
                    holderKey = "chooseImage2";
                    holder = beeJSApi.getCallBackHolder(holderKey);
                }
                if (holder == null)
                {
                    break;
                }

                if (resultCode == RESULT_OK)
                {
                    // The picker returns file paths in the 'picture_picken_data' extra; a missing
                    // or empty list is treated as cancel.
                    String[] paths = (data == null) ? null : data.getStringArrayExtra("picture_picken_data");
                    if (paths == null || paths.length == 0)
                    {
                        holder.cancel.onCallBack("");
                        beeJSApi.removeCallBackHolder(holderKey);
                        break;
                    }
                    String[] thumbnails = new String[paths.length];
                    // Thumbnails are built only when the page asked for them; otherwise the array
                    // holds nulls, which neither reply format emits.
                    if (beeJSApi.bUploadThumb)
                    {
                        for (int i = 0; i < paths.length; i++)
                            thumbnails[i] = BASE64_JPEG_PREFIX + ImageUtil.convertThumbToBase64Data(ImageUtil.generateImgThumb(paths[i]));
                    }

                    // 'chooseImage2' gets per-image objects under 'data' with reqCode 0, so no
                    // shoot time or address is added. The plain key gets parallel localPaths and
                    // thumbnails arrays.
                    if ("chooseImage2".equals(holderKey))
                        geneImageJsonObj(paths, thumbnails, 0, holder, 0);
                    else
                        geneImageJsonObj(paths, thumbnails, holder);
                }
                else
                {
                    holder.cancel.onCallBack("");
                }

                beeJSApi.removeCallBackHolder(holderKey);
                break;
            }

            case 2: // 拍照
                // Camera results always answer the 'chooseImage2' holder. This holder variable is
                // declared in an unbraced case body, so its scope runs through the later cases,
                // which reuse it.
                BeeJSApi.CallBackHolder holder = beeJSApi.getCallBackHolder("chooseImage2");
                if (holder == null)
                {
                    break;
                }

                if (resultCode == RESULT_OK)
                {
                    // The photo path was stored in beeJSApi when the camera started; the file is
                    // decoded and rewritten in place at that same path.
                    String path = beeJSApi.shootImagePath;

                    LogUtil.i(TAG, "camera shoot image path: " + path);
                    File md5File = new File(path);
                    LogUtil.d(TAG, "old file size: " + md5File.length() / 1024 + "K");
                    // 按屏幕大小压缩拍摄的图片
                    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                    // Screen pixel count, e.g. 1080 by 1920 gives 2,073,600, passed to
                    // ImageUtil.getBitmapOptions to pick the decode options for the photo.
                    int screenSize = wm.getDefaultDisplay().getWidth() * wm.getDefaultDisplay().getHeight();
                    Bitmap calcBitmap = BitmapFactory.decodeFile(path, ImageUtil.getBitmapOptions(path, screenSize));
                    ImageUtil.saveImgFile(calcBitmap, path);

                    File newFile = new File(path);
                    LogUtil.d(TAG, "new file size: " + newFile.length() / 1024 + "K");

                    if (!TextUtils.isEmpty(path) && FileUtil.fileExists(path))
                    {
                        Bitmap mBitmap = ImageUtil.generateImgThumb(path);
                        String base64Data = BASE64_JPEG_PREFIX + ImageUtil.convertThumbToBase64Data(mBitmap);

                        String[] paths = new String[1];
                        paths[0] = path;
                        String[] thumbnails = new String[1];
                        thumbnails[0] = base64Data;

                        // reqCode 1 lets the reply add the shoot time from beeJSApi.shootStartTime
                        // and the current location when the page asked for them.
                        geneImageJsonObj(paths, thumbnails, beeJSApi.shootStartTime, holder, 1);
                    }
                }
                else
                {
                    holder.cancel.onCallBack("");
                }

                beeJSApi.removeCallBackHolder("chooseImage2");
                break;
            case 10001: // 扫码
            {
                // Success sends an object with resultType and resultStr taken from the scan
                // extras; a cancelled scan or missing data calls cancel.
                holder = beeJSApi.getCallBackHolder("scanCode");
                if (holder == null)
                {
                    break;
                }

                if (resultCode == RESULT_OK && data != null)
                {
                    JSONObject jsonObj = new JSONObject();
                    try
                    {
                        jsonObj.put("resultType", data.getStringExtra("scan_type"));
                        jsonObj.put("resultStr", data.getStringExtra("scan_result"));
                        holder.success.onCallBack(jsonObj.toString());
                    }
                    catch (JSONException e)
                    {
                        holder.success.onCallBack("");
                        e.printStackTrace();
                    }
                }
                else
                {
                    holder.cancel.onCallBack("");
                }
                beeJSApi.removeCallBackHolder("scanCode");
                break;
            }
            case 103: // 录音
            {
                holder = beeJSApi.getCallBackHolder("recordAudio");
                if (holder == null)
                {
                    LogUtil.i(TAG, "voice action callback is null");
                    break;
                }

                // A missing path fails with ERROR_FILE_PATH. When upload was requested, no network
                // fails with NETWORK_ERROR; otherwise the file is uploaded.
                if (resultCode == RESULT_OK && data != null)
                {
                    String path = data.getStringExtra("extra_audio_path");
                    int duration = data.getIntExtra("extra_audio_duration", 0);
                    if (path == null || path.isEmpty())
                    {
                        holder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.ERROR_FILE_PATH.getValue()));
                        return;
                    }

                    if (beeJSApi.bUploadVoice)
                    {
                        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance()))
                        {
                            holder.fail.onCallBack(BeeJSApi.errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                            return;
                        }
                        else
                        {
                            // The holder is passed on, so the upload's outcome answers the page;
                            // the path is trimmed first.
                            FileTransferUtil.getInstance().uploadVoiceApiFile(path.trim(), mContext, holder, duration);
                        }
                    }
                }
                else
                {
                    holder.cancel.onCallBack("");
                }

                beeJSApi.removeCallBackHolder("recordAudio");
                break;
            }
            case 105: // 文件选择（5.0以下）
                // Answers the callback stored by openFileChooser with the picked Uri, or with null
                // on cancel or missing data, then clears it so the next chooser starts fresh.
                if (mUploadMessage == null)
                {
                    LogUtil.e(TAG, "FILECHOOSER_RESULT_CODE mUploadMessage is null");
                    return;
                }

                if (resultCode == RESULT_OK)
                {
                    LogUtil.i(TAG, "FILECHOOSER_RESULT_CODE result ok");
                    uriResult = (data == null) ? null : data.getData();
                    if (uriResult == null)
                    {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                        LogUtil.e(TAG, "mUploadMessage result is null");
                        return;
                    }
                    else
                    {
                        mUploadMessage.onReceiveValue(uriResult);
                        mUploadMessage = null;
                    }
                }
                else
                {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
                break;

            case 106: // 文件选择（5.0及以上）
                if (mUploadMessageAboveL == null)
                {
                    LogUtil.e(TAG, "FILECHOOSER_RESULT_CODE_ABOVEL mUploadMessageAboveL is null");
                    return;
                }

                if (resultCode == RESULT_OK)
                {
                    LogUtil.i(TAG, "FILECHOOSER_RESULT_CODE_ABOVEL result ok");
                    // parseResult turns the returned intent into the Uri array the page expects.
                    Uri[] resultArr = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    mUploadMessageAboveL.onReceiveValue(resultArr);
                    mUploadMessageAboveL = null;
                }
                else
                {
                    mUploadMessageAboveL.onReceiveValue(null);
                    mUploadMessageAboveL = null;
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    };

    /**
     * 回调选择后的json对象(含thumbnail数组)
     */
    private void geneImageJsonObj(final String[] paths, final String[] thumbnails, final BeeJSApi.CallBackHolder holder)
    {
        // Builds an object with localPaths and, only when bUploadThumb is set, thumbnails, where
        // index i of each array belongs to paths[i]. For two paths the page gets two entries in
        // each array.
        JSONArray jsonArr1 = new JSONArray();
        JSONArray jsonArr2 = new JSONArray();
        JSONObject jsonObj = new JSONObject();

        try
        {
            for (int i = 0; i < paths.length; i++)
            {
                jsonArr1.put(i, paths[i]);
                jsonArr2.put(i, thumbnails[i]);
            }

            jsonObj.put("localPaths", jsonArr1);
            if(beeJSApi.bUploadThumb)
            {
                jsonObj.put("thumbnails", jsonArr2);
            }

            holder.success.onCallBack(jsonObj.toString());
            LogUtil.d(TAG, "return obj: " + jsonObj.toString());
        }
        catch (JSONException e)
        {
            holder.fail.onCallBack("");
            e.printStackTrace();
        }
    }

    private void geneImageJsonObj(final String[] paths, final String[] thumbnails, final long shootStartTime, final BeeJSApi.CallBackHolder holder, int reqCode)
    {
        // Builds an object whose data array holds one object per path with localPath, plus
        // thumbnail when bUploadThumb is set. For reqCode 1 it also adds shootTime when
        // bNeedShootTime is set and an address with latitude and longitude when bNeedImgAddr is
        // set.
        JSONArray jsonArr = new JSONArray();

        for (int i = 0; i < paths.length; i++)
        {
            JSONObject map = new JSONObject();
            try
            {
                map.put("localPath", paths[i]);
                if(beeJSApi.bUploadThumb)
                {
                    map.put("thumbnail", thumbnails[i]);
                }

                if (reqCode == 1)
                {
                    if(beeJSApi.bNeedShootTime)
                        map.put("shootTime", shootStartTime);
                    if(beeJSApi.bNeedImgAddr)
                    {
                        // The location comes from the GisUtil started in initData; when it returns
                        // none, the address key is left out.
                        Location loc = getGisUtil().getLocationByType("bd09ll");
                        if(loc != null)
                        {
                            JSONObject addr = new JSONObject();
                            addr.put("latitude", loc.getLatitude()); 
                            addr.put("longitude", loc.getLongitude()); 
                            map.put("address", addr);
                        }
                    }
                }

                jsonArr.put(i, map);
            }
            catch (JSONException e)
            {
                holder.fail.onCallBack("");
                LogUtil.e(TAG, "json exception: " + e.getMessage());
            }
        }

        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("data", jsonArr);
            holder.success.onCallBack(jsonObj.toString());
            LogUtil.d(TAG, "return: " + jsonObj);
        }
        catch (JSONException e)
        {
            holder.fail.onCallBack("");
            LogUtil.e(TAG, "json exception: " + e.getMessage());
        }
    }

    /**
     * 显示错误界面
     */
    private void showErrorLay(String url)
    {
        // The WebView becomes INVISIBLE rather than GONE, so it keeps its place in the layout
        // while the error view shows.
        errorLay.setVisibility(View.VISIBLE);
        contentWV.setVisibility(View.INVISIBLE);
        errorLoadUrl = url;
        isErrorPage = true;
    }

    /**
     * 重置布局
     */
    private void resetLay()
    {
        errorLay.setVisibility(View.GONE);
        contentWV.setVisibility(View.VISIBLE);
        // clearView drops the failed page's drawn content before the WebView is shown again.
        contentWV.clearView();
        isErrorPage = false;
    }

    public GisUtil getGisUtil()
    {
        return gis;
    }

    public class BridgeWebChromeClient extends WebChromeClient
    {
        private static final String TAG = "BridgeWebChromeClient";

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            String message = consoleMessage.message();
            // Console output doubles as a bridge channel. Text starting with a known prefix has
            // the prefix cut off and the rest passed to BridgeWebView, e.g.
            // '__JS_RETURN_DATA_PREFIX__{...}' hands '{...}' to handleJSReturnData. Returning true
            // keeps these messages out of normal console handling.
            if (message.startsWith("__JS_CALL_NATIVE_MESSAGE_PREFIX__"))
            {
                LogUtil.d(TAG, "JS call native message = " + message);
                contentWV.handleJSCall(message.substring("__JS_CALL_NATIVE_MESSAGE_PREFIX__".length()));
                return true;
            }
            else if (message.startsWith("__JS_RETURN_DATA_PREFIX__"))
            {
                LogUtil.d(TAG, "JS call native message = " + message);
                contentWV.handleJSReturnData(message.substring("__JS_RETURN_DATA_PREFIX__".length()));
                return true;
            }

            return super.onConsoleMessage(consoleMessage);
        }

        // For Android >= 4.1
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
        {
            LogUtil.i(TAG, "openFileChooser 4.1+");
            // An earlier pending callback is answered with null first, so a replaced chooser never
            // leaves the page waiting.
            if (mUploadMessage != null)
            {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // An empty accept type opens the chooser for any file type.
            i.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            ((Activity)mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"), 105);
        }

        // android>=5.0处理file选择的回调
        @TargetApi(21)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams)
        {
            LogUtil.i(TAG, "onShowFileChooser 5.0+");
            if (mUploadMessageAboveL != null)
            {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            }

            mUploadMessageAboveL = valueCallback;
            // If starting the chooser throws, the stored callback is dropped and false is
            // returned.
            Intent intent = fileChooserParams.createIntent();
            try
            {
                startActivityForResult(intent, 106);
            }
            catch (Exception e)
            {
                mUploadMessageAboveL = null;
                LogUtil.e(TAG, "onShowFileChooser above L exception: " + e);
                return false;
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            pBar.setProgress(newProgress);

            // The progress bar hides once a load reaches 100.
            if (newProgress == 100)
            {
                pBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            if (BBSUtil.isBBSAPPID(appId) && "bbs".equals(category))
            {
                return;
            }

            // Title precedence is appName while on the first page, then defaultTitle, then the
            // page's title. For URL content initData has cleared defaultTitle, so deeper pages
            // show their own titles.
            if (appName != null && !view.canGoBack())
                titleTV.setText(appName);
            else if (defaultTitle != null)
                titleTV.setText(defaultTitle);
            else
                titleTV.setText(title);
        }
    }

    public int getAppId()
    {
        return appId;
    }

    public boolean isPreview()
    {
        return isPreview;
    }

    private void initChatBtn()
    {
        // The chat button stays GONE from initView unless AppInfoMgr knows the app and it allows
        // sending messages.
        AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(appId);
        if (appInfo == null)
            return;
        if (appInfo.enableSendMessage)
        {
            chatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One entry of the '...' menu; enable is the only field changed after creation, by
     * showMenuItem.
     */
    public class MenuItem
    {
        public MenuItemType type;
        public boolean enable;
        public int iconResId;
        public int txtResId;

        public MenuItem(MenuItemType type, boolean enable, int iconResId, int txtResId)
        {
            this.type = type;
            this.enable = enable;
            this.iconResId = iconResId;
            this.txtResId = txtResId;
        }
    }

    /**
     * Built in initData with four entries in a fixed order, and handed to ShareWindow on each menu
     * tap.
     */
    private List<MenuItem> menuItemList;

    /**
     * 设置返回键模式
     */
    public void setBackMode(String model)
    {
        // The mode stays in force until the next page start, when resetJsControl sets 'default'
        // again.
        goBackModel = model;
    }

    private boolean doGoback()
    {
        if ("mainpage".equals(goBackModel))
        {
            // Only 'mainpage' and 'event' change back handling; any other mode returns false, so
            // callers step back normally. 'mainpage' jumps to the first history entry: with
            // current index 3 the step is -3, landing on index 0.
            WebBackForwardList bfList = contentWV.copyBackForwardList();
            int step = 0 - bfList.getCurrentIndex();
            contentWV.goBackOrForward(step);
            return true;
        }
        else if ("event".equals(goBackModel))
        {
            // 'event' leaves navigation to the page by firing onBack with the current URL.
            beeJSApi.fireEvent("onBack", contentWV.getUrl());
            return true;
        }
        else
            return false;
    }

    /**
     * 控制右上角“...”显示控制
     */
    public void doShowOptionMenu(boolean bVisiglt)
    {
        // The next page start restores the button to the default for the content type.
        if (bVisiglt)
            menuBtn.setVisibility(View.VISIBLE);
        else
            menuBtn.setVisibility(View.GONE);
    }

    /**
     * 隐藏指定的菜单选项
     */
    public void doHideOptionMenuItems(String[] menuItems)
    {
        for (String item : menuItems)
        {
            // A name missing from menuItems gives a null type, which matches no entry, so unknown
            // names are ignored.
            showMenuItem(this.menuItems.get(item), false);
        }
    }

    /**
     * 显示指定的菜单选项
     */
    public void doShowOptionMenuItems(String[] menuItems)
    {
        for (String item : menuItems)
        {
            showMenuItem(this.menuItems.get(item), true);
        }
    }

    /**
     * 隐藏所有功能菜单
     */
    public void doHideAllFuncOptionMenuItem()
    {
        // Walks menuItems, so only the three named items change; REFRESH keeps its flag.
        for (Map.Entry<String, ShareWindow.MenuItemType> entry : menuItems.entrySet())
        {
            showMenuItem(entry.getValue(), false);
        }
    }

    /**
     * 显示所有功能菜单
     */
    public void doShowAllFuncOptionMenuItem()
    {
        for (Map.Entry<String, ShareWindow.MenuItemType> entry : menuItems.entrySet())
        {
            showMenuItem(entry.getValue(), true);
        }
    }

    /**
     * 重置js控制的状态
     */
    private void resetJsControl()
    {
        goBackModel = "default";
        // The button returns only for URL content; for BBS and group pages onPageStarted hides it
        // again right after this call.
        menuBtn.setVisibility(detailType == APITextDetailType.URLType.getValue() ? View.VISIBLE : View.GONE);

        // Every named item is re-enabled for the new page.
        for (Map.Entry<String, ShareWindow.MenuItemType> entry : menuItems.entrySet())
        {
            showMenuItem(entry.getValue(), true);
        }
    }

    /**
     * 设置某个菜单是否显示（主要用于“...”） <br>
     * 注意：此处仅更新数据
     */
    private void showMenuItem(MenuItemType type, boolean bVisible)
    {
        // The flags take effect the next time onClick builds a ShareWindow from menuItemList.
        for (MenuItem item : menuItemList)
        {
            if (item.type.equals(type))
                item.enable = bVisible;
        }
    }

    private void buildMenuItems()
    {
        menuItemList = new ArrayList<MenuItem>();
        menuItemList.add(new MenuItem(MenuItemType.SHARECONTACTER, true, R.drawable.share_contacter_icon, R.string.share_contater_msg));
        menuItemList.add(new MenuItem(MenuItemType.OPENBROWSER, true, R.drawable.open_browser_icon, R.string.open_in_borwser));
        menuItemList.add(new MenuItem(MenuItemType.REFRESH, true, R.drawable.refresh_icon, R.string.refresh_msg));
        menuItemList.add(new MenuItem(MenuItemType.MORESHARE, true, R.drawable.more_share_icon, R.string.more_shre_msg));

        // The keys are the names page scripts pass to the show and hide methods.
        menuItems.put("menuItem:share:contacts", MenuItemType.SHARECONTACTER);
        menuItems.put("menuItem:openInBrowser", MenuItemType.OPENBROWSER);
        menuItems.put("menuItem:share", MenuItemType.MORESHARE);
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    @Override
    protected void onActivityPostCreate(Activity activity)
    {

    }
}
