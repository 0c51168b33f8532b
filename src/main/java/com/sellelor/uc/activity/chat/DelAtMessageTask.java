/*
 * Runs an AtMessageMgr delete request off the main thread for a list of sequence numbers within
 * one chat session, then hands the ReturnMessage to an optional listener on the main thread. The
 * target id, session id and type are fixed when the task is built. The sequence list is passed as
 * the first argument to execute. A null or empty list skips the request.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.AtMessageMgr;

import java.util.List;

public class DelAtMessageTask extends AsyncTask<Object, Void, ReturnMessage> {
    private int toId;
    private long chatSessionID;

    private int type;

    private OnTaskFinishListener<ReturnMessage> finishListener;

    public DelAtMessageTask(int toId, long chatSessionID, int type, OnTaskFinishListener<ReturnMessage> finishListener) {
        this.toId = toId;
        this.type = type;
        this.finishListener = finishListener;
        this.chatSessionID = chatSessionID;
    }

    @Override
    protected ReturnMessage doInBackground(Object... args) {
        return deleteAtMessages(args);
    }

    @Override
    protected void onPostExecute(ReturnMessage ret) {
        onTaskFinish(ret);
    }

    protected ReturnMessage deleteAtMessages(Object... args) {
        // The caller must pass a List<Long> as the first execute argument, or this cast fails.
        List<Long> seqs = (List<Long>) args[0];
        if (VerifyUtil.isNullOrEmpty(seqs)) {
            // With nothing to delete, a default ReturnMessage is returned without contacting
            // AtMessageMgr.
            return new ReturnMessage();
        }

        return AtMessageMgr.getInstance().requestDelAtMsg(chatSessionID, toId, type, seqs);
    }

    /**
     * Runs on the main thread through onPostExecute; a null listener is ignored.
     */
    protected void onTaskFinish(ReturnMessage result) {
        if (finishListener != null) {
            finishListener.onFinish(result);
        }
    }
}
