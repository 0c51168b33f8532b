/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One participant's handle on a conference. joinConf enters the conference named by the join key
 * and reports onConfJoined; the participant appears to everyone through onUserAdded. Sessions are
 * created per participant and reported through onSessionCreated before createSession returns;
 * whiteboards are shared by the conference.
 */
public class IGNetTangConference {
    final String joinKey;
    final IGNetTangConferenceSink sink;
    /** False for a participant of another device (see GNetTangPeer): not counted as running here. */
    final boolean local;
    private final Map<String, String> key;
    GNetTangRoom room;
    IGNetTangUser myself;
    private boolean joined;
    final Map<GNetTangSessionType, IGNetTangBaseSession> sessions = new LinkedHashMap<>();
    final Map<Integer, IGNetTangWhiteboardSession> whiteboards = new LinkedHashMap<>();

    IGNetTangConference(String joinKey, IGNetTangConferenceSink sink, boolean local) {
        this.joinKey = joinKey;
        this.sink = sink;
        this.local = local;
        this.key = GNetTangRoom.parseKey(joinKey);
    }

    public int joinConf() {
        if (joined) {
            return -1;
        }
        if (key.isEmpty()) {
            GNetTangRoom.post(new Runnable() {
                @Override
                public void run() {
                    sink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED.swigValue());
                }
            });
            return 0;
        }
        room = GNetTangRoom.get(key.get("confId"));
        String name = key.containsKey("userName") ? key.get("userName") : "";
        long clientType = key.containsKey("clientType") ? Long.parseLong(key.get("clientType")) : 6L;
        myself = new IGNetTangUser(GNetTangRoom.newUserId(), name, 0, clientType);
        if (key.containsKey("role")) {
            myself.props.put("role", CGNetTangVariant.of(Long.parseLong(key.get("role"))));
        }
        final List<IGNetTangUser> present;
        synchronized (room) {
            present = new ArrayList<>(room.users);
            room.members.add(this);
        }
        joined = true;
        GNetTangRoom.post(new Runnable() {
            @Override
            public void run() {
                sink.onConfJoined(TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED.swigValue());
                for (IGNetTangUser u : present) {
                    sink.onUserAdded(u);
                }
            }
        });
        room.addUser(myself);
        return 0;
    }

    public int leaveConf() {
        if (!joined) {
            return -1;
        }
        finish(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT, false);
        return 0;
    }

    /** Ends the conference for everyone; the others are told the conference ended. */
    public int endConf() {
        if (!joined) {
            return -1;
        }
        for (IGNetTangConference m : room.membersSnapshot()) {
            m.finish(m == this ? TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT
                    : TANG_LEFTCONF_REASON.LEFTCONFREASON_CONFENDED, true);
        }
        return 0;
    }

    void finish(final TANG_LEFTCONF_REASON reason, final boolean ended) {
        if (!joined) {
            return;
        }
        joined = false;
        if (room.desktopSharer == myself.getUserID()) {
            IGNetTangDesktopSession.setSharer(room, 0);
        }
        synchronized (room) {
            room.members.remove(this);
        }
        room.removeUser(myself);
        sessions.clear();
        whiteboards.clear();
        GNetTangRoom.drop(room);
        GNetTangRoom.post(new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    sink.onConfEnded(reason.swigValue());
                } else {
                    sink.onConfLeft(reason.swigValue());
                }
            }
        });
    }

    public int reconnectConf() {
        if (!joined) {
            return -1;
        }
        GNetTangRoom.post(new Runnable() {
            @Override
            public void run() {
                sink.onConfReconnected(TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED.swigValue());
            }
        });
        return 0;
    }

    public long getConfID() {
        if (room == null) {
            return 0;
        }
        try {
            return Long.parseLong(room.confId);
        } catch (NumberFormatException e) {
            return room.confId.hashCode() & 0xffffffffL;
        }
    }

    boolean isJoined() {
        return joined;
    }

    IGNetTangVideoSession videoSession() {
        return (IGNetTangVideoSession) sessions.get(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
    }

    IGNetTangDesktopSession desktopSession() {
        return (IGNetTangDesktopSession) sessions.get(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
    }

    /** Returns the new (or existing) session's ID, 0 when not in the conference. */
    public int createSession(GNetTangSessionType type) {
        if (!joined) {
            return 0;
        }
        if (type == GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD) {
            IGNetTangWhiteboardSession wb = new IGNetTangWhiteboardSession(GNetTangRoom.newSessionId(), this);
            whiteboards.put(wb.getSessionID(), wb);
            sink.onSessionCreated(type, wb, 0);
            return wb.getSessionID();
        }
        IGNetTangBaseSession s = sessions.get(type);
        if (s != null) {
            return s.getSessionID();
        }
        int id = GNetTangRoom.newSessionId();
        switch (type) {
            case TMC_SESSIONTYPE_AUDIO:
                s = new IGNetTangAudioSession(id, this);
                break;
            case TMC_SESSIONTYPE_VIDEO:
                s = new IGNetTangVideoSession(id, this);
                break;
            case TMC_SESSIONTYPE_DESKTOP:
                s = new IGNetTangDesktopSession(id, this);
                break;
            default:
                s = new IGNetTangDocShareSession(id, this);
                break;
        }
        sessions.put(type, s);
        sink.onSessionCreated(type, s, 0);
        return id;
    }

    public IGNetTangBaseSession getSession(int nSessionID) {
        for (IGNetTangBaseSession s : sessions.values()) {
            if (s.getSessionID() == nSessionID) {
                return s;
            }
        }
        return whiteboards.get(nSessionID);
    }

    public int closeSession(int nSessionID) {
        IGNetTangWhiteboardSession wb = whiteboards.get(nSessionID);
        if (wb != null) {
            IGNetTangWhiteboardSession.closeEverywhere(room, wb.shareId);
            return 0;
        }
        for (Map.Entry<GNetTangSessionType, IGNetTangBaseSession> e : sessions.entrySet()) {
            if (e.getValue().getSessionID() == nSessionID) {
                final GNetTangSessionType type = e.getKey();
                sessions.remove(type);
                if (type == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
                    room.removeVideo(myself.getUserID());
                }
                final int id = nSessionID;
                GNetTangRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        sink.onSessionClosed(type, id);
                    }
                });
                return 0;
            }
        }
        return -1;
    }

    /** "type": 0 for a conference with audio and video, 2 for a pure data one. */
    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("type".equals(name)) {
            value.set(key.containsKey("type") ? Long.parseLong(key.get("type")) : 0L);
            return 0;
        }
        if ("confStatus".equals(name)) {
            value.set(joined ? 0L : 1L);
            return 0;
        }
        return -1;
    }

    public long getUserCount() {
        if (room == null || !joined) {
            return 0;
        }
        synchronized (room) {
            return room.users.size();
        }
    }

    public IGNetTangUser getUserByIndex(long index) {
        if (room == null || !joined) {
            return null;
        }
        synchronized (room) {
            return index >= 0 && index < room.users.size() ? room.users.get((int) index) : null;
        }
    }

    public IGNetTangUser getUserByID(long id) {
        if (room == null || !joined) {
            return null;
        }
        return room.findUser(id);
    }

    public IGNetTangUser getMyself() {
        return joined ? myself : null;
    }

    /** Sends a chat text to one user, or to everyone with toUserID 0; the sender gets it too. */
    public int sendChatMessage(final long toUserID, final String text) {
        if (!joined) {
            return -1;
        }
        if (toUserID != 0 && room.findUser(toUserID) == null) {
            return -2;
        }
        final long from = myself.getUserID();
        for (final IGNetTangConference m : room.membersSnapshot()) {
            if (toUserID == 0 || m == this || m.myself.getUserID() == toUserID) {
                GNetTangRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        m.sink.onChatMessageReceived(from, toUserID, text);
                    }
                });
            }
        }
        return 0;
    }
}
