/*
 * Loads recurring conference schedules in the background for a set of share user ids and reports
 * to a listener. Both constructors fill shareUserIdList. doInBackground runs
 * loadAllRecurrenceConf2, and onPostExecute forwards its ReturnMessage to the listener.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;

import java.util.ArrayList;
import java.util.List;

public class LoadAllRecurrenceConfTask extends AsyncTask<Void, Integer, ReturnMessage> {
    private List<Integer> shareUserIdList = new ArrayList<>();  //代人授权的会议日程
    private OnTaskFinishListener<ReturnMessage> onTaskFinishListener;

    public LoadAllRecurrenceConfTask(int shareUserId, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        // Only a positive id is added. Zero or a negative id leaves the list empty, which later
        // means a single load with id 0.
        if (shareUserId > 0) {
            shareUserIdList.add(shareUserId);
        }
        this.onTaskFinishListener = onTaskFinishListener;
    }

    public LoadAllRecurrenceConfTask(List<Integer> shareUserIdList, OnTaskFinishListener<ReturnMessage> onTaskFinishListener) {
        // The caller's list is stored as given, not copied.
        this.shareUserIdList = shareUserIdList;
        this.onTaskFinishListener = onTaskFinishListener;
    }

    protected ReturnMessage loadAllRecurrenceConf2(Void... params) {
        ReturnMessage rm = new ReturnMessage();
        if (!VerifyUtil.isNullOrEmpty(shareUserIdList)) {
            for (Integer shareUserId : shareUserIdList) {
                // Ids of zero or below in the list are loaded with id 0.
                if (shareUserId <= 0) {
                    ConfCalendarMgr.getInstance().loadAllRecurrenceConf(0);
                } else {
                    ConfCalendarMgr.getInstance().loadAllRecurrenceConf(shareUserId);
                }
            }
        } else {
            // Only this branch returns the manager's ReturnMessage. When ids are present, the
            // listener receives the new ReturnMessage created at the top of this method.
            rm = ConfCalendarMgr.getInstance().loadAllRecurrenceConf(0);
        }
        return rm;
    }


    @Override
    protected void onPostExecute(ReturnMessage returnMessage) {
        super.onPostExecute(returnMessage);
        if(onTaskFinishListener != null) {
            onTaskFinishListener.onFinish(returnMessage);
        }
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return loadAllRecurrenceConf2(params);
    }
}
