package com.sellelor.uc.event.impl;

import com.sellelor.uc.activity.contact.UserListActivity;

/**
 * 用户列表界面要显示的一组固定的用户id
 */
public class GetUserId implements UserListActivity.IGetUseIdCallback {
    private static final long serialVersionUID = 1L;
    private final long[] userIds;

    public GetUserId(int[] ids) {
        userIds = new long[ids == null ? 0 : ids.length];
        for (int i = 0; i < userIds.length; i++) {
            userIds[i] = ids[i];
        }
    }

    @Override
    public long[] queryUserId() {
        return userIds;
    }
}
