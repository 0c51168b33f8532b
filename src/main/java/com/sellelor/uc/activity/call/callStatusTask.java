/*
 * Asks the server, in the background, for the call status of a list of user ids, then acts on the
 * reply on the main thread. errorCode 170 gets a network error toast, and other failures are only
 * logged. On success, the first id with status 1 stops handling: it may show an alert if it is
 * fromId or toId. Only if no id has status 1 is the listener told to proceed.
 */
package com.sellelor.uc.activity.call;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.rest.UCClient;

import java.util.HashMap;
import java.util.Map;

public class callStatusTask extends AsyncTask<Object, Object, ReturnMessage> {

    private static String TAG = callStatusTask.class.getSimpleName();
    private Context context;
    private OnTaskFinishListener listener;
    private int fromId;
    private int toId;

    /**
     * User ids whose call status is requested, set from execute's first argument.
     */
    private int[] userList;

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return requestStatus(params);
    }

    protected ReturnMessage requestStatus(Object... params) {
        // execute must be given an int[] as its first argument.
        this.userList = (int[]) params[0];
        LogUtil.i(TAG, "start callStatusTask...");
        AudioCallConference conference = new AudioCallConference();
        // The request carries the app user's id along with the id list.
        conference.userId = MyApplication.getInstance().getAppUserId();
        LogUtil.d(TAG, "userList: " + userList);
        return UCClient.getInstance().requestUserCallStatus(conference, userList);
    }

    protected void handleStatusResult(ReturnMessage result) {
        super.onPostExecute(result);
        if (result.errorCode == 170) {
            PromptUtil.showToastMessage(context.getString(R.string.common_network_error_msg), context, false);
        } else if (result.isSuccessFul()) {
            Map<Integer, Integer> map = new HashMap<Integer, Integer>();
            // Scans the id-to-status map. The first entry with status 1 shows the owner alert when
            // its key is fromId and the peer alert when it is toId.
            for (Map.Entry<Integer, Integer> entry : ((Map<Integer, Integer>) result.body).entrySet()) {
                int key = entry.getKey();
                if (entry.getValue() == 1) {
                    // Failures while showing the alerts, such as a context whose activity is gone,
                    // are logged and swallowed.
                    try {
                        if (key == fromId) {
                            PromptUtil.showAlertMessage(context.getString(R.string.call_prompt_title_text),
                                    context.getString(R.string.call_owner_incall_error), context, null, null, true);
                        }
                        if (key == toId) {
                            PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
                                    context.getString(R.string.call_peer_incall_error), context.getString(R.string.call_iknow_text), null, context, null,
                                    null, true);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "catch activity is missing");
                    }
                    // Returns even when the key is neither fromId nor toId, so any other id with
                    // status 1 blocks onFinish with no alert. If both fromId and toId have status
                    // 1, only whichever the map yields first is alerted. Example: {5:0, 9:1} with
                    // toId 9 shows the peer alert and skips the listener.
                    return;
                }
            }
            // Reached only when no id has status 1; the listener receives null.
            if (listener != null) {
                listener.onFinish(null);
            }
        } else {
            LogUtil.i(TAG, "requestUserCallStatus failed");
        }
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleStatusResult(result);
    }

    /**
     * context supplies the strings and hosts the dialogs; fromId and toId decide which alert an id
     * with status 1 gets.
     */
    public callStatusTask(Context context, OnTaskFinishListener listener, int fromId, int toId) {
        this.context = context;
        this.listener = listener;
        this.fromId = fromId;
        this.toId = toId;
    }
}
