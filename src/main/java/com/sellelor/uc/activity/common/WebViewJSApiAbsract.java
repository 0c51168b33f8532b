/*
 * Base class for a group of JavaScript bridge handlers that share a namespace on one
 * BridgeWebView. The constructor builds a "namespace." prefix and then calls the subclass's
 * registerApis. The registerHandler calls made there join that prefix to each handler name, and
 * fireEvent uses the same prefix when it calls into the page.
 */
package com.sellelor.uc.activity.common;

import com.sellelor.uc.jsbridge.BeeBridgeHandler;
import com.sellelor.uc.jsbridge.BridgeWebView;

public abstract class WebViewJSApiAbsract {
    
    private String prefix = null;
    private BridgeWebView webview = null;
    
    /**
     * webview and prefix are set before registerApis runs, because registerHandler needs them. The
     * subclass's own field initialisers have not run yet at that point. For example, namespace
     * "conf" and handler "join" register "conf.join". A null or empty namespace leaves prefix
     * null, so the bare name is used.
     */
    public WebViewJSApiAbsract(String apiNamespace, BridgeWebView webview) {
        this.webview = webview;
        if(apiNamespace != null && !apiNamespace.isEmpty()){
            StringBuilder sb = new StringBuilder();
            sb.append(apiNamespace);
            sb.append(".");
            
            prefix = sb.toString();
        }
        registerApis();
    }

    protected abstract void registerApis();

    protected void registerHandler(String handlerName, BeeBridgeHandler handler){
        if (handlerName == null || handlerName.isEmpty()) {
            return;
        } else {
            StringBuilder sb = new StringBuilder();
            if (prefix != null && !prefix.isEmpty()) {
                sb.append(prefix);
            }
            sb.append(handlerName);
            
            webview.registerHandler(sb.toString(), handler);
        }
    }
    
    /**
     * Ignores the instance prefix and uses the given namespace. For example, namespace "a.b" with
     * name "c" registers "a.b.c".
     */
    protected void registerNestedHandler(String namespace, String handlerName, BeeBridgeHandler handler){
        if (handlerName == null || handlerName.isEmpty()) {
            return;
        } else {
            StringBuilder sb = new StringBuilder();
            if (namespace != null && !namespace.isEmpty()) {
                sb.append(namespace);
                sb.append(".");
            }
            sb.append(handlerName);
            
            webview.registerHandler(sb.toString(), handler);
        }
    }
   
    /**
     * Calls the page-side handler named prefix plus eventName, with no callback. A null or empty
     * eventName sends nothing.
     */
    public void fireEvent(String eventName, String response){
        if (eventName == null || eventName.isEmpty()) {
            return;
        } else {
            StringBuilder sb = new StringBuilder();
            if (prefix != null && !prefix.isEmpty()) {
                sb.append(prefix);
            }
            sb.append(eventName);
            
            webview.callHandler(sb.toString(), response, null);
        }
    }
}
