package com.cydelix.tangmeeting.meeting.permission;

import android.content.Context;

/**
 * How a phone's system grants the permission to draw over other apps: whether this adapter is
 * the one for the phone (isVaild), whether the permission is granted, and how to ask for it.
 */
public interface IFloatPermissionAdapter {
    boolean check(Context context);

    void apply(Context context);

    boolean isVaild();
}
