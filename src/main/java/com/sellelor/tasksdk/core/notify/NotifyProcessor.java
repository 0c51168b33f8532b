/*
 * Receives a notification as JSON, marks it as received, hands it to a per-data-type processor
 * chosen by dataSubType and then, if the entity allows saving, stores it and reports it to the
 * SDK's notify listener. processNotify is the single entry point: it deserializes, sets flags,
 * requires a current user in CacheManager, runs process, checks canSave, and only then calls
 * processSave and saveNotify. The canSaveForCaller flag travels through every step. It is both a
 * bit in controlType and the switch that decides whether onNotifyPush follows onNotifySend. One
 * shared instance is reached through instance().
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;

/**
 * 通知处理类
 */

public class NotifyProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private NotifyProcessor() {
    }

    public static NotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    /**
     * 处理通知
     *
     * @param notifyJson       通知json
     * @param canSaveForCaller 是否处理当前用户浮层、数据ui刷新
     */
    public void processNotify(String notifyJson, boolean canSaveForCaller) {
        // A null result from deserialize ends processing silently, before any flag is set or the
        // user is checked.
        NotifyInternal notifyInternal = JacksonUtil.deserialize(notifyJson, NotifyInternal.class);
        if (notifyInternal == null) return;

        notifyInternal.msgState = 2; // set recv msgState flag
        // Bit value 2 is ORed into controlType only when canSaveForCaller is true, and bits
        // already set from the JSON are kept; for example, controlType 1 becomes 3.
        notifyInternal.controlType |= canSaveForCaller ? 2 : 0;

        // The user check comes after parsing, so without a current user nothing is dispatched,
        // saved or reported.
        if (CacheManager.instance().getUser() == null) {
            LogUtil.e(TAG, "Invalid current user null");
            return;
        }

        // Business processing runs before canSave is consulted, so processors act (schedule syncs,
        // save tasks) even for notifications that are then not stored.
        process(notifyInternal);
        if (!notifyInternal.canSave()) {
            return;
        }

        processSave(notifyInternal, canSaveForCaller);
    }

    /**
     * 针对各业务通知做对应的处理
     *
     * @param notifyInternal 通知内部对象
     */
    private void process(NotifyInternal notifyInternal) {
        IProcessor startProcessor;
        // Each listed dataSubType maps to its own singleton processor; any other value falls to
        // CommonNotifyProcessor.
        switch (notifyInternal.dataSubType) {
            case Constants.DATA_TYPE_SMART_MF:
                startProcessor = SmartMfNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_FOLDER:
                startProcessor = FolderNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_MF:
                startProcessor = ManifestNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_MF_MEMBER:
                startProcessor = MfMemNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_TASK:
                startProcessor = TaskNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_SUBTASK:
                startProcessor = SubTaskNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_ATTACH:
                startProcessor = AttachNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_TAG:
                startProcessor = TagNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_USER_SET:
                startProcessor = USetNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_MEMBER_TOP:
                startProcessor = MemTopNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_IM:
                startProcessor = IMNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_TASK_ATTENTION:
                startProcessor = AttentionNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_TASK_RELEVANCE:
                startProcessor = TaskReleNotifyProcessor.instance();
                break;
            case Constants.DATA_TYPE_INBOX_RULE:
                startProcessor = InboxRuleNotifyProcessor.instance();
                break;
            default:
                startProcessor = CommonNotifyProcessor.instance();
                break;
        }

        if (startProcessor != null) {
            LogUtil.d(TAG, "user msg processor: %s", startProcessor);
            startProcessor.process(notifyInternal);
        } else {
            LogUtil.w(TAG, "no processor found by dataSubType: %d", notifyInternal.dataSubType);
        }
    }

    /**
     * 保存通知内部对象、同时处理已存在的实例，或真正的通知外部接口或浮层
     *
     * @param notifyInternal   通知内部对象
     * @param canSaveForCaller 是否处理调用方浮层
     */
    private void processSave(NotifyInternal notifyInternal, boolean canSaveForCaller) {
        // IM notifications produced by this device itself are neither saved nor reported; every
        // other notification goes on to saveNotify.
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal) && notifyInternal.isImType()) {
            LogUtil.i(TAG, "no need to process im msg from current user device");
            return;
        }

        saveNotify(notifyInternal, canSaveForCaller);
    }

    /**
     * 保存通知内部对象，并通知外部接口或浮层
     *
     * @param notifyInternal   通知内部对象
     * @param canSaveForCaller 是否通知调用方浮层
     * @return 保存结果
     */
    private ReturnData<NotifyInternal> saveNotify(NotifyInternal notifyInternal, boolean canSaveForCaller) {
        // The object returned by the DAO replaces the input from here on, so fields filled in by
        // the save are used below; if the save fails, nothing is reported to the listener.
        ReturnData<NotifyInternal> rc = DBManager.instance().getNotifyDAO().save(notifyInternal);
        if (!rc.isOK()) {
            return rc;
        }
        notifyInternal = rc.getData();
        long taskInternalId = notifyInternal.internalTaskId;
        // Internal ids are turned into uids for the listener. When the lookup fails, the decimal
        // internal id is used instead, e.g. internalTaskId 42 gives taskUid "42".
        ReturnData<String> taskRc = DBManager.instance().getTaskDAO().queryUidByInternalId(taskInternalId);
        if (!taskRc.isOK()) {
            LogUtil.w(TAG, "query uid by internal taskid[%d] failed, will user internal id instead",
                taskInternalId);
            notifyInternal.taskUid = String.valueOf(taskInternalId); // 容错
        } else {
            notifyInternal.taskUid = taskRc.getData();
        }
        long mfInternalId = notifyInternal.internalMfId;
        // Same fallback for the manifest: a failed lookup leaves mfUid as the decimal string of
        // internalMfId.
        ReturnData<String> mfRc = DBManager.instance().getMfDAO().queryUidByInternalId(mfInternalId);
        if (!mfRc.isOK()) {
            LogUtil.w(TAG, "query uid by internal mfid[%d] failed, will user internal id instead", mfInternalId);
            notifyInternal.mfUid = String.valueOf(mfInternalId);
        } else {
            notifyInternal.mfUid = mfRc.getData();
        }
        ReturnData notifyRc = new ReturnData<>(ErrCode.CODE_SUCCESS, notifyInternal);
        // onNotifySend is called for every saved notification, with -1 as its first argument;
        // onNotifyPush follows only when the caller allowed it.
        ServiceFactory.instance().getNotifyListener().onNotifySend(-1, notifyRc);
        LogUtil.d(TAG, "canSaveForCaller is %s", String.valueOf(canSaveForCaller));
        if (canSaveForCaller) {
            ServiceFactory.instance().getNotifyListener().onNotifyPush(-1, notifyRc);
        }
        // Returns the DAO's save result; processSave does not use it.
        return rc;
    }

    private void processNotifyForCaller(NotifyInternal notifyInternal, boolean canSaveForCaller) {
        if (!canSaveForCaller) {
            return;
        }
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first instance() call, with class
     * initialization covering concurrent first calls.
     */
    private static class InstanceHolder {
        private static final NotifyProcessor instance = new NotifyProcessor();
    }
}
