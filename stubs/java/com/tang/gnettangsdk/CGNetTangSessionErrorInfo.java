/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** An error that a session reports to its sink. */
public class CGNetTangSessionErrorInfo {
    private final GNetTangSessionType sessionType;
    private final int messageID;

    public CGNetTangSessionErrorInfo(GNetTangSessionType sessionType, int messageID) {
        this.sessionType = sessionType;
        this.messageID = messageID;
    }

    public GNetTangSessionType getSessionType() {
        return sessionType;
    }

    public int getMessageID() {
        return messageID;
    }
}
