/*
 * Schedules a down-sync of a notification's own update types unless the notification came from
 * this device. No default data type is substituted when the list is absent.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

public class CommonNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private CommonNotifyProcessor() {

    }

    public static CommonNotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        byte dataAction = notifyInternal.dataAction;
        processDataSync(notifyInternal);
    }

    private void processDataSync(NotifyInternal notifyInternal) {
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }

        // 同步对应的数据到本地
        SyncUtil.scheduleSyncDownSpecial(notifyInternal.updateTypes);
    }

    private static class InstanceHolder {
        private static final CommonNotifyProcessor instance = new CommonNotifyProcessor();
    }
}
