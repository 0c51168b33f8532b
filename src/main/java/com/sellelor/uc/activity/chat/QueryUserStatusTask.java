/*
 * Queries user online status on a background thread and delivers the result on the UI thread. With
 * the listener constructor, the listener receives the status list, or null on failure. On success,
 * every UserStatusManager listener is also notified, and statuses for the ids in cachedUserIds are
 * stored in the status cache. The four-argument constructor sets no listener, so only the global
 * notification and caching take place.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

public class QueryUserStatusTask extends AsyncTask<Void, Integer, ReturnMessage> {

    private static final String TAG = "QueryUserStatusTask";

    int[] userIds;
    int[] cachedUserIds;
    int[] groupIds;
    boolean fullQuery;

    private OnTaskFinishListener listener;

    public QueryUserStatusTask(int[] userIds, int[] cachedUserIds, int[] groupIds, boolean fullQuery) {
        this.userIds = userIds;
        this.cachedUserIds = cachedUserIds;
        this.groupIds = groupIds;
        this.fullQuery = fullQuery;
    }
    
    public QueryUserStatusTask(int[] userIds, OnTaskFinishListener<List<UserStatusManager.UserStatus>> finishListener) {
        // This form queries only the given users. There is no cache list, no group list, and the
        // query is not a full one.
        this(userIds, null, null, false);
        this.listener = finishListener;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        return queryStatus(params);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleResult(result);
    }

    protected ReturnMessage queryStatus(Void... params) {
        return UCClient.getInstance().queryUserstatus(userIds, cachedUserIds, groupIds, fullQuery);
    }

    protected void handleResult(ReturnMessage returnMessage) {

        boolean result = returnMessage.isSuccessFul();
        
        if (listener != null) {
            List<UserStatusManager.UserStatus> statusList = null;
            if (result) {
                statusList = (List<UserStatusManager.UserStatus>) returnMessage.body;
            }
            listener.onFinish(statusList);
        }

        // The listener is cleared after one delivery, so it is notified at most once.
        this.listener = null;

        if (!result) {
            LogUtil.w(TAG, "onPostExecute -》returnMessage error" + returnMessage);
        } else {

            List<UserStatusManager.UserStatus> statusList = (List<UserStatusManager.UserStatus>) returnMessage.body;

            UserStatusManager.getInstance().notifyAllListener(false, statusList);

            // 将缓存列表中用户的状态写入缓存
            if (cachedUserIds == null) {
                return;
            }

            // Only ids that are both in cachedUserIds and in the result get cached. For example,
            // cached [1, 2] with results for 2 and 3 caches user 2 only. The first matching status
            // for each id is used.
            for (int userId : cachedUserIds) {
                for (UserStatusManager.UserStatus status : statusList) {
                    if (userId == status.userID) {
                        UserStatusManager.getInstance().addCachedStatus(status.userID, status.status);
                        break;
                    }
                }
            }

        }
    }
}
