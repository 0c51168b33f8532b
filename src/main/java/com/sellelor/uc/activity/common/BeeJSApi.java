/*
 * Bridges JavaScript calls from a page in a WebView to native features of the app. Each API name
 * is registered with a handler that parses the page's JSON argument, does the work and answers
 * through the success or fail callback, with failures sent as an errorCode JSON string. A page
 * must call config first: it fetches an app ticket on a pool thread and compares a SHA1 signature
 * built from it with the one the page supplied, and only a match clears the isForbidden gate that
 * every handler except config and writeLog checks. Calls answered later by another activity
 * (scanCode with needResult 1, both chooseImage variants, recordAudio) park their callbacks in
 * callBackMap under a fixed key, for code holding this object to fetch with getCallBackHolder when
 * the result comes back. The WebViewUi passed in supplies the web view, app id and menu controls,
 * and is the context every activity here is started from.
 */
package com.sellelor.uc.activity.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.AudioRecordActivity;
import com.sellelor.uc.activity.appcenter.BBSAudioTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSChooseTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSFileTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSGeoTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSImgTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSLongTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSScoreTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSTxtTaskActivity;
import com.sellelor.uc.activity.appcenter.BBSVideoTaskActivity;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.FileReceiveActivity;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ApiMessageSenderUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileTransferUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.jsbridge.ApiErrorCode;
import com.sellelor.uc.jsbridge.BeeBridgeHandler;
import com.sellelor.uc.jsbridge.CallBackFunction;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.google.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one WebViewUi and one bridge type. The permission flag, the config values
 * and the pending callbacks all belong to the instance, so a fresh instance starts forbidden and
 * must run config again.
 */
public class BeeJSApi extends WebViewJSApiAbsract {
    private static String TAG = "BeeJSApi";
    
    /**
     * Names that checkJsApi reports as supported. The list is consulted only there and is kept by
     * hand, apart from what registerApis actually registers, so a newly added handler also needs
     * its name here before checkJsApi reports it as true.
     */
    private String[] apiList = new String[] {
            "config",
            "checkJsApi",
            "getLocation",
            "sendTextMessageToApp",
            "sendImageMessageToApp",
            "sendFileMessageToApp",
            "pbxCall",
            "scanCode",
            "chooseImage",
            "previewImage",
            "uploadImage",
            "downloadImage",
            "recordAudio",
            "playAudio",
            "previewFile",
            "processSubTask",
            "requestParameter",
            "writeLog",
            "setBackModel",
            "showOptionMenu",
            "hideOptionMenuItems",
            "showOptionMenuItems",
            "hideAllFuncOptionMenuItem",
            "showAllFuncOptionMenuItem",
            "closeWindow",
    };
    
    /**
     * Groups the five callbacks the bridge hands to one call, so they can be stored in callBackMap
     * or passed on to helpers that answer later. Any slot may be null; doChooseImage2 stores no
     * trigger.
     */
    public class CallBackHolder{
        public CallBackFunction success;
        public CallBackFunction fail;
        public CallBackFunction complete;
        public CallBackFunction cancel;
        public CallBackFunction trigger;
        
        public CallBackHolder(CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
            this.success = success;
            this.fail = fail;
            this.complete = complete;
            this.cancel = cancel;
            this.trigger = trigger;
        }
    }
    
    /**
     * Pending callbacks for calls answered from an activity result, keyed "scanCode",
     * "chooseImage", "chooseImage2" or "recordAudio". A second call with the same key replaces the
     * earlier holder, and the earlier callbacks can then no longer be found here.
     */
    private HashMap<String, CallBackHolder> callBackMap = new HashMap<String, BeeJSApi.CallBackHolder>();
    /**
     * Host screen: supplies the bridge web view, the app id, and the menu and back-mode controls,
     * and serves as context and result receiver for every activity started below.
     */
    private WebViewUi instance = null;
    
    /**
     * Passes the type and the host's bridge web view to the base class. For the "bbs" type the
     * instance also hands itself to the BBSTaskHelper singleton, the same helper that
     * doProcessSubTask fills with task data.
     */
    public BeeJSApi(WebViewUi instance, String type) {
        super(type, instance.getBridgeWebView());
        this.instance = instance;
        if ("bbs".equals(type)) {
            BBSTaskHelper.getInstance().setJsApi(this);
        }
    }
    
    /**
     * Written only by handleTicketResult, which clears it, and resetPermission, which sets it
     * again.
     */
    private boolean isForbidden = true;// stays forbidden until config has verified the signature
    
    /**
     * Values of the "type" field that doChooseImage2 accepts: album picker, camera, a menu
     * offering both, or a menu offering only the camera. Any other number starts no activity.
     */
    public static final int IMAGE_FROM_ALBUM = 0;
    public static final int IMAGE_FROM_CAMERA = 1;
    public static final int IMAGE_FROM_CAMERA_AND_ALBUM = 2;
    public static final int IMAGE_SHOOT_IMAGE_MENU = 3;
    
    /**
     * Config values kept between doConfig and handleTicketResult. doConfig writes them before it
     * starts the task, so a second config call overwrites them, and a task still running from an
     * earlier call then checks its ticket against the newest values.
     */
    private String timestamp;
    private String randomStr;
    private String signture;
    private String url;
    
