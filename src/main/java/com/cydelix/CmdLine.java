package com.cydelix;

import com.cydelix.http.biz.resp.JoinConferenceResp;

/**
 * The settings of the meeting being joined, as the meeting server gave them with the join.
 */
public class CmdLine {
    private JoinConferenceResp join = new JoinConferenceResp();

    public void update(JoinConferenceResp join) {
        this.join = join == null ? new JoinConferenceResp() : join;
    }

    /** 0: the user chooses the audio, 1: VoIP only, 2: phone only. */
    public int checkAudioSelectType() {
        return join.getAudioSelectType();
    }

    public String getCid() {
        return join.getCid();
    }

    public String getConfId() {
        return join.getConfId();
    }

    public String getFromProduct() {
        return join.getFromProduct();
    }

    public String getHuid() {
        return join.getHuid();
    }

    public String getPuid() {
        return join.getPuid();
    }

    public String getUmsUserId() {
        return join.getUmsUserId();
    }

    public String getUserId() {
        return join.getUserId();
    }

    public String getPinCode() {
        return join.getPinCode();
    }

    public boolean isAccountSurvey() {
        return join.isAccountSurvey();
    }

    public boolean isAvatarStyle() {
        return join.isAvatarStyle();
    }

    public boolean isCallIn() {
        return join.isCallIn();
    }

    public boolean isMax() {
        return join.isMax();
    }

    public boolean isMyConf() {
        return join.isMyConf();
    }

    public boolean isShowPstn() {
        return join.isShowPstn();
    }

    public boolean isShowVoip() {
        return join.isShowVoip();
    }

    /** A trial user may not use the phone; it is offered the account application instead. */
    public boolean isShowTrailApply() {
        return join.isTrailUser();
    }
}
