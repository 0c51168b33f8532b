package com.cydelix.tangmeeting.state;

import com.cydelix.http.biz.resp.JoinConferenceResp;

/**
 * Who uses the meeting screens: the signed-in account (0 when joined without one), its meeting
 * user id, whether it is a trial user, and how many attendees it may call by phone.
 */
public class LoginContext {
    private static final LoginContext instance = new LoginContext();
    private int loginUserId;
    private String meetingUserId = "";
    private boolean trailUser;
    private int confscalePSTN;
    private boolean syncContactUnComplete;

    public static LoginContext getInstance() {
        return instance;
    }

    /** Takes the account of the join the meeting server answered. */
    public void update(JoinConferenceResp join) {
        try {
            loginUserId = join.getPuid() == null ? 0 : Integer.parseInt(join.getPuid());
        } catch (NumberFormatException e) {
            loginUserId = 0;
        }
        meetingUserId = join.getUserId() == null ? "" : join.getUserId();
        trailUser = join.isTrailUser();
        confscalePSTN = join.getConfscalePSTN();
    }

    public boolean isLogin() {
        return loginUserId > 0;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public String getMeetingUserId() {
        return meetingUserId;
    }

    public boolean isTrailUser() {
        return trailUser;
    }

    public int getConfscalePSTN() {
        return confscalePSTN;
    }

    public boolean isSyncContactUnComplete() {
        return syncContactUnComplete;
    }

    public void setSyncContactUnComplete(boolean syncContactUnComplete) {
        this.syncContactUnComplete = syncContactUnComplete;
    }
}
