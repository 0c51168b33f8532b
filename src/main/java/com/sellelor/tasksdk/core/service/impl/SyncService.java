/*
 * Runs background synchronisation with the server and starts uploads after local edits. Public
 * sync calls create SyncTask instances, and an AsyncTask runs them one at a time on a
 * single-thread executor, in the order they were submitted. There are four jobs: full download,
 * download of selected types, upload of changed data and upload of messages. Busy flags are set in
 * executeTask and cleared when the task's result is dispatched, so a second job of the same kind
 * is not queued while one is pending. An upload or message request made meanwhile arms a flag that
 * relaunches the job once. As an event receiver, it turns successful local change results into an
 * upload through the sync service from ServiceFactory, either at once or after a delay.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;

import com.sellelor.base.util.TimerUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.event.AttachEvent;
import com.sellelor.tasksdk.core.event.AttentionEvent;
import com.sellelor.tasksdk.core.event.FolderEvent;
import com.sellelor.tasksdk.core.event.InboxRuleEvent;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.event.SubTaskEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.core.event.listener.SyncEventListener;
import com.sellelor.tasksdk.core.service.ISyncService;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements twelve event interfaces. The handlers that report local edits turn them into sync
 * requests, while the query and load callbacks are left empty.
 */
public class SyncService implements AttachEvent.IAttachEvent, AttentionEvent.IAttentionUpdateEvent,
        FolderEvent.IFolderEvent, InboxRuleEvent.IInboxRuleEvent, ManifestEvent.IManifestEvent,
        MemberEvent.IMemTopEvent, NotifyEvent.INotifySendEvent, NotifyEvent.INotifyUpdateEvent,
        SubTaskEvent.ISubTaskEvent, TaskEvent.ITaskEvent, TaskRelevanceEvent.ITaskRelevanceEvent,
        UserEvent.IUpdateSettingEvent, ISyncService {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Action codes carried by each SyncTask. runAction uses them to pick the job, and
     * dispatchResult uses them to pick which flag to clear and which listener callback to fire.
     */
    private static final int ACTION_SYNC_DOWN = 1;
    private static final int ACTION_SYNC_UP = 2;
    private static final int ACTION_SYNC_DOWN_SPECIAL = 3;
    private static final int ACTION_SYNC_UP_MSG = 4;

    private SyncEventListener syncListener;
    /**
     * With a single thread, queued sync tasks never overlap and run in the order executeOnExecutor
     * was called. For example, syncUpAndDown's tasks run as download, then upload, then message
     * upload.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Static, so every SyncService instance shares this counter. Each launched request takes the
     * current value and then bumps it: with 7, the task and caller get 7 and the counter becomes
     * 8.
     */
    private static int mCallId = 0;
    /**
     * Lets registerEvent return early, so repeated calls do not subscribe this object to the
     * listeners twice.
     */
    private boolean isRegisted;
    /**
     * True from executeTask until dispatchResult handles the matching full-download result. It is
     * written from the thread that starts tasks and from onPostExecute, which AsyncTask delivers
     * on the main thread.
     */
    private boolean isSyncingDown;
    private boolean isSyncingUp;
    /**
     * Set when syncUp is requested while an upload is pending. dispatchResult then calls syncUp
     * once more, so several requests during one upload collapse into a single follow-up run.
     */
    private boolean needSyncUpAgain;
    private boolean isSyncingMsg;
    /**
     * Same rerun rule as needSyncUpAgain, applied to message uploads through syncMsgUp.
     */
    private boolean needSyncMsgAgain;

    public SyncService(SyncEventListener syncListener) {

        this.syncListener = syncListener;
    }

    /**
     * Subscribes this object to the ten event listeners held by ServiceFactory. isRegisted is set
     * only after all ten registrations.
     */
    public void registerEvent() {
        if (isRegisted) {
            return;
        }

        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getFolderListener().registerEvent(this);
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
        ServiceFactory.instance().getSubtaskListener().registerEvent(this);
        ServiceFactory.instance().getAttachListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
        ServiceFactory.instance().getAttenListener().registerEvent(this);
        ServiceFactory.instance().getInboxRuleListener().registerEvent(this);
        ServiceFactory.instance().getUserListener().registerEvent(this);

        isRegisted = true;
    }

    @Override
    public boolean isSyncDown() {
        return isSyncingDown;
    }

    /**
     * Raw AsyncTask that runs one sync job off the main thread and reports back through
     * onPostExecute. callId ties the start and result callbacks to the id returned by the public
     * method that queued the task.
     */
    private class SyncTask extends AsyncTask {
        private int callId;
        private int action;
        private Object data;

        public SyncTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        /**
         * Called from doInBackground on the executor thread and returns the service's result. An
         * action outside the four codes leaves ret null, and only the typed download reads params.
         */
        protected ReturnData runAction (Object ... params) {
            ReturnData ret = null;
            switch (this.action) {
                case ACTION_SYNC_DOWN : {
                    ret = SyncDownService.getInstance().syncAllData();
                    break;
                }
                case ACTION_SYNC_UP : {
                    ret = SyncUpService.instance().syncDataToServer();
                    break;
                }
                case ACTION_SYNC_DOWN_SPECIAL : {
                    data = params[0];
                    // executeTask forwards the byte[] through varargs. A byte[] is not an
                    // Object[], so Java wraps it as one element, and params[0] is the whole array.
                    ret = SyncDownService.getInstance().syncByTypes((byte[]) params[0]);
                    break;
                }
                case ACTION_SYNC_UP_MSG: {
                    ret = SyncMsgService.getInstance().syncMessages();
                    break;
               }
                default :
                    break;
            }

            return ret;
        }

        @SuppressWarnings("unchecked")
        protected void dispatchResult (ReturnData ret) {
            switch (action) {
                case ACTION_SYNC_DOWN : {
                    isSyncingDown = false;
                    syncListener.onSyncDown(callId, ret);
                    // Only a successful full download clears the sync schedule; typed downloads
                    // leave it as it is.
                    if(ret.isOK()) {
                        SyncUtil.clearSyncSchedule(); //有数据同步下来，就不发同步定时器了
                    }
                    break;
                }
                case ACTION_SYNC_UP : {
                    isSyncingUp = false;
                    syncListener.onSyncUp(callId, ret);
                    if (needSyncUpAgain) syncUp(); // changes made while this upload ran
                    break;
                }
                case ACTION_SYNC_UP_MSG : {
                    isSyncingMsg = false;
                    syncListener.onSyncMsg(callId, ret);
                    // syncMsgUp clears needSyncMsgAgain when it launches. So the follow-up happens
                    // once for all requests made while the previous message upload was pending.
                    if (needSyncMsgAgain) syncMsgUp();
                    break;
                }
                // Typed downloads have no busy flag to clear, and they report through the same
                // onSyncDown as full downloads, told apart only by callId.
                case ACTION_SYNC_DOWN_SPECIAL : {
                    syncListener.onSyncDown(callId, ret);
                    break;
                }
                default :
                    break;
            }

            super.onPostExecute(ret);
        }

        @Override
        protected void onPreExecute () {
            // Runs on the thread that called executeOnExecutor, before the background work starts.
            // The boolean is true only for full downloads.
            syncListener.onSyncStart(callId, action == ACTION_SYNC_DOWN);

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return runAction(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground always returns runAction's ReturnData, possibly null, so this cast
            // holds.
            dispatchResult((ReturnData) o);
        }
    }

    @Override
    public int syncDown() {
        if(isSyncingDown) {
            return mCallId;
        }

        executeTask(mCallId, ACTION_SYNC_DOWN);

        return mCallId ++;
    }

    @Override
    public int syncUp() {
        if(isSyncingUp) {
            needSyncUpAgain = true;
            return mCallId;
        } else {
            needSyncUpAgain = false;
        }

        executeTask(mCallId, ACTION_SYNC_UP);

        return mCallId ++;
    }

    @Override
    public int syncMsgUp() {
        if(isSyncingMsg) {
            needSyncMsgAgain = true;
            return mCallId;
        } else {
            needSyncMsgAgain = false;
        }

        executeTask(mCallId, ACTION_SYNC_UP_MSG);

        return mCallId ++;
    }

    @Override
    public int syncUpAndDown() {
        // Only when all three jobs are busy does it return without consuming an id.
        if(isSyncingUp && isSyncingDown && isSyncingMsg) {
            return mCallId;
        }

        if(!isSyncingDown) {
            executeTask(mCallId, ACTION_SYNC_DOWN);
        }

        if(!isSyncingUp) {
            executeTask(mCallId, ACTION_SYNC_UP);
            needSyncUpAgain = false;
        } else {
            needSyncUpAgain = true;
        }

        if(!isSyncingMsg) {
            executeTask(mCallId, ACTION_SYNC_UP_MSG);
            needSyncMsgAgain = false;
        } else {
            needSyncMsgAgain = true;
        }

        return mCallId ++;
    }

    @Override
    public int syncDownSpecial(byte[] types) {
        executeTask(mCallId, ACTION_SYNC_DOWN_SPECIAL, types);
        return mCallId ++;
    }

    /**
     * Sets the busy flag before queuing, so the public methods see it at once, even while the task
     * waits behind others on the executor. A new SyncTask is built per call because an AsyncTask
     * instance may be executed only once.
     */
    private void executeTask(int callId, int action, final Object ... data) {

        if(action == ACTION_SYNC_UP) {
            isSyncingUp = true;
        }
        if(action == ACTION_SYNC_DOWN) {
            isSyncingDown = true;
        }
        if(action == ACTION_SYNC_UP_MSG) {
            isSyncingMsg = true;
        }

        new SyncTask(callId, action).executeOnExecutor(mExecutor, data);
    }


    @Override
    public void onAttachCreate(int callId, ReturnData<Attach> ret) {
        // Fires only for a non-negative call id with a successful result. The upload goes through
        // the sync service held by ServiceFactory, not through this object directly.
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onAttachDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            // Attachment deletions upload after syncUpDelay's delay rather than at once.
            syncUpDelay();
        }
    }

    @Override
    public void onAttachQuery(int callId, ReturnData<List<Attach>> ret) {

    }


    @Override
    public void onAttachUpdate(int callId, ReturnData<Attach> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onAttachUndoDelete(int callId, ReturnData<Attach> data) {
    }

    @Override
    public void onNotifyCreate(int callId, ReturnData<Notify> ret) {
        // Only a new notification whose data reports needSync starts a message upload; others
        // trigger nothing here.
        if(callId >=0 && ret.isOK() && ret.getData().needSync()) {
            ServiceFactory.instance().getSyncService().syncMsgUp();
        }
    }

    @Override
    public void onNotifySend(int callId, ReturnData<Notify> ret) {
    }

    @Override
    public void onNotifyContentUpdate(int callId, ReturnData<Notify> ret) {
        if(callId >=0 && ret.isOK()) {
            // Notification content edits go through the message upload, not syncUp.
            ServiceFactory.instance().getSyncService().syncMsgUp();
        }
    }

    @Override
    public void onNotifyStateUpdate(int callId, ReturnData<Notify> ret) {

    }

    @Override
    public void onFolderCreate(int callId, ReturnData<Object> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onFolderDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onFolderNameUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onFolderOrderUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onFolderQuery(int callId, ReturnData<List<Folder>> ret) {

    }

    @Override
    public void onSingleFolderQuery(int callId, ReturnData<Folder> ret) {

    }

    @Override
    public void onMfUpdateFolder(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMfUpdateOrder(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMfUpdateDisturb(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onManifestCreate(int callId, ReturnData<Manifest> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onManifestDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onManifestLoad(int callId, ReturnData<Manifest> ret) {

    }

    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMfPropUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onFolderManifestOrderUpdate(int callId, ReturnData<List<Manifest>> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> ldr) {
    }

    @Override
    public void onManifestListManagerLoad(int callId, ReturnData<List<Member>> ldr) {
    }

    @Override
    public void onMfUpdate(int callId, ReturnData<Manifest> ret) {
        if(callId >= 0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp();
        }
    }

    @Override
    public void onMfListLoad(int callId, ReturnData<List<ILocal>> iLocalListReturnData) {

    }

    @Override
    public void onMainListLoad(int callId, ReturnData<List<ILocal>> iLocalListReturnData) {

    }

    @Override
    public void onSubTaskComplete(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            syncUpDelay();
        }
    }

    @Override
    public void onSubTaskCreate(int callId, ReturnData<SubTask> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onSubTaskDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            syncUpDelay();
        }
    }

    @Override
    public void onSubTaskQuery(int callId, ReturnData<List<SubTask>> ret) {
    }

    @Override
    public void onSubTaskUndoComplete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onSubTaskUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onSubTaskUpdatePro(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskTag(int callId, ReturnData<Integer> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskInfo(int callId, ReturnData<Task> ret) {

    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> data) {
    }

    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            syncUpDelay();
        }
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            syncUpDelay();
        }
    }

    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> ret) {
        if(callId >=0 && ret.isOK()) {
            syncUpDelay();
        }
    }

    @Override
    public void onTaskMoveDelete(int callId, ReturnData<Task> ret) {

    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> data) {

    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onAttenMemUpdateEvent(int callId, ReturnData ldr) {
        if(callId >=0 && ldr.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMemTopAdd(int callId, ReturnData<Long> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMemTopDel(int callId, ReturnData<Long> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onMemTopLoad(int callId, ReturnData<Map<Long, Boolean>> ret) {
    }

    /**
     * The task relevance callbacks are all empty, so relevance changes start no sync from this
     * class.
     */
    @Override
    public void onTaskRelevanceCreate(int callId,
            ReturnData<TaskRelevance> ret) {
    }

    @Override
    public void onTaskRelevanceQuery(int callId,
            ReturnData<List<TaskRelevance>> ret) {
    }

    @Override
    public void onTaskRelevanceDelete(int callId, ReturnData<String> ret) {
    }

    @Override
    public void onTaskRelevanceInfo(int callId,
            ReturnData<TaskRelevanceInfoEntity> ret) {
    }

    @Override
    public void onCanShowConf(int callId, ReturnData<Boolean> ret) {
    }

    @Override
    public void onUpdateSettingReturn(int callId, ReturnData<UserSetting> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }


    @Override
    public void onInboxRuleCreate(int callId, ReturnData<InboxRule> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onInboxRuleGet(int callId, ReturnData<List<InboxRule>> ret) {

    }

    @Override
    public void onInboxRuleDelete(int callId, ReturnData<String> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    @Override
    public void onInboxRuleUpdate(int callId, ReturnData<InboxRule> ret) {
        if(callId >=0 && ret.isOK()) {
            ServiceFactory.instance().getSyncService().syncUp(); //上传发生改变的数据
        }
    }

    /**
     * Schedules syncUp on the ServiceFactory sync service through TimerUtil.executeOnUI, with 5000
     * as the delay. Each call schedules its own timer, so a burst of deletions relies on syncUp's
     * busy and rerun flags to limit the extra uploads.
     */
    private void syncUpDelay() {
        TimerUtil.executeOnUI(new Runnable() { // 延迟5秒再执行操作
            @Override
            public void run() {
                ServiceFactory.instance().getSyncService().syncUp();
            }

        }, 5000);
    }
}
