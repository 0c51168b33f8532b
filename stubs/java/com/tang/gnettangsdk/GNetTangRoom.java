/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One running conference of the stand-in engine, shared by every participant that joined it with
 * a join key naming the same conference. A join key is a query string the servers hand out:
 * {@code confId=<id>&userName=<name>[&role=<bits>][&clientType=<n>][&type=<n>]} (values
 * URL-encoded; role 1 host, 2 main speaker; type 2 a pure data conference). Callbacks reach the
 * sinks on the main looper, as the native engine posts them to the UI thread.
 */
final class GNetTangRoom {
    private static final Map<String, GNetTangRoom> ROOMS = new HashMap<>();
    private static long nextUserId = 1001;
    private static int nextSessionId = 1;
    private static Handler handler;

    final String confId;
    final List<IGNetTangConference> members = new ArrayList<>();
    final List<IGNetTangUser> users = new ArrayList<>();
    /** Video instances by conference user ID. */
    final Map<Long, IGNetTangVideoInstance> videos = new LinkedHashMap<>();
    /** Whiteboard session IDs of this conference with their creation settings. */
    final Map<Integer, long[]> whiteboards = new LinkedHashMap<>();
    long desktopSharer;

    private GNetTangRoom(String confId) {
        this.confId = confId;
    }

    static synchronized GNetTangRoom get(String confId) {
        GNetTangRoom room = ROOMS.get(confId);
        if (room == null) {
            room = new GNetTangRoom(confId);
            ROOMS.put(confId, room);
        }
        return room;
    }

    static synchronized void drop(GNetTangRoom room) {
        if (room.members.isEmpty() && ROOMS.get(room.confId) == room) {
            ROOMS.remove(room.confId);
        }
    }

    static synchronized long newUserId() {
        return nextUserId++;
    }

    static synchronized int newSessionId() {
        return nextSessionId++;
    }

    static synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /** Parses a join key into its fields; an empty map when the key names no conference. */
    static Map<String, String> parseKey(String joinKey) {
        Map<String, String> fields = new HashMap<>();
        if (joinKey == null) {
            return fields;
        }
        for (String pair : joinKey.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (fields.get("confId") == null || fields.get("confId").isEmpty()) {
            fields.clear();
        }
        return fields;
    }

    synchronized IGNetTangUser findUser(long id) {
        for (IGNetTangUser u : users) {
            if (u.getUserID() == id) {
                return u;
            }
        }
        return null;
    }

    synchronized List<IGNetTangConference> membersSnapshot() {
        return new ArrayList<>(members);
    }

    /** Changes a user property and tells every participant. */
    void setUserProperty(final IGNetTangUser user, final String name, Object value) {
        final CGNetTangVariant old = user.getProperty(name);
        final CGNetTangVariant now = CGNetTangVariant.of(value);
        user.props.put(name, now);
        for (final IGNetTangConference m : membersSnapshot()) {
            post(new Runnable() {
                @Override
                public void run() {
                    m.sink.onUserPropertyChanged(name, old, now, user);
                }
            });
        }
    }

    /** Adds a user (a data user or a dialled phone) and tells every participant. */
    void addUser(final IGNetTangUser user) {
        synchronized (this) {
            users.add(user);
        }
        for (final IGNetTangConference m : membersSnapshot()) {
            post(new Runnable() {
                @Override
                public void run() {
                    m.sink.onUserAdded(user);
                }
            });
        }
    }

    void removeUser(final IGNetTangUser user) {
        synchronized (this) {
            if (!users.remove(user)) {
                return;
            }
        }
        if (videos.containsKey(user.getUserID())) {
            removeVideo(user.getUserID());
        }
        for (final IGNetTangConference m : membersSnapshot()) {
            post(new Runnable() {
                @Override
                public void run() {
                    m.sink.onUserRemoved(user);
                }
            });
        }
    }

    void addVideo(final IGNetTangVideoInstance inst) {
        videos.put(inst.getVideoUserID(), inst);
        for (final IGNetTangConference m : membersSnapshot()) {
            final IGNetTangVideoSession s = m.videoSession();
            if (s != null && s.sink != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        s.sink.onVideoInstanceAdded(inst);
                        CGNetTangVariant ready = new CGNetTangVariant();
                        ready.set(1L);
                        s.sink.onVideoInstancePropertyChanged("showdataready", new CGNetTangVariant(), ready, inst);
                    }
                });
            }
        }
    }

    void removeVideo(long userId) {
        final IGNetTangVideoInstance inst = videos.remove(userId);
        if (inst == null) {
            return;
        }
        for (final IGNetTangConference m : membersSnapshot()) {
            final IGNetTangVideoSession s = m.videoSession();
            if (s != null && s.sink != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        s.sink.onVideoInstanceRemoved(inst);
                    }
                });
            }
        }
    }
}
