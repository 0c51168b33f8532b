/*
 * Fetches the changed conference list from ConfCalendarMgr in the background and passes whatever
 * comes back, null included, to the listener on the main thread.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;

public class RequestChangedConfTask extends AsyncTask<Void, Void, ReturnMessage> {
    private String TAG = RequestChangedConfTask.class.getSimpleName();

    private OnTaskFinishListener<ReturnMessage> listener;
    /**
     * A positive value selects a shared user; zero or less falls back to the app's own user ID.
     */
    private int shareUserId;
    private long startTime;
    private long endTime;

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyListener(result);
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return fetchChangedConfs(params);
    }

    /**
     * startTime and endTime stay 0 with this constructor.
     */
    public RequestChangedConfTask(OnTaskFinishListener<ReturnMessage> listener, int shareUserId) {
        this.listener = listener;
        this.shareUserId = shareUserId;
    }

    public RequestChangedConfTask(OnTaskFinishListener<ReturnMessage> listener, int shareUserId, long startTime,
            long endTime) {
        this.listener = listener;
        this.shareUserId = shareUserId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private int getRealUserId() {
        return shareUserId > 0 ? shareUserId : MyApplication.getInstance().getAppUserId();
    }

    /**
     * Clears the update flag for the resolved user ID before fetching. The fetch itself receives
     * the raw shareUserId and startTime.
     */
    protected ReturnMessage fetchChangedConfs(Void... params) {
        LogUtil.i(TAG, " doInBackground-> start task ");
        ConfCalendarMgr.getInstance().putConfUpdateKey(getRealUserId(), false);
        return ConfCalendarMgr.getInstance().getChangedConfInfoList(shareUserId, startTime);
    }

    protected void notifyListener(ReturnMessage result) {
        if (listener != null)
            listener.onFinish(result);
        super.onPostExecute(result);
    }

}
