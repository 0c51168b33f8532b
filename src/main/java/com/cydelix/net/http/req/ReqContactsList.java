package com.cydelix.net.http.req;

/**
 * Asks for the user's server contact list, sending the versions already held.
 */
public class ReqContactsList {
    private final String userId;
    private final String contactsVersion;
    private final String keyword;
    private final String groupVersion;

    public ReqContactsList(String userId, String contactsVersion, String keyword, String groupVersion) {
        this.userId = userId;
        this.contactsVersion = contactsVersion;
        this.keyword = keyword;
        this.groupVersion = groupVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getContactsVersion() {
        return contactsVersion;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getGroupVersion() {
        return groupVersion;
    }
}
