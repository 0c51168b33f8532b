/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/**
 * Stand-in only: a participant on another device (another phone or a PC client) in the same
 * conference, for runs and tests that need a second user. It joins with its own join key, is not
 * counted as a conference running on this device, and can chat, share video and its desktop.
 */
public class GNetTangPeer {
    private final IGNetTangConference conf;

    private GNetTangPeer(IGNetTangConference conf) {
        this.conf = conf;
    }

    public static GNetTangPeer join(String joinKey, IGNetTangConferenceSink sink) {
        IGNetTangConference conf = new IGNetTangConference(joinKey, sink == null ? new IGNetTangConferenceSink() : sink, false);
        conf.joinConf();
        return new GNetTangPeer(conf);
    }

    public IGNetTangConference getConference() {
        return conf;
    }

    public long getUserID() {
        return conf.myself == null ? 0 : conf.myself.getUserID();
    }

    public int sendChatMessage(long toUserID, String text) {
        return conf.sendChatMessage(toUserID, text);
    }

    public void startVoip() {
        conf.room.setUserProperty(conf.myself, "audioStatus", 1L);
    }

    public void shareVideo(boolean on) {
        if (on) {
            conf.room.setUserProperty(conf.myself, "videoShareStatus", 1);
            conf.room.addVideo(new IGNetTangVideoInstance(conf.myself.getUserID(), 1));
        } else {
            conf.room.setUserProperty(conf.myself, "videoShareStatus", 0);
            conf.room.removeVideo(conf.myself.getUserID());
        }
    }

    public void shareDesktop(boolean on) {
        IGNetTangDesktopSession.setSharer(conf.room, on ? conf.myself.getUserID() : 0);
    }

    public void leave() {
        conf.leaveConf();
    }

    public void end() {
        conf.endConf();
    }
}