    /**
     * Set by doChooseImage2 from requireThumbnail; the value lasts until the next such call.
     */
    public boolean bUploadThumb = false;
    
    /**
     * Set by doChooseImage2 from requireAddress. Together with bNeedShootTime, it makes that call
     * require the location service and camera permission before anything is picked.
     */
    public boolean bNeedImgAddr = false;
    
    /**
     * Set by doChooseImage2 from requireShootTime. When true, shootImage records shootStartTime
     * just before it launches the camera.
     */
    public boolean bNeedShootTime = false;
    
    /**
     * Wall-clock milliseconds from System.currentTimeMillis at the last camera launch made with
     * bNeedShootTime set. It is 0 until then and is not cleared afterwards.
     */
    public long shootStartTime = 0;
    
    /**
     * Set by doRecordAudio from uploadToFS; false when the field is absent.
     */
    public boolean bUploadVoice = false;
    
    /**
     * Full path of the temp file that the latest shootImage call gave the camera as its output.
     * Each call generates a new random name.
     */
    public String shootImagePath;
    
    /**
     * Each name is bound to a BeeBridgeHandler that receives the raw JSON string and five
     * callbacks. chooseImage is registered twice, under the "bee" and "bbs" namespaces, with
     * different implementations.
     */
    @Override
    protected void registerApis() {
        // config is ungated because it is the call that clears the gate; if it were gated, nothing
        // could ever open it.
        registerHandler("config", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                doConfig(data, success, fail , complete, cancel, trigger);
            }
        });
        
        registerHandler("checkJsApi", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                // Each gated handler uses the same pattern: it returns right after the fail
                // callback, so the do-method never runs while forbidden.
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doCheckJsApi(data, success, fail , complete, cancel, trigger);
            }
        });
        
        // The "bee" namespace's chooseImage honours count and sizeType and stores its callbacks
        // under "chooseImage".
        registerNestedHandler("bee", "chooseImage", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doChooseImage(data, success, fail , complete, cancel, trigger);
            }
        }); 
        

        registerHandler("previewImage", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
               doPreviewImage(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("uploadImage", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doUploadImage(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("downloadImage", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doDownloadImage(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("getLocation", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                
                // getLocation also checks that a location service is on before querying. If not,
                // it shows a toast and fails with UNKNOWN, so doGetLocation runs only while the
                // service is available.
                boolean isServiceOpen = GisUtil.isLocationServiceOpen();
                if (!isServiceOpen) {
                    LogUtil.i(TAG, "GPS or WLAN location service is close.");
                    PromptUtil.showToastMessage(instance.getString(R.string.uc_gps_location_invalid_msg), true);
                    fail.onCallBack(errorString(ApiErrorCode.UNKNOWN.getValue()));
                    return;
                }
                
                doGetLocation(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("sendTextMessageToApp", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doSendTextMessageToApp(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("sendImageMessageToApp", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doSendImageMessageToApp(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("sendFileMessageToApp", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doSendFileMessageToApp(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("pbxCall", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doPbxCall(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("scanCode", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doScanCode(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("setBackModel", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doSetBackModel(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("showOptionMenu", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doShowOptionMenu(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("hideOptionMenuItems", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doHideOptionMenuItems(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("showOptionMenuItems", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doShowOptionMenuItems(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("hideAllFuncOptionMenuItem", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doHideAllFuncOptionMenuItem(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("showAllFuncOptionMenuItem", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doShowAllFuncOptionMenuItem(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("closeWindow", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doCloseWindow(data, success, fail , complete, cancel, trigger);
            }
        });
        
        // 自建应用接口
        registerNestedHandler("bbs", "chooseImage", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                // The "bbs" namespace's chooseImage goes to doChooseImage2, which ignores
                // sizeType, adds camera options and passes no trigger callback.
                doChooseImage2(data, success, fail , complete, cancel);
            }
        }); 
        
        registerHandler("recordAudio", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doRecordAudio(data, success, fail , complete, cancel, trigger);
            }
        }); 
        
        registerHandler("playAudio", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                // playAudio, previewFile, processSubTask and requestParameter pass only the
                // success and fail callbacks on to their do-methods.
                doPlayAudio(data, success, fail);
            }
        }); 
        
        registerHandler("previewFile", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doPreviewDoc(data, success, fail);
            }
        }); 
        
        registerHandler("processSubTask", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doProcessSubTask(data, success, fail);
            }
        }); 
        
        registerHandler("requestParameter", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                if (isForbidden) {
                    fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                    return;
                }
                doRequestParams(data, success, fail);
            }
        }); 
        
        registerHandler("writeLog", new BeeBridgeHandler() {
            @Override
            public void beeHandler(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
                // writeLog runs without the isForbidden check, so a page can log before config
                // succeeds.
                doWriteLog(data, success, fail);
            }
        });
    }
    
    /**
     * Linear scan with exact, case-sensitive matching: "chooseimage" is not found, though
     * "chooseImage" is.
     */
    private boolean checkValidApi(String api) {
        for (int i = 0; i < apiList.length; i++) {
            if (apiList[i].equals(api)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Answers {"checkResult":[...]}, one single-key object per name in the order of jsApiList. For
     * example, ["scanCode","foo"] gives [{"scanCode":true},{"foo":false}].
     */
    private void doCheckJsApi(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray apis = jsonObject.optJSONArray("jsApiList");
            if (apis != null) {
                JSONObject resultObject = new JSONObject();
                JSONArray checklist = new JSONArray();
                for (int i = 0; i < apis.length(); i++) {
                    String api = apis.optString(i);
                    // Empty names are dropped rather than reported, so ["", "scanCode"] yields a
                    // single entry.
                    if (api != null && api.length() > 0) {
                        if (checkValidApi(api)) {
                            checklist.put(new JSONObject().put(api, true));
                        } else {
                            checklist.put(new JSONObject().put(api, false));
                        }
                    }
                }
                
                resultObject.put("checkResult", checklist);
                success.onCallBack(resultObject.toString());
                return;
            }
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    private void doPbxCall(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
    	fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
    }
    
    /**
     * needResult 0 (or absent, since optInt then yields 0) opens the scanner in its app-center
     * mode and reports success at once with an empty string. needResult 1 opens it in default mode
     * and parks the callbacks for the result that returns under request code 10001. Any other
     * value starts nothing.
     */
    private void doScanCode(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        Intent intent = new Intent(instance, CaptureActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.optInt("needResult") == 0) {
                intent.putExtra("capture_action_str", CaptureActivity.CaptureAction.APPCENTER.getValue());
                instance.startActivity(intent);
                success.onCallBack("");
            } else if (jsonObject.optInt("needResult") == 1) {
                // Stored before the activity starts, so the holder is in place when the result
                // comes back.
                callBackMap.put("scanCode", new CallBackHolder(success, fail, complete, cancel, trigger));
                intent.putExtra("capture_action_str", CaptureActivity.CaptureAction.DEFAULT.getValue());
                instance.startActivityForResult(intent, 10001);
            }
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * The page's "type" string goes unchanged to the host's GisUtil, and a null location fails
     * with UNKNOWN. Otherwise the answer holds latitude and longitude in degrees, speed in metres
     * per second and accuracy in metres, as android.location.Location reports them.
     */
    private void doGetLocation(String data, CallBackFunction success, CallBackFunction fail,
            CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String type = jsonObject.optString("type");
            Location location = instance.getGisUtil().getLocationByType(type);
            if (null == location) {
                fail.onCallBack(errorString(ApiErrorCode.UNKNOWN.getValue()));
                return;
            }
            
            JSONObject resultObject = new JSONObject();
            resultObject.put("latitude", location.getLatitude());
            resultObject.put("longitude", location.getLongitude());
            resultObject.put("speed", location.getSpeed());
            resultObject.put("accuracy", location.getAccuracy());
            success.onCallBack(resultObject.toString());
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Hands the page's raw argument string to the host without parsing it.
     */
    private void doSetBackModel(String data, CallBackFunction success, CallBackFunction fail,
            CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
    	instance.setBackMode(data);
    }
    
    /**
     * "show" is matched case-insensitively, so "TRUE" shows the menu and "False" hides it. Any
     * other value, including a missing field (optString gives ""), changes nothing.
     */
    private void doShowOptionMenu(String data, CallBackFunction success, CallBackFunction fail,
            CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String str = jsonObject.optString("show");
            if("true".equals(str.toLowerCase())){
                instance.doShowOptionMenu(true);
            }else if("false".equals(str.toLowerCase())){
                instance.doShowOptionMenu(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Expects menuList as a JSON array of names, such as {"menuList":["share","copy"]}.
     * getJSONArray throws when the field is missing or is not an array, and the page then gets
     * INVALID_JSON. An empty array changes nothing.
     */
    private void doHideOptionMenuItems(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray menuNames = jsonObject.getJSONArray("menuList");
            if(menuNames != null && menuNames.length() > 0){
                String[] menus = new String[menuNames.length()];
                for (int i=0; i<menuNames.length(); i++){
                    menus[i] = menuNames.getString(i);
                }
                instance.doHideOptionMenuItems(menus);
            }
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Unlike doHideOptionMenuItems, reads menuList as one comma-separated string, so "share,copy"
     * becomes ["share","copy"]. Pieces are not trimmed: "share, copy" passes " copy" with its
     * leading space. A missing field gives "" and changes nothing.
     */
    private void doShowOptionMenuItems(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String menuNames = jsonObject.optString("menuList");
            if(menuNames != null && menuNames.length() > 0){
                String[] menus = menuNames.split(",");
                if(menus != null && menus.length > 0){
                    instance.doShowOptionMenuItems(menus);
                }
            }
        } catch (JSONException e) {
        }
    }
    
    private void doHideAllFuncOptionMenuItem(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        instance.doHideAllFuncOptionMenuItem();
    }
    
    private void doShowAllFuncOptionMenuItem(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        instance.doShowAllFuncOptionMenuItem();
    }
    
    /**
     * config jsAPI权限验证配置
     */
    private void doConfig(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        // Stores the page's timestamp, randomStr and signature, each trimmed of surrounding
        // spaces, together with the web view's current URL, then checks them off the main thread.
        // The answer comes from ReQuestTask through the holder built here; only a JSON parse error
        // fails synchronously.
        try {
            JSONObject jsonObject = new JSONObject(data);
            timestamp = jsonObject.optString("timestamp").trim();
            randomStr = jsonObject.optString("randomStr").trim();
            signture = jsonObject.optString("signature").trim();
            // The URL is read at config time, so the signature is checked against whatever page
            // the web view shows when config is called.
            url = instance.getWebView().getUrl();
            ReQuestTask task = new ReQuestTask(new CallBackHolder(success, fail, complete, cancel, trigger));
            // CHECK_TICKET is the task's own field, passed as the single parameter that selects
            // the ticket request in requestTicket.
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, task.CHECK_TICKET);
        } catch (JSONException e) {
            e.printStackTrace();
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * AsyncTask that fetches the app ticket on ThreadPool.COMMON_THREAD_POOL and checks the
     * signature in onPostExecute, which AsyncTask runs on the main thread. As an inner class it
     * reads the enclosing instance's config fields and writes its isForbidden.
     */
    class ReQuestTask extends AsyncTask<String, Void, ReturnMessage> {
        public final String CHECK_TICKET = "check_ticket";
        /**
         * Set from the first execute parameter. A task run with no parameters keeps null, and
         * requestTicket then returns null.
         */
        private String action;
        /**
         * Callbacks of the config call that started this task; handleTicketResult answers through
         * them exactly once.
         */
        private CallBackHolder handler;
        
        public ReQuestTask(CallBackHolder handler) {
            this.handler = handler;            
        }
        
        @Override
        protected ReturnMessage doInBackground(String... params) {
            return requestTicket(params);
        }
        
        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleTicketResult(result);
        }
        
        /**
         * Runs on the worker thread and uses the logged-in user's id, session and site plus the
         * host's app id. Any action other than CHECK_TICKET yields null, which handleTicketResult
         * turns into an UNKNOWN failure.
         */
        protected ReturnMessage requestTicket(String... params) {
            UserInfo currentUser = MyApplication.getInstance().getLoginUser();
            if (params != null && params.length > 0) {
                action = params[0];
            }
            
            if (CHECK_TICKET.equals(action)) {
                ReturnMessage result = UCClient.getInstance().requestAppTicket(currentUser.userID,
                        currentUser.loginSessionID, instance.getAppId(), currentUser.siteID);
                return result;
            }
            
            return null;
        }
        
        /**
         * The ticket is the "ticket" field of the response body, which is cast to JSONObject. A
         * successful response with a non-empty ticket ends in either success or INVALID_APP_TOKEN;
         * every other case ends in UNKNOWN.
         */
        protected void handleTicketResult(ReturnMessage message) {
            if (null != message && message.isSuccessFul()) {
                JSONObject jObj = (JSONObject) message.body;                
                String ticket = jObj.optString("ticket");
                if (ticket != null && ticket.length() > 0) {
                    // 比较两种方式得到的signature；验证通过后，回调成功。验证不通过，回调失败。
                    String sigatureStr1 = StringUtil.getSignature(ticket + url + timestamp + randomStr, "SHA1");
                    LogUtil.i(TAG, "checkTicket--> url: " + url + ", timestamp: "
                            + timestamp + ", randomStr: " + randomStr);
                    LogUtil.i(TAG, "origianl signature: " + signture + ", generate sigatureStr1: " + sigatureStr1);
                    if (signture.toLowerCase().equals(sigatureStr1)) {
                        isForbidden = false;
                    } else {
                        String sigatureStr2 = StringUtil.getSignature(ticket + timestamp + randomStr, "SHA1");                        
                        LogUtil.i(TAG, "origianl signature: " + signture + ", generate sigatureStr2: " + sigatureStr2);
                        if (signture.toLowerCase().equals(sigatureStr2)) {
                            isForbidden = false;
                        }
                    }
                                                       
                    // The answer follows the flag after the check: INVALID_APP_TOKEN while it is
                    // still forbidden, otherwise success with an empty string.
                    if (handler != null) {
                        if (isForbidden) {
                            handler.fail.onCallBack(errorString(ApiErrorCode.INVALID_APP_TOKEN.getValue()));
                        } else {
                            handler.success.onCallBack("");
                        }
                    }
                    return;
                }                
            }
            // Reached for a null or unsuccessful response, or for a response with no ticket.
            if (handler != null) {
                handler.fail.onCallBack(errorString(ApiErrorCode.UNKNOWN.getValue()));
            }
        }
    }
    
    /**
     * Opens the album picker for the "bee" namespace. The picked images come back to the host
     * under request code 100, and the callbacks wait under "chooseImage".
     */
    private void doChooseImage(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int count = jsonObject.optInt("count");
            String sizeType = jsonObject.optString("sizeType");
            
            // Count is clamped to the range 1 to 9, with 5 as the default: 0, a negative number or
            // a missing field gives 5, 3 stays 3, and 12 becomes 9.
            count = (count <= 0) ? 5 : count;
            count = count > 9 ? 9 : count;
            // sizeType defaults to "compressed". Any other text, such as "original", selects the
            // original-size type.
            sizeType = (sizeType == null || sizeType.length() == 0) ? "compressed" : sizeType;
            int compressType = AlbumsActivity.MediaSizeType.ORIGINAL.getValue();
            if (sizeType.equals("compressed")) {
                compressType = AlbumsActivity.MediaSizeType.COMPRESSED.getValue();
            }
            
            // Stored before the picker starts, so the holder exists when the result returns.
            callBackMap.put("chooseImage", new CallBackHolder(success, fail, complete, cancel, trigger));
            
            startAlbumSelectActivity(count, compressType);
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    /**
     * Variant for the "bbs" namespace. It always uses the compressed size, records the thumbnail,
     * address and shoot-time flags in public fields, and picks the source from "type". Its
     * callbacks wait under "chooseImage2", apart from doChooseImage's key, so a pending call in
     * one namespace does not replace the other's.
     */
    private void doChooseImage2(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int count = jsonObject.optInt("count");
            int type = jsonObject.optInt("type");
            // optBoolean yields false for an absent field, so any flag the call omits is reset to
            // false.
            bUploadThumb = jsonObject.optBoolean("requireThumbnail");
            bNeedImgAddr = jsonObject.optBoolean("requireAddress");
            bNeedShootTime = jsonObject.optBoolean("requireShootTime");
            
            // Same clamp as doChooseImage: 0 or absent gives 5, and 15 gives 9.
            count = (count <= 0) ? 5 : count;
            count = count > 9 ? 9 : count;
            
            // Stored before the location check below, so when that check shows its dialog and
            // returns, the holder stays in the map until it is replaced or removed.
            callBackMap.put("chooseImage2", new CallBackHolder(success, fail, complete, cancel, null));
            
            if(bNeedImgAddr || bNeedShootTime){
                boolean bOpenLocationService = GisUtil.isLocationServiceOpen();
                // Asking for address or shoot time needs both an enabled location service and
                // camera permission. If either is missing, the user gets a dialog whose confirm
                // button opens the settings screen, and nothing is picked.
                if(!bOpenLocationService || !DeviceUtil.checkDeviceCameraPermission()){
                    PromptUtil.showCustomAlertMessage(null,
                            instance.getString(R.string.uc_bbs_shootimg_location_service_open_tip),
                            instance.getString(R.string.common_cancel_btn_title),
                            instance.getString(R.string.uc_bbs_location_setting_guide_tip), instance, null,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // android.settings.SETTINGS is the system's main settings
                                    // screen; it is started for a result under request code 0.
                                    Intent intent = new Intent("android.settings.SETTINGS");
                                    instance.startActivityForResult(intent, 0);
                                }
                            }, true);

                    return;
                }
            }
            
            // compressType and count matter only where the album picker opens; shootImage takes
            // neither.
            int compressType = AlbumsActivity.MediaSizeType.COMPRESSED.getValue();
            // IMAGE_FROM_ALBUM opens the album picker
            if (type == BeeJSApi.IMAGE_FROM_ALBUM) {
                // Type 0 is also the value that a missing "type" field produces through optInt.
                startAlbumSelectActivity(count, compressType);
            } else if (type == BeeJSApi.IMAGE_FROM_CAMERA) {
                shootImage();
            } else if (type == BeeJSApi.IMAGE_FROM_CAMERA_AND_ALBUM) {
                // The menu entries are string resource ids, and the listener compares idx against
                // these same ids, so reordering here only changes the order the entries are shown
                // in.
                List<Integer> operList = new ArrayList<Integer>(3);
                operList.add(Integer.valueOf(R.string.chatmedia_shoot_label));
                operList.add(Integer.valueOf(R.string.chatmedia_select_menu_image));
                operList.add(Integer.valueOf(R.string.msg_cancel_menu_title));
                PromptUtil.showMsgMenu(null, operList, instance, new mediaMenuClickListener(count, compressType), false);
            } else if (type == BeeJSApi.IMAGE_SHOOT_IMAGE_MENU) {
                // Camera-only menu: take a photo or cancel.
                List<Integer> operList = new ArrayList<Integer>(2);
                operList.add(Integer.valueOf(R.string.chatmedia_shoot_label));
                operList.add(Integer.valueOf(R.string.msg_cancel_menu_title));
                PromptUtil.showMsgMenu(null, operList, instance, new mediaMenuClickListener(count, compressType), false);
            }
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    /**
     * Starts AlbumsActivity with media type 1, video loading off, choose-image mode, and the given
     * limit and size type. Both namespaces use request code 100, so the result alone does not tell
     * which one asked.
     */
    private void startAlbumSelectActivity(int count, int compressType){
    	Intent intent = new Intent(instance, AlbumsActivity.class);
    	intent.putExtra("extra_media_type", 1);
    	intent.putExtra("extra_media_size_type", compressType);
    	intent.putExtra("extra_media_count", count);
    	intent.putExtra("extra_albums_is_load_video", false);
    	intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.CHOOSE_IMG.getValue());
    	instance.startActivityForResult(intent, 100);
    }
    
    /**
     * Menu listener for doChooseImage2; it carries count and size type to the album picker in case
     * that entry is chosen.
     */
    private class mediaMenuClickListener implements OnMenuClickListener {
        private int count;
        private int compressType;
        
        public mediaMenuClickListener(int count, int compressType){
            this.count = count;
            this.compressType = compressType;
        }
        
        @Override
        public void onClick(Dialog dlg, int idx) {
            // The cancel entry matches neither branch, so it only dismisses the dialog; the other
            // two entries also dismiss it after starting their activity.
            if (idx == R.string.chatmedia_shoot_label) {
                shootImage();
            } else if (idx == R.string.chatmedia_select_menu_image) {
                startAlbumSelectActivity(count, compressType);
            }
            
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    }
    
    /**
     * Needs external storage and camera permission; if either is missing, a denied toast is shown
     * and the camera is not launched. The photo goes to a new file in the temp directory and comes
     * back to the host under request code 2.
     */
    public void shootImage() {
        LogUtil.i(TAG, "shootImage");
        
        if (!DeviceUtil.hasSDCard()) {
            UCPermission.showDeniedToast(7);
            return;
        }
        
        if (!DeviceUtil.checkDeviceCameraPermission()) {
            UCPermission.showDeniedToast(6);
            return;
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 照相
        
        // The name is a random UUID plus ".jpg", giving each shot its own file; the path stays in
        // shootImagePath after this call.
        shootImagePath = Configuration.getTempDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".jpg";
        File file = new File(shootImagePath); // 先创建一个文件

        // 最后通过Uri的fromFile方法，将file转换成一个Uri，并设置拍照之后保存的位置
        try {
            // The empty file is created before launch so the camera has a target. If creation
            // fails, the error is logged and the camera is not launched.
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, "shootImage->io exception: %s", e.getMessage());
            return;
        }
        // "output" is the extra that the standard image-capture intent reads as the location to
        // write the full-size photo to.
        intent.putExtra("output", Uri.fromFile(file));
        // Taken just before launch, and only when the shoot time was requested.
        if(bNeedShootTime){
            shootStartTime = System.currentTimeMillis();
        }
        instance.startActivityForResult(intent, 2);
    }
    
    /**
     * Each URL becomes an image MediaContent with only its download URL set, kept in page order,
     * and the viewer opens at currentIndex (0 when absent). An empty or missing urls array still
     * opens the viewer with an empty list. Success is reported as soon as the viewer starts.
     */
    private void doPreviewImage(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        Intent intent = new Intent(instance, ViewImageActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(data);
            int currentIndex = jsonObject.optInt("currentIndex");
            JSONArray urls = jsonObject.optJSONArray("urls");
            ArrayList<MediaContent> imgeContentList = new ArrayList<MediaContent>();
            if(urls != null && urls.length() > 0){
                for(int i=0; i<urls.length(); i++){
                    MediaContent content = new MediaContent();
                    content.media_down_url = urls.optString(i);
                    content.media_type = ChatMediaType.MediaTypeImage;
                    imgeContentList.add(content);
                }
            }
            
            intent.putExtra("extra_custom_index", 0);
            intent.putExtra("extra_current_index", currentIndex);
            intent.putExtra("extra_clip_Msg_Flag", false);
            intent.putExtra("extra_need_data", false);
            intent.putExtra("extra_media_content_list", imgeContentList);
            instance.startActivity(intent);
            success.onCallBack("");
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    /**
     * Checks run in order, and the first one that fails answers: the path exists and lies in a
     * page-visible folder (isPageFile), ImageUtil treats it as an image, and the network is up.
     * Only then do the trimmed path and a fresh holder go to FileTransferUtil; nothing is answered
     * here on that path.
     */
    private void doUploadImage(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String filePath = jsonObject.optString("localPath");
            // The path is trimmed before the existence and folder checks, so " /a/b.jpg " is
            // tested as "/a/b.jpg".
            if(filePath == null || !FileUtil.fileExists(filePath.trim()) || !isPageFile(filePath.trim())){
                fail.onCallBack(errorString(ApiErrorCode.ERROR_FILE_PATH.getValue()));
                return;
            }
            // only image can be uploaded.
            if(!ImageUtil.isImg(filePath)){
                fail.onCallBack(errorString(ApiErrorCode.ERROR_FILE_PATH.getValue()));
                return;
            }
            if(!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())){
                fail.onCallBack(errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                return;
            }
            FileTransferUtil.getInstance().uploadJsApiFile(filePath.trim(), instance, new CallBackHolder(success, fail, complete, cancel, trigger));
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    /**
     * serverId must be non-empty and the network must be up. The id and a fresh holder then go to
     * FileTransferUtil, and nothing is answered here on that path.
     */
    private void doDownloadImage(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);            
            String serverId = jsonObject.optString("serverId");
            if(serverId == null || serverId.length() == 0){
                fail.onCallBack(errorString(ApiErrorCode.ERROR_FILE_ID.getValue()));
                return;
            }
            if(!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())){
                fail.onCallBack(errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                return;
            }
            FileTransferUtil.getInstance().downloadJsApiFile(serverId, instance, new CallBackHolder(success, fail, complete, cancel, trigger));
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
        
    }
    
    /**
     * Passes the non-empty message, the host, a fresh holder and the host's app id to
     * ApiMessageSenderUtil. A missing or empty message fails with INVALID_PARMETER, and no network
     * fails with NETWORK_ERROR.
     */
    private void doSendTextMessageToApp(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String message = jsonObject.optString("message");
            if(message == null || message.length() == 0){
                fail.onCallBack(errorString(ApiErrorCode.INVALID_PARMETER.getValue()));
                return;
            }
            if(!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())){
                fail.onCallBack(errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                return;
            }
            ApiMessageSenderUtil.getInstance().sendApiTextMessage(message, instance, new CallBackHolder(success, fail, complete, cancel, trigger), instance.getAppId());
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Applies the same existence and folder checks as doUploadImage to the trimmed localPath. The
     * accepted path goes to ApiMessageSenderUtil with the host's app id.
     */
    private void doSendImageMessageToApp(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String filePath = jsonObject.optString("localPath");
            if(filePath == null || !FileUtil.fileExists(filePath.trim()) || !isPageFile(filePath.trim())){
                fail.onCallBack(errorString(ApiErrorCode.ERROR_FILE_PATH.getValue()));
                return;
            }
            if(!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())){
                fail.onCallBack(errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                return;
            }
            ApiMessageSenderUtil.getInstance().sendApiImageMessage(filePath.trim(), instance, new CallBackHolder(success, fail, complete, cancel, trigger), instance.getAppId());
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Same path and network checks as doSendImageMessageToApp; the accepted trimmed path is sent
     * as a file message.
     */
    private void doSendFileMessageToApp(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String filePath = jsonObject.optString("localPath");
            if (filePath == null || !FileUtil.fileExists(filePath.trim()) || !isPageFile(filePath.trim())) {
                fail.onCallBack(errorString(ApiErrorCode.ERROR_FILE_PATH.getValue()));
                return;
            }
            if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {
                fail.onCallBack(errorString(ApiErrorCode.NETWORK_ERROR.getValue()));
                return;
            }
            ApiMessageSenderUtil.getInstance().sendApiFileMessage(filePath.trim(), instance, new CallBackHolder(success, fail, complete, cancel, trigger), instance.getAppId());
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Stores uploadToFS and the callbacks, then opens AudioRecordActivity with
     * extra_is_voice_record set. Its result comes back to the host under request code 103.
     */
    private void doRecordAudio(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            bUploadVoice = jsonObject.optBoolean("uploadToFS");
            
            callBackMap.put("recordAudio", new CallBackHolder(success, fail, complete, cancel, trigger));
            
            Intent voiceRecordIntent = new Intent(instance, AudioRecordActivity.class);
            voiceRecordIntent.putExtra("extra_is_voice_record", true);
            instance.startActivityForResult(voiceRecordIntent, 103);
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Opens AudioRecordActivity with the page's url under the extra key "voice/" and without the
     * record flag that doRecordAudio sets. A missing url is sent as an empty string.
     */
    private void doPlayAudio(String data, CallBackFunction success, CallBackFunction fail) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String audioUrl = jsonObject.optString("url");
            int duration = jsonObject.optInt("duration");
            
            Intent voicePlayIntent = new Intent(instance, AudioRecordActivity.class);
            voicePlayIntent.putExtra("voice/", audioUrl);
            // The duration is divided by 1000 with integer division: 2500 becomes 2, 999 becomes
            // 0, and an absent field stays 0.
            voicePlayIntent.putExtra("extra_audio_duration", duration/1000);
            instance.startActivity(voicePlayIntent);
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Opens FileReceiveActivity, flagged as started from JavaScript, with the document's URL,
     * display name and size. A missing size is sent as 0, and missing strings as empty.
     */
    private void doPreviewDoc(String data, CallBackFunction success, CallBackFunction fail) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String docUrl = jsonObject.optString("url");
            String docName = jsonObject.optString("name");
            int fileSize = jsonObject.optInt("size");
                        
            Intent docPreviewIntent = new Intent(instance, FileReceiveActivity.class);
            docPreviewIntent.putExtra("extra_from_js", true);
            docPreviewIntent.putExtra("extra_doc_download_url", docUrl);
            docPreviewIntent.putExtra("extra_title", docName);
            docPreviewIntent.putExtra("extra_file_size", fileSize);
            instance.startActivity(docPreviewIntent);
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Finds the sub-task whose id equals current_sub_task_id and opens the activity for its type,
     * passing that id. A missing taskInfo object fails with INVALID_PARMETER.
     */
    private void doProcessSubTask(String data, CallBackFunction success, CallBackFunction fail) {
        try {
            LogUtil.i(TAG, "doProcessSubTask-> data = %s", data);
            JSONObject jsonObject = new JSONObject(data);
            JSONObject taskInfo = jsonObject.optJSONObject("taskInfo");
            if (taskInfo == null) {
                fail.onCallBack(errorString(ApiErrorCode.INVALID_PARMETER.getValue()));
                return;
            }
            // Set before any lookup, so the helper holds the task data and preview flag even when
            // no sub-task is opened.
            BBSTaskHelper.getInstance().setPreview(instance.isPreview());
            BBSTaskHelper.getInstance().setDataSet(taskInfo);
            Intent intent = null;
            // A missing current_sub_task_id reads as 0. It then matches a sub-task with id 0, or
            // one with no id field, since optInt gives 0 for both.
            int currentSubTaskId = taskInfo.optInt("current_sub_task_id");            
            JSONArray subTaskArray = taskInfo.optJSONArray("sub_task_list");
            if (subTaskArray == null) {
                return;
            }
            // Only the first sub-task with a matching id is considered, because both branches
            // below return. For example, current_sub_task_id 7 with
            // [{"id":3,"type":"text"},{"id":7,"type":"radio"}] skips the first entry and opens
            // BBSChooseTaskActivity in radio mode for id 7.
            for (int i = 0; i < subTaskArray.length(); i++) {
                JSONObject subTaskInfo = (JSONObject) subTaskArray.get(i);
                // The id is read as an int and widened to long, so the extra below is put as a
                // long.
                long id = subTaskInfo.optInt("id");
                if (id != currentSubTaskId) {
                    continue;
                }
                String type = subTaskInfo.optString("type");
                if ("text".equals(type)) {
                    intent = new Intent(instance, BBSTxtTaskActivity.class);
                } else if ("image".equals(type)) {
                    intent = new Intent(instance, BBSImgTaskActivity.class);
                } else if ("audio".equals(type)) {
                    intent = new Intent(instance, BBSAudioTaskActivity.class);
                } else if ("geo".equals(type)) {
                    intent = new Intent(instance, BBSGeoTaskActivity.class);
                } else if ("video".equals(type)) {
                    intent = new Intent(instance, BBSVideoTaskActivity.class);
                } else if ("longtext".equals(type)) {
                    intent = new Intent(instance, BBSLongTxtTaskActivity.class);
                } else if ("radio".equals(type)) {
                    // radio and checkbox share one activity, and the boolean extra tells it which
                    // of the two it is showing.
                    intent = new Intent(instance, BBSChooseTaskActivity.class);
                    intent.putExtra("extra_bbs_sub_task_is_radio", true);
                } else if ("checkbox".equals(type)) {
                    intent = new Intent(instance, BBSChooseTaskActivity.class);
                    intent.putExtra("extra_bbs_sub_task_is_radio", false);
                } else if ("score".equals(type)) {
                    intent = new Intent(instance, BBSScoreTaskActivity.class);
                } else if ("file".equals(type)) {
                    intent = new Intent(instance, BBSFileTaskActivity.class);
                }
                // An unknown or missing type leaves intent null and ends the call without opening
                // anything.
                if(intent == null){
                    return;
                } else {
                    intent.putExtra("extra_bbs_sub_task_id", id);
                    instance.startActivity(intent);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Ignores data. Answers {"session":"<login session id>"} when a user is logged in and "{}"
     * otherwise.
     */
    private void doRequestParams(String data, CallBackFunction success, CallBackFunction fail) {
        try {
            JSONObject jsonObject = new JSONObject();
            UserInfo user = MyApplication.getInstance().getLoginUser();
            if (user != null) {
                jsonObject.put("session", user.loginSessionID);
                LogUtil.d(TAG, "doRequestParams -> session added");
            }
            success.onCallBack(jsonObject.toString());
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }

    /**
     * Only content is logged, at info level with a fixed prefix: {"content":"hi"} logs "js api
     * log: hi".
     */
    private void doWriteLog(String data, CallBackFunction success, CallBackFunction fail) {
        try {
            JSONObject jsObject = new JSONObject(data);
            jsObject.optInt("logLevel");
            String content = jsObject.optString("content");
            LogUtil.i(TAG, "js api log: " + content);
        } catch (JSONException e) {
            fail.onCallBack(errorString(ApiErrorCode.INVALID_JSON.getValue()));
        }
    }
    
    /**
     * Finishes the host only if it is an Activity; otherwise nothing happens.
     */
    private void doCloseWindow(String data, CallBackFunction success, CallBackFunction fail, CallBackFunction complete, CallBackFunction cancel, CallBackFunction trigger) {
        if (instance != null && instance instanceof Activity) {
            instance.finish();
        }
    }
    
    /**
     * 获取与接口名称对于的回调
     */
    public CallBackHolder getCallBackHolder(String funcName) {
        // Looks up the key the call was stored under and returns null when nothing is pending
        // there. The holder stays stored after this lookup.
        return callBackMap.get(funcName);
    }
    
    /**
     * 移除CallBackHolder
     */
    public void removeCallBackHolder(String funcName) {
        // Without removal, a holder stays until a new call with the same key replaces it.
        callBackMap.remove(funcName);
    }
    
    /**
     * A page's local path lies in the shared storage (the album's pictures, the camera's temp folder)
     * or in the folder downloadImage saves to; the app's private files are not the page's.
     */
    private static boolean isPageFile(String path) {
        // getCanonicalPath resolves "." and ".." segments and symbolic links, so a path cannot
        // match a root by its spelling alone; "<root>/../x" resolves outside "<root>" and fails.
        try {
            // A separator is appended to both sides of the prefix test so that a sibling sharing a
            // name prefix does not match. With root /storage/emulated/0, the path
            // /storage/emulated/01/a.jpg becomes /storage/emulated/01/a.jpg/, which does not start
            // with /storage/emulated/0/; the root itself becomes /storage/emulated/0/ and does
            // match.
            String canonical = new File(path).getCanonicalPath() + File.separator;
            return canonical.startsWith(new File(DeviceUtil.getExternalStorage()).getCanonicalPath() + File.separator)
                    || canonical.startsWith(new File(Configuration.getUserImageDirectoryPath()).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // An I/O error while resolving counts as not a page file, so the caller fails with
            // ERROR_FILE_PATH.
            return false;
        }
    }

    /**
     * 返回错误的JSON字符串
     */
    public static String errorString(int code) {
        // Builds the fail payload by concatenation, so errorString(3) gives {"errorCode":3}.
        // Callers pass the numeric value of an ApiErrorCode.
        return "{\"errorCode\":" + code + "}";
    }
    
    /**
     * 重置权限
     */
    public void resetPermission() {
        // After this, every gated handler answers INVALID_APP_TOKEN again until a later config
        // call matches a signature.
        this.isForbidden = true;
    }
}
