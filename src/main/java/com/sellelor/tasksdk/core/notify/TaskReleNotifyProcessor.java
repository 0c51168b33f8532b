/*
 * Handles notifications for task-related content from other devices by scheduling a down-sync of
 * exactly the updateTypes they carry. Create, delete and every other action take the same path.
 * Unlike the sibling processors, no default type is substituted when updateTypes is null or empty.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * 任务与项目中的内容通知处理类
 */

public class TaskReleNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private TaskReleNotifyProcessor() {
    }

    public static TaskReleNotifyProcessor instance() {
        return TaskReleNotifyProcessor.InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // All three branches are identical; create and delete are kept only as named cases.
        switch (notifyInternal.dataAction) {
            case Constants.DATA_ACTION_CREATE:
                processDataSync(notifyInternal);
                break;
            case Constants.DATA_ACTION_DEL:
                processDataSync(notifyInternal);
                break;
            default:
                processDataSync(notifyInternal);
                break;
        }
    }

    private void processDataSync(NotifyInternal notifyInternal) {
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) return; //只处理其他设备产生的消息
        SyncUtil.scheduleSyncDownSpecial(notifyInternal.updateTypes);
    }

    private static class InstanceHolder {
        private static final TaskReleNotifyProcessor instance = new TaskReleNotifyProcessor();
    }
}
