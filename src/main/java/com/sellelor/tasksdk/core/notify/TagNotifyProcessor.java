/*
 * Schedules a down-sync for tag notifications that originate on another device and does nothing
 * for those from this device. It syncs the updateTypes listed in the notification, or
 * DATA_TYPE_TAG by itself when that list is null or empty. It is used as a singleton via the
 * holder class.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * 标签通知处理类
 */

public class TagNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private TagNotifyProcessor() {
    }

    public static TagNotifyProcessor instance() {
        return TagNotifyProcessor.InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // 只处理其他设备产生的消息
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) return;
        byte[] updateTypes = notifyInternal.updateTypes;
        // Both null and a zero-length array fall back to the tag type.
        if (updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_TAG);
        }
    }

    private static class InstanceHolder {
        private static final TagNotifyProcessor instance = new TagNotifyProcessor();
    }
}
