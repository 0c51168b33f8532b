/*
 * Loads and saves task chat drafts off the calling thread and reports each result to a single
 * listener. Each public call starts an AsyncTask on the common thread pool and returns a call id
 * at once. The DAO work runs in the background, and the result comes back through onPostExecute,
 * where AsyncTask dispatches it on the main thread to the listener method for that action, tagged
 * with the same call id.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;
import com.sellelor.tasksdk.core.event.listener.TaskChatDraftEventListener;
import com.sellelor.tasksdk.core.service.ITaskChatDraftService;

import java.util.concurrent.Executor;

/**
 * 任务聊天草稿服务实现
 */
public class TaskChatDraftService implements ITaskChatDraftService {
    private static final String TAG = "TaskChatDraftService";

    private static final int ACTION_LOAD_DRAFT = 1;
    private static final int ACTION_SAVE_DRAFT = 2;

    /**
     * Static, so all instances draw from one counter. The first call returns 0 and the next
     * returns 1.
     */
    private static int mCallId;
    private TaskChatDraftEventListener mListener;
    private Executor mExecutor;

    public TaskChatDraftService(TaskChatDraftEventListener listener) {
        mListener = listener;
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    }

    @Override
    public int loadDraft(String draftId) {
        // The task is tagged with the current value before the post-increment return, so the
        // listener receives the same id the caller gets back.
        executeTask(mCallId, ACTION_LOAD_DRAFT, draftId);

        return mCallId++;
    }

    @Override
    public int saveDraft(TaskChatDraft draft) {
        executeTask(mCallId, ACTION_SAVE_DRAFT, draft);

        return mCallId++;
    }

    /**
     * The params are passed through to doInBackground, where runAction reads params[0] as the
     * draft id or the draft.
     */
    private void executeTask(int callId, int action, Object...params) {
        LoadTask latTask;
        latTask = new LoadTask(callId, action);
        latTask.executeOnExecutor(mExecutor, params);
    }

    private ReturnData<TaskChatDraft> nLoadDraft(String draftId) {
        return DBManager.instance().getDraftDAO().getDraftById(draftId);
    }

    private ReturnData nSaveDraft(TaskChatDraft draft) {
        return DBManager.instance().getDraftDAO().putDraft(draft);
    }

    /**
     * Holds the call id and action per task, so one class serves both load and save.
     */
    private class LoadTask extends AsyncTask {
        private int callId;
        private int action;

        public LoadTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runAction(params);
        }

        /**
         * An unknown action reaches no listener method, so the failure result built in runAction
         * is never reported.
         */
        protected void dispatchResult(ReturnData ret) {
            switch (action) {
                case ACTION_LOAD_DRAFT:
                    mListener.onDraftLoadEvent(callId, ret);
                    break;
                case ACTION_SAVE_DRAFT:
                    mListener.onDraftSaveEvent(callId, ret);
                    break;

                default: break;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            dispatchResult((ReturnData) result);
            super.onPostExecute(result);
        }

        /**
         * Runs on the pool thread. A load expects a String and a save expects a TaskChatDraft as
         * the first param.
         */
        protected ReturnData runAction(Object...params) {
            ReturnData ret = null;
            switch (action) {
                case ACTION_LOAD_DRAFT:
                    ret = nLoadDraft((String) params[0]);
                    break;
                case ACTION_SAVE_DRAFT:
                    ret = nSaveDraft((TaskChatDraft) params[0]);
                    break;

                default:
                    LogUtil.w(TAG, "unknown action: %d", action);
                    ret = new ReturnData(ErrCode.CODE_FAILURE);
                    break;
            }
            return ret;
        }
    }
}
