/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/**
 * Audio of one participant. Audio status codes: 0 none, 1 VoIP, 2 VoIP muted, 4 phone, 5 phone
 * muted, 7 phone calling. Status changes reach everyone through onUserPropertyChanged.
 */
public class IGNetTangAudioSession extends IGNetTangBaseSession {
    private IGNetTangAudioSessionSink sink;
    private boolean audioDataReady;
    private boolean loudSpeakerStatus;

    IGNetTangAudioSession(int sessionID, IGNetTangConference conf) {
        super(sessionID, conf);
    }

    public void setSessionCallback(IGNetTangAudioSessionSink sink) {
        this.sink = sink;
    }

    private void changed(final String name, boolean old, boolean now) {
        final CGNetTangVariant o = CGNetTangVariant.of(old);
        final CGNetTangVariant n = CGNetTangVariant.of(now);
        final IGNetTangAudioSessionSink s = sink;
        if (s != null) {
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    s.onAudioPropertyChanged(name, o, n);
                }
            });
        }
    }

    private boolean valid() {
        return conf.isJoined() && conf.sessions.containsValue(this);
    }

    public int startVoip() {
        if (!valid()) {
            return -1;
        }
        conf.room.setUserProperty(conf.myself, "audioStatus", 1L);
        boolean old = audioDataReady;
        audioDataReady = true;
        changed("audioDataReady", old, true);
        return 0;
    }

    public int stopVoip() {
        if (!valid()) {
            return -1;
        }
        long status = conf.myself.getAudioStatus();
        if (status == 1 || status == 2) {
            conf.room.setUserProperty(conf.myself, "audioStatus", 0L);
        }
        boolean old = audioDataReady;
        audioDataReady = false;
        changed("audioDataReady", old, false);
        return 0;
    }

    /** Dials each number; with a user ID the phone carries that user's audio, else a phone user joins. */
    public int call(phoneCallNumArray numbers, int count) {
        if (!valid()) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            PhoneCallNum num = numbers.getitem(i);
            if (num == null || num.getSPhoneNum() == null || num.getSPhoneNum().isEmpty()) {
                continue;
            }
            IGNetTangUser user = num.getNUserID() != 0 ? conf.room.findUser(num.getNUserID()) : null;
            if (user != null) {
                conf.room.setUserProperty(user, "audioStatus", 7L);
                conf.room.setUserProperty(user, "audioStatus", 4L);
            } else {
                IGNetTangUser phone = new IGNetTangUser(GNetTangRoom.newUserId(), num.getSPhoneNum(), 1, 3);
                phone.props.put("audioStatus", CGNetTangVariant.of(4L));
                conf.room.addUser(phone);
            }
        }
        return 0;
    }

    public int hangUp(intArray userIDs, int count) {
        if (!valid()) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = conf.room.findUser(userIDs.getitem(i));
            if (user == null) {
                continue;
            }
            if (user.getUserType() == 1) {
                conf.room.removeUser(user);
            } else if (user.getAudioStatus() >= 4) {
                conf.room.setUserProperty(user, "audioStatus", 0L);
            }
        }
        return 0;
    }

    private int mute(intArray userIDs, int count, boolean mute) {
        if (!valid()) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = conf.room.findUser(userIDs.getitem(i));
            if (user == null) {
                continue;
            }
            long s = user.getAudioStatus();
            long n = s;
            if (mute && (s == 1 || s == 4)) {
                n = s + 1;
            } else if (!mute && (s == 2 || s == 3)) {
                n = 1;
            } else if (!mute && (s == 5 || s == 6)) {
                n = 4;
            }
            if (n != s) {
                conf.room.setUserProperty(user, "audioStatus", n);
            }
        }
        return 0;
    }

    public int muteUser(intArray userIDs, int count) {
        return mute(userIDs, count, true);
    }

    public int unMuteUser(intArray userIDs, int count) {
        return mute(userIDs, count, false);
    }

    public int enableLoudSpeaker() {
        boolean old = loudSpeakerStatus;
        loudSpeakerStatus = true;
        changed("loudSpeakerStatus", old, true);
        return 0;
    }

    public int disableLoudSpeaker() {
        boolean old = loudSpeakerStatus;
        loudSpeakerStatus = false;
        changed("loudSpeakerStatus", old, false);
        return 0;
    }

    /** Pairs the data user and the phone user of one person. */
    public int bind(long dataUserID, long phoneUserID) {
        return valid() && conf.room.findUser(dataUserID) != null && conf.room.findUser(phoneUserID) != null ? 0 : -1;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("audioDataReady".equals(name)) {
            value.set(audioDataReady);
            return 0;
        }
        if ("loudSpeakerStatus".equals(name)) {
            value.set(loudSpeakerStatus);
            return 0;
        }
        return -1;
    }
}
