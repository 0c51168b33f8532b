/*
 * Android Handler that maps message codes to overridable callbacks, each empty by default. It
 * calls onMessageDone after every message, including unknown codes.
 */
package com.sellelor.uc.base.log;

import android.os.Handler;
import android.os.Message;

public class JobHandler extends Handler {
public static final int JOB_START = 0;
public static final int JOB_ERROR = 1;
public static final int JOB_SUCCEED = 2;
public static final int JOB_PROGRESS = 3;
public static final int JOB_FAILED = 4;

    protected void onStart(Object object) {

    }

    protected void onSucceed(Object object) {

    }

    protected void onProgress(Object object) {

    }

    protected void onFailed(Object object) {

    }

    protected void onMessageDone(Message message) {

    }

    private static final String TAG = "JobHandler";

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case JOB_START:
            onStart(msg.obj);
            break;
        case JOB_ERROR:
            Exception exception;
            // JOB_ERROR always reaches onFailed with a String: the exception's message, or
            // "JOB_ERROR" when obj is not an Exception. JOB_FAILED passes obj unchanged instead.
            if (msg.obj != null && msg.obj instanceof Exception) {
                exception = (Exception) msg.obj;
            } else {
                exception = new Exception("JOB_ERROR");
            }

            onFailed(exception.getMessage());
            LogUtil.d(TAG, "JOB_ERROR error=" + exception.getMessage());
            break;
        case JOB_SUCCEED:
            onSucceed(msg.obj);
            break;
        case JOB_PROGRESS:
            onProgress(msg.obj);
            break;
        case JOB_FAILED:
            onFailed(msg.obj);
            break;
        default:
            break;
        }// switch
        onMessageDone(msg);
    }

    public void sendProgressMsg(int value){
        Message message = obtainMessage(JOB_PROGRESS);
        // The int is autoboxed to an Integer in obj.
        message.obj = value;
        sendMessage(message);
    }

}
