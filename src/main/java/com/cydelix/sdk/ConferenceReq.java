package com.cydelix.sdk;

import java.io.Serializable;

/**
 * What a join asks for: the meeting (conference id and password), who joins (name, email,
 * avatar) and how the meeting screens behave.
 */
public class ConferenceReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String hosterId;
    private String name;
    private final String pwd;
    private final String img;
    private String conferenceId;
    private String ucDomain;
    private boolean showInputName;
    private String from;
    private String email;
    private boolean showInvite;
    private String pstnCallNumber;
    private final JoinConfExtra joinConfExtra = new JoinConfExtra();

    /**
     * Extra settings of a join; ip is the address of an external camera box.
     */
    public static class JoinConfExtra implements Serializable {
        private static final long serialVersionUID = 1L;
        private String ip;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }

    public ConferenceReq(String hosterId, String name, String pwd, String img) {
        this.hosterId = hosterId;
        this.name = name;
        this.pwd = pwd;
        this.img = img;
    }

    public String getHosterId() {
        return hosterId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public String getImg() {
        return img;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getUcDomain() {
        return ucDomain;
    }

    public void setUcDomain(String ucDomain) {
        this.ucDomain = ucDomain;
    }

    public boolean isShowInputName() {
        return showInputName;
    }

    public void setShowInputName(boolean showInputName) {
        this.showInputName = showInputName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isShowInvite() {
        return showInvite;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public String getPstnCallNumber() {
        return pstnCallNumber;
    }

    public void setPstnCallNumber(String pstnCallNumber) {
        this.pstnCallNumber = pstnCallNumber;
    }

    public JoinConfExtra getJoinConfExtra() {
        return joinConfExtra;
    }
}
