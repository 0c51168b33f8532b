package com.sellelor.uc.event.impl;

import com.sellelor.uc.activity.contact.UserListActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;

import java.util.Map;

/**
 * 用户列表界面显示一条群消息的未读成员：查询时向服务器请求
 */
public class GetUnreadUsersID implements UserListActivity.IGetUseIdCallback {
    private static final long serialVersionUID = 1L;
    private final Message msg;

    public GetUnreadUsersID(Message msg) {
        this.msg = msg;
    }

    @Override
    public long[] queryUserId() {
        int type = Message.getSessionTypeByConvType(msg.getConversationType());
        ReturnMessage rm = UCClient.getInstance().requestMsgUnreadUsers(type, msg.to.userID, new long[]{msg.seq});
        if (rm.isSuccessFul() && rm.body instanceof Map) {
            long[] ids = ((Map<String, long[]>) rm.body).get(String.valueOf(msg.seq));
            if (ids != null) {
                return ids;
            }
        }
        return new long[0];
    }
}
