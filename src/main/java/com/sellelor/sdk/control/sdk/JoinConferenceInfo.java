package com.sellelor.sdk.control.sdk;

/**
 * 入会信息：昵称、会议密码、手机号、国家码，以及会议ID和盒子ID（仅用于盒子ID入会）
 */
public class JoinConferenceInfo {
    private String name;
    private String pcode;
    private String mobile;
    private String countryCode;
    private long conferenceId = 0;
    private String boxId;

    public JoinConferenceInfo(String name, String pcode, String mobile) {
        this.name = name;
        this.pcode = pcode;
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }
}
