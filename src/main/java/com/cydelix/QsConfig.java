package com.cydelix;

import android.content.Context;

/**
 * Which functions of the meeting screens this app offers (res/values/bools_meeting.xml).
 */
public class QsConfig {
    private final Context context;

    QsConfig(Context context) {
        this.context = context;
    }

    private boolean flag(int resId) {
        return context.getResources().getBoolean(resId);
    }

    public boolean listLayoutEnabled() {
        return flag(com.cydelix.tangmeeting.R.bool.gnet_config_list_layout);
    }

    public boolean meetingWechatInviteEnabled() {
        return flag(com.cydelix.tangmeeting.R.bool.gnet_config_wechat_invite);
    }

    public boolean qqInviteEnabled() {
        return flag(com.cydelix.tangmeeting.R.bool.gnet_config_qq_invite);
    }

    public boolean speakerEnabled() {
        return flag(com.cydelix.tangmeeting.R.bool.gnet_config_speaker);
    }

    public boolean videoEnabled() {
        return flag(com.cydelix.tangmeeting.R.bool.gnet_config_video);
    }
}
