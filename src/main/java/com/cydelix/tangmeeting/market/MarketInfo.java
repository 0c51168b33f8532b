package com.cydelix.tangmeeting.market;

/**
 * What the market page after a meeting is opened with: its URL and the user and meeting it is
 * about.
 */
public class MarketInfo {
    private String marketUrl;
    private String title;
    private String name;
    private String mobile;
    private String email;
    private String company;
    private String billingCode;
    private String appId;
    private String conferenceId;
    private String userId;

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getUserId() {
        return userId;
    }
}
