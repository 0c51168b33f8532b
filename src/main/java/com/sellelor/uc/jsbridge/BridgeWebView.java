package com.sellelor.uc.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与本地互相调用的 WebView。
 * <p>
 * 页面加载完成后注入脚本 window.BeeJSBridge：网页调用 BeeJSBridge.callHandler(name, data, callbacks)
 * 时，脚本经 console 输出 "__JS_CALL_NATIVE_MESSAGE_PREFIX__" + {"handlerName","data","callbackId"}，
 * 由页面的 WebChromeClient 交给 {@link #handleJSCall}；本地处理后按 success/fail/complete/cancel/trigger
 * 回调网页。本地调用网页用 {@link #callHandler}，网页的回复经 "__JS_RETURN_DATA_PREFIX__" +
 * {"responseId","responseData"} 交给 {@link #handleJSReturnData}。
 */
public class BridgeWebView extends WebView {

    public interface PageLoadListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    static final String BRIDGE_JS = "javascript:(function(){if(window.BeeJSBridge){return;}"
            + "var cbs={},n=0,handlers={};"
            + "window.BeeJSBridge={"
            + "callHandler:function(name,data,callbacks){var id=null;if(callbacks){id='cb_'+(++n);cbs[id]=callbacks;}"
            + "console.log('__JS_CALL_NATIVE_MESSAGE_PREFIX__'+JSON.stringify({handlerName:name,data:data,callbackId:id}));},"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var c=cbs[m.responseId];"
            + "if(c&&c[m.type]){c[m.type](m.responseData);}if(m.type=='complete'){delete cbs[m.responseId];}return;}"
            + "var h=handlers[m.handlerName];var r=h?h(m.data):null;"
            + "if(m.callbackId){console.log('__JS_RETURN_DATA_PREFIX__'+JSON.stringify({responseId:m.callbackId,responseData:r}));}}"
            + "};})();";

    private final Map<String, BeeBridgeHandler> handlers = new HashMap<String, BeeBridgeHandler>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    private BeeBridgeHandler defaultHandler;
    private PageLoadListener pageLoadListener;
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pageLoadListener != null) {
                    pageLoadListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadUrl(BRIDGE_JS);
                if (pageLoadListener != null) {
                    pageLoadListener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (pageLoadListener != null) {
                    pageLoadListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    /** 没有注册的接口名交给它处理 */
    public void setDefaultHandler(BeeBridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BeeBridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** 调用网页注册的接口；网页的返回值交给 callBack（可为 null） */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            return;
        }
        dispatchToJs(message);
    }

    /** 网页调用本地接口：{"handlerName","data","callbackId"} */
    public void handleJSCall(String json) {
        final String handlerName;
        final String data;
        final String callbackId;
        try {
            JSONObject message = new JSONObject(json);
            handlerName = message.optString("handlerName");
            data = message.isNull("data") ? null : message.get("data").toString();
            callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        } catch (JSONException e) {
            return;
        }
        BeeBridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.beeHandler(data, response(callbackId, "success"), response(callbackId, "fail"),
                response(callbackId, "complete"), response(callbackId, "cancel"), response(callbackId, "trigger"));
    }

    /** 网页对本地调用的回复：{"responseId","responseData"} */
    public void handleJSReturnData(String json) {
        try {
            JSONObject message = new JSONObject(json);
            CallBackFunction callBack = responseCallbacks.remove(message.optString("responseId"));
            if (callBack != null) {
                callBack.onCallBack(message.isNull("responseData") ? null : message.get("responseData").toString());
            }
        } catch (JSONException ignored) {
        }
    }

    private CallBackFunction response(final String callbackId, final String type) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject message = new JSONObject();
                try {
                    message.put("responseId", callbackId);
                    message.put("type", type);
                    message.put("responseData", data);
                } catch (JSONException e) {
                    return;
                }
                dispatchToJs(message);
            }
        };
    }

    private void dispatchToJs(JSONObject message) {
        final String script = "javascript:window.BeeJSBridge&&BeeJSBridge._handleMessageFromNative(" + message + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }
}
