/*
 * Handles attention notifications. Unless a notification came from this device, it schedules a
 * down-sync of the listed update types, or of the task-attention type when none are listed. It
 * then caches member data for the ids found under member_ids in dataContent. Every dataAction,
 * listed or not, ends in processDataSync.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import org.json.JSONArray;

public class AttentionNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private AttentionNotifyProcessor() {

    }

    public static AttentionNotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // 所有子action均做同样的数据同步处理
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

    /**
     * The sync is scheduled before member_ids is read. A missing or malformed member_ids therefore
     * still leaves the sync queued, and only member caching is skipped.
     */
    private void processDataSync(NotifyInternal notifyInternal) {
        // ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }

        // ②同步对应的消息信息到本地
        byte[] updateTypes = notifyInternal.updateTypes;
        if(updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            // 未指定updateTypes时使用默认同步类型
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_TASK_ATTENTION);
        }

        // ③检查并缓存dataContent中member_ids对应的成员信息
        Object idsObj = JSONUtil.getValue(notifyInternal.dataContent, "member_ids");
        // This covers both a missing key and a value that is not a JSON array. It logs a warning
        // with the value and the content, then skips caching.
        if(!(idsObj instanceof JSONArray)) {
            LogUtil.w(TAG, "invalid member_ids type: %s in dataContent: %s", idsObj, notifyInternal.dataContent);
            return;
        }
        // Any exception from converting the array or caching the members is caught and logged here
        // instead of reaching the caller.
        try {
            long[] idArr = JSONUtil.jsonArrayToLongArray((JSONArray) idsObj);
            ServiceFactory.instance().getMemberService().checkAndCache(idArr, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse json array to longArray exception: %s", e.getMessage());
        }
    }

    private static class InstanceHolder {
        private static final AttentionNotifyProcessor instance = new AttentionNotifyProcessor();
    }
}
