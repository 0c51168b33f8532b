/*
 * Converts task-side at-mention records into IM-library AtData objects, and tests whether a chat
 * message mentions the current user, whose id comes from CacheManager.
 */
package com.sellelor.tasksdk.util;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.AtMsg;

import java.util.ArrayList;
import java.util.List;

public class AtMsgUtil {
    private static final String TAG = "AtMsgUtil";

    /**
     * Copies the sender, receiver and sequence fields. When fromUser is null, the name and avatar
     * stay unset and a warning is logged, but the object is still returned.
     */
    public static AtData toAtData(AtMsg atMsg) {
        AtData atData = new AtData();
        atData.fromId = atMsg.fromId;
        atData.seq = atMsg.seq;
        atData.toId = atMsg.toId;
        if (atMsg.fromUser != null) {
            atData.fromName = atMsg.fromUser.userName;
            atData.fromAvatarUrl = atMsg.fromUser.avatarUrl;
        } else {
            LogUtil.w(TAG, "invalid atmsg.fromUser null", atMsg);
        }
        return atData;
    }

    public static List<AtData> toAtDataList(final List<AtMsg> atMsgList) {

        // Empty input, as judged by TxtUtil.isEmpty, yields a fresh empty list, so this method
        // never returns null.
        if (TxtUtil.isEmpty(atMsgList)) {
            return new ArrayList<AtData>(0);
        }

        List<AtData> list = new ArrayList<>(atMsgList.size());

        for (AtMsg atMsg : atMsgList) {
            AtData atData = toAtData(atMsg);
            list.add(atData);
        }

        return list;
    }

    /**
     * 消息是不是@我
     *
     * @return true:是 false:不是@我的消息
     */
    public static boolean isAtMe(final BaseData dataMsg) {
        if (dataMsg == null) {
            return false;
        }

        if (NumberUtil.isEmpty(dataMsg.atUsers)) {
            return false;
        }

        // True only when atUsers contains the cached current user id. A null message or an empty
        // atUsers has already returned false above.
        if (NumberUtil.contains(dataMsg.atUsers, CacheManager.instance().getUserId())) {
            return true;
        }

        return false;
    }
}
