package com.cydelix.http.biz.resp;

/**
 * Payload of status 55555 and 55566: the meeting must be joined with the full client app.
 */
public class UpgradeToBeeResp {
    private String url;
    private String message;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
