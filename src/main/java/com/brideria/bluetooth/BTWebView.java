/*
 * Hosts a WebView that loads a page and gives its scripts a bridge, named webview, to query GPS,
 * Bluetooth and Wi-Fi state and to start beacon ranging or BRT beacon reads. After each page
 * finishes loading, the js string defines window.ZSKQ wrappers over that bridge and fires a
 * ZSKQReady event. Bridge methods run on a WebView background thread, so most post a Message to
 * handler, which builds a {"result": ...} object and passes it with a JavaScript callback name to
 * BTUtils.sendMessage. BTModule and WIFIModule results arrive through callback and wifiCallback
 * and take the same handler path. The owning Activity must call setData before scripts use the
 * bridge, forward onActivityResult to setResult, and call destroy when done.
 */
package com.brideria.bluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTWebView extends LinearLayout implements BTInfoCallback, WIFIInfoCallback {


    /**
     * Name under which the AndroidJavaScript instance is exposed to pages, so scripts reach it as
     * window.webview, which is what the js wrappers call.
     */
    private static final String FUNCTION_JS = "webview";
    private static final String STATUS_OFF = "off";
    private static final String STATUS_ON = "on";
    /**
     * Message.what codes; each value selects one case in handler.handleMessage.
     */
    private static final int ENABLE_GPS = 1;
    private static final int ENABLE_BLUETOOTH = 2;
    private static final int INFO_LIST = 3;
    private static final int WIFIENABLE = 4;
    private static final int WIFIINFO_LIST = 5;
    private static final int BRTBEACONSINFO = 6;
    public static final String LOG_TAG = "BTWebView";

    private WebView webView;
    /**
     * Region id passed to BTModule; the same constant is used in startRanging, stopRanging and
     * destroy.
     */
    private static final String regionId = "gaiaworks";
    private Activity context;
    private BTModule btModule;
    /**
     * JavaScript callback name for asynchronous results (beacon lists, Wi-Fi info, BRT info).
     * startRanging and getWifiInfo both overwrite it, so every such result goes to whichever of
     * the two set it last.
     */
    private String functonName;
    /**
     * Pending file-chooser callback from onShowFileChooser on Lollipop and later; answered by
     * setResult, or with null by ChooseDialog when it closes without a choice.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * MediaStore entry the camera writes into; recreated each time the chooser opens and read back
     * by setResult for request code 2.
     */
    private Uri imageUri;
    private ChooseDialog dialog;
    private ValueCallback mUploadMessage;
    private WIFIModule wifiModule;
    /**
     * Non-null while registered, which keeps initWifi from registering a second receiver on
     * repeated setData calls.
     */
    private WifiReceiver receiver = null;

    public BTWebView(Activity context) {
        super(context);
        this.context = context;
        initUI();
    }

    /**
     * Loads the given URL, then creates a new BTModule and hooks up Wi-Fi; each call replaces
     * btModule, while the receiver is registered only once.
     */
    public void setData(String html) {
        webView.loadUrl(html);
        initBeacons();
        initWifi();
    }

    private void initWifi() {
        // WIFIModule is a shared instance, so setting the callback here routes its results to this
        // view and replaces any earlier listener.
        wifiModule = WIFIModule.getInstance();
        wifiModule.setWifiCallback(this);
        if (receiver != null) {
            return;
        }
        receiver = new WifiReceiver(this);
        // Listens for Wi-Fi on/off, Wi-Fi network connect/disconnect and general connectivity
        // broadcasts; WifiReceiver reports back only the Wi-Fi-off case.
        IntentFilter filter=new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver,filter);
    }

    private void initBeacons() {
        btModule = new BTModule(context);
        btModule.setCallback(this);
    }

    /**
     * Must be called from the Activity's onActivityResult, because ChooseDialog starts the gallery
     * (request 1) and camera (request 2) through that Activity. Request 1 answers with the picked
     * content Uri, request 2 with imageUri; a cancel or missing data answers null, telling the
     * WebView no file was chosen. Example: gallery returns RESULT_OK with a Uri in data, so the
     * page receives a one-element array holding that Uri.
     */
    public void setResult(int requestCode, int resultCode, Intent data) {
        // Lollipop and later answer through uploadMessage, filled by onShowFileChooser; older
        // versions answer through mUploadMessage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (requestCode == 1) {
                if (uploadMessage == null) {
                    return;
                }
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = new Uri[]{data.getData()};
                }
                uploadMessage.onReceiveValue(results);
            } else if (requestCode == 2) {
                // The camera puts no Uri in data; the photo was written to imageUri, so success is
                // judged by resultCode and imageUri alone.
                if (imageUri == null || resultCode != Activity.RESULT_OK) {
                    uploadMessage.onReceiveValue(null);
                } else {
                    uploadMessage.onReceiveValue(new Uri[]{imageUri});
                }
            }
        } else {
            if (requestCode == 1) {
                if (mUploadMessage == null) {
                    return;
                }
                Uri[] results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = new Uri[]{data.getData()};
                }
                mUploadMessage.onReceiveValue(results);
            } else if (requestCode == 2) {
                if (imageUri == null || resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                } else {
                    mUploadMessage.onReceiveValue(new Uri[]{imageUri});
                }
            }
        }
    }

    /**
     * Injected after every page load. The window.ZSKQ check means the object is defined and
     * ZSKQReady dispatched only once per page, even if onPageFinished fires more than once. Each
     * ZSKQ function forwards its params string to a method of the AndroidJavaScript bridge.
     */
    private static final String js = "javascript: " +
            "if(!window.ZSKQ){" +
            "window.ZSKQ = {" +
            "getGPSEnable: function(params){return window.webview.GpsEnable(params);}," +
            "getBluetoothEnable: function(params){return window.webview.BluetoothEnable(params);}," +
            "setStartRanging: function(params){return window.webview.startRanging(params);}," +
            "setStopRanging: function(){return window.webview.stopRanging();}," +
            "getWifiEnable: function(params){return window.webview.getWifiEnable(params);},\n" +
            "getWifiInfo: function(params){return window.webview.getWifiInfo(params);}," +
            "startBRTBeaconsReadOrChange: function(params){return window.webview.startBRTBeaconsReadOrChange(params);}" +
            "};" +
            "var evt = document.createEvent('HTMLEvents');" +
            "evt.initEvent('ZSKQReady', false, false);" +
            "document.dispatchEvent(evt);" +
            "}";

    private void initUI() {
        setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(context);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Uses the application context for the private database directory that stores geolocation
        // permissions.
        final Context con = context.getApplicationContext();
        String dir = con.getDir("database", Context.MODE_PRIVATE).getPath();
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // No-cache mode together with clearCache(true) below makes each load come from the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW：允许加载网络与relative path的混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Pages loaded from file URLs may not read other file URLs or other origins, while general
        // file access stays enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus();

        webView.setWebViewClient(Client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Keeps the callback so setResult or ChooseDialog.dismiss can answer it; returning
                // true tells the WebView the chooser is handled here.
                uploadMessage = filePathCallback;
                openPictuer();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Shows a non-cancelable allow/deny dialog; the third invoke argument false means
                // the decision is not retained, so the prompt returns on later requests.
                new AlertDialog.Builder(context).setMessage(origin + " 请求获取你的位置").setCancelable(false)
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        }).show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });

        webView.addJavascriptInterface(new AndroidJavaScript(), FUNCTION_JS);
        webView.setOnKeyListener(new View.OnKeyListener() {//点击back键返回上一级
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) webView.goBack();//后退
                        else {
                            // With no history left, back closes the hosting Activity; returning
                            // true consumes the key in both branches.
                            context.finish();
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    //弹出相机或相册选择框
    private void openPictuer() {
        // A fresh MediaStore entry per chooser opening, shared with ChooseDialog for the camera
        // and with setResult for reading the photo back.
        imageUri = createImageUri(context);
        dialog = new ChooseDialog(context, imageUri, uploadMessage);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Inserts an empty JPEG entry into external images, titled takePhoto plus the current
     * milliseconds (for example takePhoto123.jpeg when the clock reads 123). The resolver may
     * return null, and setResult then answers null for camera results.
     */
    private static Uri createImageUri(Context context) {
        String name = "takePhoto" + System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".jpeg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private WebViewClient Client = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // A certificate error aborts that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
            }else {
                view.loadUrl(request.toString());
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Re-injects the ZSKQ bootstrap, since each new page starts without window.ZSKQ.
            webView.loadUrl(js);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

        }
    };


    /**
     * Unregisters the Wi-Fi receiver and stops ranging. It uses btModule directly, so setData must
     * have run first, and it leaves btModule null, so startRanging and stopRanging need a new
     * setData afterward.
     */
    public void destroy() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        btModule.removeBlueTooth();
        btModule.stopRangingBeaconsInRegion(regionId, null);
        btModule = null;
    }

    /**
     * Messages run on the Looper of the thread that built this view, where webView calls belong;
     * bridge methods and module callbacks post here instead of touching webView themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String param = "";
            switch (msg.what) {
                case ENABLE_GPS:
                    // The GPS, Bluetooth and Wi-Fi cases share one pattern: the state maps to on
                    // or off, and the callback name is the success field of the params JSON.
                    // Example: params {"success":"gpsCb"} with GPS on sends {"result":"on"} to
                    // gpsCb; if params is not JSON or lacks success, the name stays empty.
                    Boolean isGpsEnable = BTUtils.GPSEnabled(context);
                    JSONObject gpsJS = new JSONObject();
                    try {
                        gpsJS.put("result", isGpsEnable ? STATUS_ON : STATUS_OFF);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    param = String.valueOf(msg.obj);
                    String gpsCallbackStr = "";
                    try {
                        JSONObject gpsObject = new JSONObject(param);
                        gpsCallbackStr = gpsObject.getString("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, gpsCallbackStr, gpsJS);
                    break;
                case ENABLE_BLUETOOTH:
                    param = String.valueOf(msg.obj);
                    //isBluetoothEnable为true则说明蓝牙已经打开
                    Boolean isBluetoothEnable = BTUtils.bluetoothEnabled();
                    JSONObject blueToothJS = new JSONObject();
                    String callbackStr = "";
                    try {
                        blueToothJS.put("result", isBluetoothEnable ? STATUS_ON : STATUS_OFF);
                        JSONObject blueToothObject = new JSONObject(param);
                        callbackStr = blueToothObject.getString("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, callbackStr, blueToothJS);
                    break;
                case INFO_LIST:
                    JSONObject infoJS = new JSONObject();
                    try {
                        // msg.obj is the JSONArray from callback, nested as-is under result; the
                        // callback name is the shared functonName.
                        infoJS.put("result", msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, functonName, infoJS);
                    break;
                case WIFIENABLE:
                    String wifiCallbackStr = "";
                    param = String.valueOf(msg.obj);
                    Boolean isWifiEnable = BTUtils.isWifiEnable(context);
                    JSONObject wifiJS = new JSONObject();
                    try {
                        wifiJS.put("result", isWifiEnable ? STATUS_ON : STATUS_OFF);
                        JSONObject gpsObject = new JSONObject(param);
                        wifiCallbackStr = gpsObject.getString("success");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, wifiCallbackStr, wifiJS);
                    break;
                case WIFIINFO_LIST:
                    JSONObject wifiInfoJS = new JSONObject();
                    try {
                        // msg.obj is the JSONObject from wifiCallback, such as the bssid/ssid pair
                        // or an errorCode object.
                        wifiInfoJS.put("result", msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, functonName, wifiInfoJS);
                    break;
                case BRTBEACONSINFO:
                    JSONObject brtInfoJS = new JSONObject();
                    try {
                        // Same shape as the list cases, again addressed to functonName.
                        brtInfoJS.put("result", msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BTUtils.sendMessage(webView, functonName, brtInfoJS);
                    break;
            }
        }
    };
    /**
     * Created on the first startBRTBeaconsReadOrChange call and reused after that.
     */
    BRTModule brtModule;


    @Override
    public void callback(JSONArray beaconsInfoList) {
        Message msg = new Message();
        msg.what = INFO_LIST;
        msg.obj = beaconsInfoList;
        handler.sendMessage(msg);
    }

    @Override
    public void wifiCallback(JSONObject wifiInfo) {
        Message msg = new Message();
        msg.what = WIFIINFO_LIST;
        msg.obj = wifiInfo;
        handler.sendMessage(msg);
    }

    /**
     * Methods exposed to page scripts as window.webview; they run on a WebView background thread,
     * so the ones that answer the page post to handler.
     */
    public class AndroidJavaScript {
        @JavascriptInterface
        public void GpsEnable(String params) {
            Log.d(LOG_TAG, "GpsEnable==params==" + params);
            Message msg = new Message();
            msg.what = ENABLE_GPS;
            msg.obj = params;
            handler.sendMessage(msg);
        }


        @JavascriptInterface
        public void BluetoothEnable(String params) {
            Log.d(LOG_TAG, "BluetoothEnable==params==" + params);
            Message msg = new Message();
            msg.what = ENABLE_BLUETOOTH;
            msg.obj = params;
            handler.sendMessage(msg);
        }


        /**
         * Records the success callback name for later beacon lists, then starts detection and
         * ranging; if params lacks success, the previous functonName is kept.
         */
        @JavascriptInterface
        public void startRanging(String params) {
            Log.d(LOG_TAG, "startRanging==params==" + params);
            try {
                JSONObject jsonObject = new JSONObject(params);
                functonName = jsonObject.getString("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            btModule.detectIBeacons();
            btModule.startRangingBeaconsInRegion(regionId, null);
        }


        @JavascriptInterface
        public void stopRanging() {
            Log.d(LOG_TAG, "stopRanging");
            btModule.removeBlueTooth();
            btModule.stopRangingBeaconsInRegion(regionId, null);
        }

        @JavascriptInterface
        public void getWifiEnable(String params) {
            Log.d(LOG_TAG, "getWifiEnable==params==" + params);
            Message msg = new Message();
            msg.what = WIFIENABLE;
            msg.obj = params;
            handler.sendMessage(msg);
        }

        /**
         * Records the callback name, then asks WIFIModule for the current connection; the answer
         * comes back through wifiCallback, and nothing is sent when Wi-Fi is off.
         */
        @JavascriptInterface
        public void getWifiInfo(String params) {
            Log.d("LOG_TAG", "getWifiInfo==param==" + params);
            try {
                JSONObject jsonObject = new JSONObject(params);
                functonName = jsonObject.getString("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wifiModule.getWifiConnectionInfo(context);
        }

        @JavascriptInterface
        public void startBRTBeaconsReadOrChange(String params) {
            Log.e("BRTBeaconsSDK","startBRTBeaconsReadOrChange==param=="+params);
            if (Contants.isCollectting) {
                Log.e("BRTBeaconsSDK","startBRTBeaconsReadOrChange==重复启动");
                return;
            }
            if (brtModule == null) {
                brtModule = new BRTModule(context);
            }
            try {
                Contants.isCollectting = true;
                brtModule.startBRTBeaconsReadOrChange(params);
            } catch (Exception ep) {
                Contants.isCollectting = false;
                Log.e("BRTBeaconsSDK","startBRTBeaconsReadOrChange==ep=="+ep.getMessage());
            }
        }
    }
}
