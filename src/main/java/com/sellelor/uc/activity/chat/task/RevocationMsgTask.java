/*
 * Asks the server to revoke one sent message, identified by its recipient, a type and its sequence
 * number. It then closes an optional popup and passes the result plus the original message to the
 * listener. The popup and listener are both set through setters; if neither is set, the result is
 * dropped.
 */
package com.sellelor.uc.activity.chat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.message.UCMessageClient;

public class RevocationMsgTask extends AsyncTask<Void, Void, ReturnMessage> {
    private Context context;
    private Message msg;
    private OnAsyncTaskFinishListener<ReturnMessage> listener;
    private int toUserId;
    private int type;
    private long seq;
    private PopupWindow pop;

    @Override
    protected void onPreExecute() {
    }

    @SuppressWarnings("unchecked")
    protected ReturnMessage doInBackground(Void... contacterServiceIds) {
        return revokeMsgInBackground(contacterServiceIds);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handleRevokeResult(result);
    }

    /**
     * Recipient and seq are copied out of msg here, so later changes to msg do not alter the
     * request; msg itself is kept for the listener.
     */
    public RevocationMsgTask(Context context, Message msg, int type) {
        this.context = context;
        this.toUserId = msg.getToUserId();
        this.type = type;
        this.seq = msg.seq;
        this.msg = msg;
    }

    protected ReturnMessage revokeMsgInBackground(Void... contacterServiceIds) {
        return UCMessageClient.getInstance().revocationMsg(toUserId, type, seq);
    }

    protected void handleRevokeResult(ReturnMessage result) {
        // The popup is closed before the listener runs, whether or not the revocation succeeded.
        if (pop != null && pop.isShowing())
            pop.dismiss();
        if (listener != null)
            listener.onFinish(result, msg);
    }

    public PopupWindow getPop() {
        return pop;
    }

    public void setPop(PopupWindow pop) {
        this.pop = pop;
    }

    public OnAsyncTaskFinishListener<ReturnMessage> getListener() {
        return listener;
    }

    public void setListener(OnAsyncTaskFinishListener<ReturnMessage> listener) {
        this.listener = listener;
    }
}
