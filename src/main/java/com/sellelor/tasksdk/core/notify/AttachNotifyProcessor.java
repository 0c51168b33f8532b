/*
 * Handles attachment notifications. Notifications sent from this device are dropped. A delete
 * action refreshes the task's attachment count. A down-sync is then scheduled for the listed
 * update types, or for the attachment data type when none are listed. All callers share the one
 * instance returned by instance().
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.service.impl.AttachService;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * 处理附件相关的通知消息
 */
public class AttachNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

    private AttachNotifyProcessor() {

    }

    public static AttachNotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }

        // ②子action为14时，更新任务附件统计
        if(notifyInternal.dataAction == Constants.DATA_ACTION_DEL) {
            ((AttachService) ServiceFactory.instance().getAttachService()).nUpdateAttachCount(notifyInternal.internalTaskId);
        }

        // ③同步对应的信息到本地
        byte[] updateTypes = notifyInternal.updateTypes;
        // A null array and a zero-length array both fall back to the attachment type.
        if(updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            // 未指定updateTypes时使用默认同步类型
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_ATTACH);
        }
    }

    /**
     * The JVM initializes this holder once, on the first instance() call, so the single processor
     * is created lazily.
     */
    private static class InstanceHolder {
        private static final AttachNotifyProcessor instance = new AttachNotifyProcessor();
    }
}
