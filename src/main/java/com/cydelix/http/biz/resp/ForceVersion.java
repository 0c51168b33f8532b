package com.cydelix.http.biz.resp;

/**
 * Payload of status 52229: this client is too old for the meeting and must be upgraded.
 */
public class ForceVersion {
    private String version;
    private String downloadUrl;
    private String description;

    public String getVersion() {
        return version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }
}
