/*
 * Handles inbox-rule notifications by scheduling a down-sync of the notification's own update
 * types, unless it came from this device. No default type is substituted.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

public class InboxRuleNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private InboxRuleNotifyProcessor() {

    }

    public static InboxRuleNotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // The listed cases and the default branch all call processDataSync, so dataAction does not
        // change the outcome.
        switch (notifyInternal.dataAction) {
            case Constants.DATA_ACTION_CREATE:
            case Constants.DATA_ACTION_DEL: {
                processDataSync(notifyInternal);
                break;
            }
            default:
                processDataSync(notifyInternal);
        }
    }

    private void processDataSync(NotifyInternal notifyInternal) {
        // ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }

        // ②同步对应的消息信息到本地
        SyncUtil.scheduleSyncDownSpecial(notifyInternal.updateTypes);
    }

    private static class InstanceHolder {
        private static final InboxRuleNotifyProcessor instance = new InboxRuleNotifyProcessor();
    }
}
