/*
 * Reads the boolean access_type setting off the main thread and passes it to a listener inside a
 * ReturnMessage with error code 0 and the value as its body. doInBackground calls loadAccessType,
 * and onPostExecute passes the result to onAccessTypeLoaded, which notifies the listener if one
 * was given.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

public class LoadAccessTypeTask extends AsyncTask<Void, Integer, ReturnMessage> {

    private String TAG = LoadAccessTypeTask.class.getSimpleName();
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

    public LoadAccessTypeTask(OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        this.onTaskFinishListener = onTaskFinishListener;
    }

    protected ReturnMessage loadAccessType(Void... params) {
        boolean callType = AppFactory.getSettingDAO().getAccessTypeValue("access_type");
        LogUtil.v(TAG,"callType is "+callType);
        ReturnMessage ret = new ReturnMessage();
        ret.errorCode = 0;
        // The boolean is autoboxed, so listeners read the body as a Boolean.
        ret.body = callType;
        return ret;
    }

    protected void onAccessTypeLoaded(ReturnMessage result) {
        // With no listener, the loaded value is simply dropped.
        if (onTaskFinishListener != null) {
            onTaskFinishListener.onFinish(result);
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return loadAccessType(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage returnMessage) {
        onAccessTypeLoaded(returnMessage);
    }
}
