package com.cydelix.http.biz.resp;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.market.MarketInfo;

/**
 * The answer to a join: the engine's join key, the meeting, and the settings of this attendee
 * (its ids, whether the meeting is its own, which audio it may choose).
 */
public class JoinConferenceResp {
    private String joinKey;
    private MeetingInfoResp meetingInfo;
    private String cid;
    private String confId;
    private String userId;
    private String puid;
    private String huid;
    private String umsUserId;
    private String pinCode;
    private String fromProduct;
    private boolean myConf;
    private boolean trailUser;
    private boolean showVoip = true;
    private boolean showPstn;
    private boolean callIn;
    private boolean max;
    private boolean avatarStyle = true;
    private boolean accountSurvey;
    private int audioSelectType;
    private int confscalePSTN;
    private MarketInfo marketInfo;
    private boolean afterConferenceMarketing;
    private int afterConferenceMarketingMaxNumber = 3;
    private boolean hasTimeBook;

    public String getJoinKey() {
        return joinKey;
    }

    public MeetingInfoResp getMeetingInfo() {
        return meetingInfo;
    }

    public String getCid() {
        return cid;
    }

    public String getConfId() {
        return confId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPuid() {
        return puid;
    }

    public String getHuid() {
        return huid;
    }

    public String getUmsUserId() {
        return umsUserId;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getFromProduct() {
        return fromProduct;
    }

    public boolean isMyConf() {
        return myConf;
    }

    public boolean isTrailUser() {
        return trailUser;
    }

    public boolean isShowVoip() {
        return showVoip;
    }

    public boolean isShowPstn() {
        return showPstn;
    }

    public boolean isCallIn() {
        return callIn;
    }

    public boolean isMax() {
        return max;
    }

    public boolean isAvatarStyle() {
        return avatarStyle;
    }

    public boolean isAccountSurvey() {
        return accountSurvey;
    }

    public int getAudioSelectType() {
        return audioSelectType;
    }

    /** How many attendees this user may call into the meeting by phone. */
    public int getConfscalePSTN() {
        return confscalePSTN;
    }

    /** The market page offered after the meeting, and when to offer it. */
    public MarketInfo getMarketInfo() {
        return marketInfo;
    }

    public boolean isAfterConferenceMarketing() {
        return afterConferenceMarketing;
    }

    public int getAfterConferenceMarketingMaxNumber() {
        return afterConferenceMarketingMaxNumber;
    }

    public boolean isHasTimeBook() {
        return hasTimeBook;
    }
}
