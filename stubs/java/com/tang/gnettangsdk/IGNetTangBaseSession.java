/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public class IGNetTangBaseSession {
    final int sessionID;
    final IGNetTangConference conf;

    IGNetTangBaseSession(int sessionID, IGNetTangConference conf) {
        this.sessionID = sessionID;
        this.conf = conf;
    }

    public int getSessionID() {
        return sessionID;
    }
}
