/*
 * Handles user-setting notifications from other devices. An UPDATE action is applied directly:
 * dataContent is parsed as USetInternal and passed to the user listener's onUpdateSettingReturn,
 * with no sync scheduled. Any other action schedules a down-sync of updateTypes, or of
 * DATA_TYPE_USER_SET when that array is null or empty.
 */
package com.sellelor.tasksdk.core.notify;

import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.io.IOException;

/**
 * 用户设置通知处理类
 */

public class USetNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private USetNotifyProcessor() {
    }

    public static USetNotifyProcessor instance() {
        return USetNotifyProcessor.InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        // 只处理其他设备产生的消息
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) return;

        // The early return means a settings update never triggers a down-sync, even when its
        // content is empty or fails to parse.
        if (notifyInternal.dataAction == Constants.DATA_ACTION_UPDATE) {
            processTaskOrderBy(notifyInternal); // 处理任务排序变更
            return;
        }
        byte[] updateTypes = notifyInternal.updateTypes;
        if (updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_USER_SET);
        }
    }

    private void processTaskOrderBy(NotifyInternal notifyInternal) {
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) return;

        // Empty content is logged and dropped, and the listener is not called.
        if (TextUtils.isEmpty(notifyInternal.dataContent)) {
            LogUtil.w(TAG, "Invalid param of notify.dataContent empty: %s", notifyInternal);
            return;
        }
        USetInternal data;
        try {
            // A parse failure is logged and the listener is not called.
            data = JacksonUtil.getJsonDeserializeMapper().readValue(notifyInternal.dataContent,
                USetInternal.class);
        } catch (IOException e) {
            LogUtil.e(TAG, "deserilize datacontent to task failed: %s", e.getMessage());
            return;
        }
        // The parsed settings are wrapped with CODE_SUCCESS and handed to the listener with -1 as
        // its first argument.
        ReturnData rc = new ReturnData<>(ErrCode.CODE_SUCCESS, data);
        ServiceFactory.instance().getUserListener().onUpdateSettingReturn(-1, rc);
    }

    private static class InstanceHolder {
        private static final USetNotifyProcessor instance = new USetNotifyProcessor();
    }
}
