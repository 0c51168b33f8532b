/*
 * Runs a one-time data initialization off the main thread: it clears file storage, sets up the
 * device database from a bundled raw resource, and posts the outcome as message 201 to a
 * caller-supplied Handler. Only startInit creates tasks, and the static instance keeps at most one
 * run active at a time. onPostExecute and onCancelled clear that instance, so the next call starts
 * a fresh run. A caller arriving while a run is in progress just replaces the handler, so the
 * final message goes to the most recently registered handler.
 */
package com.sellelor.uc.biz.settings;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;

/**
 * task for initializing the data
 * 
 */
public class InitTask extends AsyncTask<Void, Void, ReturnMessage> {
    
    private static final String TAG = "InitTask";
    private Handler handler;
    
    private InitTask() {
    }
    
    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return initInBackground(params);
    }
    
    protected ReturnMessage initInBackground(Void... params) {
        try {
            // Any exception from initialization is turned into a ReturnMessage with code -1, so
            // onPostExecute still runs and the static instance is still released.
            return initProgress();
        } catch (Exception e) {
            return new ReturnMessage(-1);
        }
    }
    
    @Override
    protected void onPostExecute(ReturnMessage param) {
        handleInitResult(param);
    }
    
    protected void handleInitResult(final ReturnMessage param) {
        LogUtil.i(TAG, "initProcess end");
        if (param.isSuccessFul()) {
            sendHandlerMsg(201, param.body);
        } else {
            sendHandlerMsg(201, false);
        }
        instance = null;
        super.onPostExecute(param);
    }
    
    @Override
    protected void onCancelled() {
        instance = null;
        super.onCancelled();
    }
    
    private ReturnMessage initProgress() {
        LogUtil.i(TAG, "initProcess");
        SystemInit.clearFileStorage();
        SystemInit.initDB("device.db", 8, R.raw.device);
        
        return new ReturnMessage(0, null, true);
    }
    
    private void sendHandlerMsg(int msgType, Object param) {
        if (handler != null) {
            Message message = null;
            message = handler.obtainMessage(msgType, param);
            handler.sendMessage(message);
        } else {
            LogUtil.w(TAG, "handler is null");
        }
    }
    
    private static InitTask instance = null;
    
    public static void startInit(Handler handler) {
        synchronized (TAG) {
            // A cancelled instance is replaced rather than reused, because a cancelled AsyncTask
            // never reaches onPostExecute and would never deliver message 201.
            if (instance == null || instance.isCancelled()) {
                instance = new InitTask();
                instance.handler = handler;
                instance.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                LogUtil.d(TAG, "startInit->create a new initTask instance");
            } else {
                if (handler != null) {
                    instance.handler = handler;
                }
                LogUtil.d(TAG, "startInit->use current initTask instance");
            }
        }
        
    }
}
