/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A conference user. Type 0 is a data user (named by its account), type 1 a phone user (named by
 * its number). Properties: audioStatus, clientType, isSpeaking, role (UINT: 1 host, 2 main speaker),
 * videoShareStatus (I4).
 */
public class IGNetTangUser {
    private final long userID;
    private final String userName;
    private final long userType;
    final Map<String, CGNetTangVariant> props = new HashMap<>();

    IGNetTangUser(long userID, String userName, long userType, long clientType) {
        this.userID = userID;
        this.userName = userName;
        this.userType = userType;
        props.put("audioStatus", CGNetTangVariant.of(0L));
        props.put("clientType", CGNetTangVariant.of(clientType));
        props.put("isSpeaking", CGNetTangVariant.of(0L));
        props.put("role", CGNetTangVariant.of(0L));
        props.put("videoShareStatus", CGNetTangVariant.of(0));
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserType() {
        return userType;
    }

    public long getAudioStatus() {
        return props.get("audioStatus").getUintVal();
    }

    /** The number of a phone user; empty for a data user. */
    public String getPhoneNumber() {
        return userType == 1 ? userName : "";
    }

    /** A copy of the property; an empty variant when the user has none of that name. */
    public CGNetTangVariant getProperty(String name) {
        CGNetTangVariant v = new CGNetTangVariant();
        CGNetTangVariant p = props.get(name);
        if (p != null) {
            v.set(p);
        }
        return v;
    }
}
