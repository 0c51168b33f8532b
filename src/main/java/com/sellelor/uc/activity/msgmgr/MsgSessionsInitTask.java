/*
 * Retries the first session-list sync. The worker waits two seconds and pulls the session list
 * again only if SessionMgr's first-sync state is still 0. On success it sets the state to 2 and
 * asks UCSDK to query the total message count.
 */
package com.sellelor.uc.activity.msgmgr;

import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.sdk.UCSDK;

public class MsgSessionsInitTask extends AsyncTask<Void, Void, ReturnMessage> {
    private final String TAG = "MsgSessionsInitTask";

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return waitAndRefresh(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleInitResult(result);
    }

    protected ReturnMessage waitAndRefresh(Void... params) {
        try {
            // An interrupt only prints the stack trace, and the refresh still runs.
            Thread.sleep(2 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return refreshInit();
    }

    private ReturnMessage refreshInit() {

        if (SessionMgr.getInstance().getFirstSyncState() == 0) {
            LogUtil.i(TAG, " refreshInit-> FirstSyncState  is  Constants.DATA_UPDATE_NOT");
            // 初始化会话列表的标志位未置为正常状态，重新同步一次
            return SessionMgr.getInstance().pullUpdateSessionList(1);
        }

        // null means no retry was needed, and handleInitResult treats it as nothing to do.
        return null;
    }

    protected void handleInitResult(ReturnMessage result) {
        if (result != null && result.isSuccessFul()) {
            SessionMgr.getInstance().setFirstSyncState(2);
            UCSDK.queryTotalMsgCount();
        }
    }
}
