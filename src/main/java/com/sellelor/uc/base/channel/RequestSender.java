/*
 * Static helpers for the upstream side. sendData hands a packet to the shared channel thread pool
 * so the write happens off the caller's thread. newConnection builds a URL from its parts.
 * setConnectParams copies a map into request headers.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

/**
 * Request Sender
 *
 */
public class RequestSender {
    private static final String TAG = "RequestSender";

    public static void sendData(UsPacket packet){
        ThreadPool.CHANNEL_THREAD_POOL.execute(new UsTask(packet));
    }

    public static HttpURLConnection newConnection(NetConnectProtocolType type, String host, int port, String path)
            throws IOException {
        // Any type other than HTTP, including TCP and UDP, produces an "https" URL.
        String protocol = (type == NetConnectProtocolType.HTTP) ? "http" : "https";
        URL url = new URL(protocol, host, port, path);
        HttpURLConnection tunnel =  (HttpURLConnection) url.openConnection();

        return tunnel;
    }


    /**
     * Must run before the connection is made, because HttpURLConnection refuses new request
     * properties once connected. A null connection or map is logged and skipped. Content-Length is
     * only logged more loudly and is otherwise set like any other key.
     */
    public static void setConnectParams(HttpURLConnection conn, Map<String,String> options){
        if(conn == null || options == null){
            LogUtil.i(TAG, "setConnectParams->conn or options is null, conn=%s, options=%s "
                    , conn, options);
            return;
        }

        Set<String> keys = options.keySet();

        for(String key : keys){
            String value = options.get(key);
            if("Content-Length".equals(key)){
                LogUtil.i(TAG, "setConnectParams->Content-Length = %s", value);
            }
            conn.setRequestProperty(key, value);
            LogUtil.d(TAG, "setConnectParams->key = %s, value = %s", key, value);
        }

    }

}
