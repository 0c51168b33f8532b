/*
 * Delivers downstream results to the native side through the four native callbacks, each keyed by
 * the channel handle. readResponse gathers the status code and all headers into one map for
 * onRequestCallBack. DsTask polls the response stream on its own thread and forwards each chunk
 * through onDataCallBack, or a code and message through onErrorCallBack.
 */
package com.sellelor.uc.base.channel;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response Receiver
 *
 */
public class ResponseReceiver {
    private static final String TAG = "ResponseReceiver";

    public static class DsTask extends Thread{
        private static final String TAG = "DsTask";
        private InputStream in;
        private long channel;

        /**
         * Volatile so that a stop set from another thread by disconnectDs is seen by the loop.
         */
        private volatile boolean stopFlag;

        public void setStopFlag(boolean stopFlag) {
            this.stopFlag = stopFlag;
        }

        public DsTask(InputStream in, long channel) {

            this.in = in;
            this.channel = channel;
            stopFlag = false;
            LogUtil.i(TAG, "Constructor->in = %s, channel = %d", this.in, channel);
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "run");
            // Each data callback carries at most 128 bytes, and the same array is refilled on
            // every read, so its contents change after the callback returns.
            byte data[] = new byte[128];

            try {
                while (!stopFlag){
                    if(in != null){
                        // Polling available() keeps the loop from blocking, so it keeps spinning
                        // until data arrives or the stop flag is set.
                        int count = in.available();
                        if(count > 0){
                            LogUtil.d(TAG, "run->available count = %d", count);
                            try {
                                count = in.read(data);
                            }catch (SocketTimeoutException e){
                                LogUtil.e(TAG, "run->read time out: %s", e.getMessage());
                                // After a read timeout the loop retries and checks the stop flag
                                // again.
                                continue;
                            }
                            if(count > 0){
                                onDataCallBack(data, count, channel);
                                LogUtil.d(TAG, "run->read data: %s", StringUtil.bytesToHexString(data));
                            }else {
                                // A count of 0 or -1 is reported as error 10000 and the loop
                                // continues.
                                onErrorCallBack(10000L, " read error, count = "+count, channel);
                                LogUtil.d(TAG, "run->read error, count less than 0: %d", count);
                            }
                        }
                    }else {
                        // With no stream, error 10001 is reported on every pass until the task is
                        // stopped.
                        onErrorCallBack(10001L, "read error, ds stream is null", channel);
                        LogUtil.d(TAG, "run->read error, input stream is null");
                    }
                }
                LogUtil.i(TAG, "run->task execute over, stopFlag = %b, channel =%d", stopFlag, channel);
            } catch (IOException e) {
                // Any I/O error ends the thread after reporting code 5; other exceptions report
                // 10009.
                LogUtil.e(TAG, "run->io exception", e);
                onErrorCallBack(5L, e.getMessage(), channel);
            }catch (Exception e){
                LogUtil.e(TAG, "run->exception", e);
                onErrorCallBack(10009L, e.getMessage(), channel);
            } finally {
                in = null;
            }
        }
    }

    /**
     * Response methods
     * @param headers response headers
     * @param channel http channel
     */
    public static native void onRequestCallBack(Map<String,String> headers, long channel);

    public static native void setSendReadyFlag(boolean flag, long channel);

    public static native void onDataCallBack(byte data[], int dataCount, long channel);

    public static native void onErrorCallBack(long code, String describe, long channel);

    /**
     * read response from connection
     * @param conn http connection
     */
    public static int readResponse(HttpURLConnection conn, long channel) throws IOException {
        if(conn == null){
            LogUtil.e(TAG, "readResponse->connection is null");
        }

        Map<String,String> headers = new HashMap<String, String>();
        //status code
        int statusCode = conn.getResponseCode();
        headers.put("Status-Code", String.valueOf(statusCode));

        // HttpURLConnection lists the status line under a null key, and HashMap accepts that key.
        Map<String, List<String>> reponseHeaders = conn.getHeaderFields();

        for (Map.Entry<String, List<String>> entry : reponseHeaders.entrySet()){
            LogUtil.d(TAG, "getResponseHeader->key = %s, value = %s", entry.getKey(), entry.getValue());
            // Multi-valued headers are joined, so ["a", "b"] becomes "a;b".
            headers.put(entry.getKey(), getString(entry.getValue()));

        }
        onRequestCallBack(headers, channel);

        LogUtil.i(TAG, "readResponse->read response success");

        return statusCode;
    }

    /**
     * A null list gives null and an empty list gives "".
     */
    private static String getString(List<String> list){
        if(list == null){
            return null;
        }

        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for(int i = 0 ; i < size ; i++){
            String value = list.get(i);
            sb.append(value);
            if(i != (size -1)){
                sb.append(';');
            }
        }

        return sb.toString();
    }
}
