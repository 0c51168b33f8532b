/*
 * Stand-in for the native box link behind com.qs.tvboxremote (libtvboxremote, the remote-control
 * server and the meeting-room box it reaches). stubs/native/libtvboxremote.c hands every JNI call
 * of TVBoxRemoteCenterImpl and NativeTVBoxRemoteContextRegistry to this class, which plays the
 * server and the boxes of its registry: it finds and connects a box, answers the box commands and
 * reports the box state as JSON notifications (CommandID/Result/CommandData and the field names of
 * the ShareRemoteController beans). Listener calls run on the main looper.
 *
 * The conferences (id, title, host, codes, time) are those of the IM stand-in: the host asks its
 * meeting server (<uc.server>/meeting/uniform/conference/info, by id or by a code) and keeps the live
 * state of each conference a box is in (attendees, mute, mode). The registry of boxes holds the boxes
 * of the IM stand-in's seeded rooms (standin/im/conf/conf.json: an equipment of type 盒子, whose
 * label is the box's short id); reset() brings it back to them, a test adds others with addBox.
 */
package standin.nativehost;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qs.tvboxremote.ITVBoxRemoteCenterLitener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TVBoxHost {

    /** Find/connect results the native library reports. */
    public static final int OK = 0;
    public static final int ERR_NOT_FOUND = -2;
    public static final int ERR_OCCUPIED = -6;
    public static final int ERR_NO_SERVER = -10;

    /** Every answer and notification reaches the listeners this long after the call, as over a network. */
    public static final long LATENCY_MILLIS = 100;

    /** Result of an enter-conference command with a wrong conference code (1027: access code wrong). */
    public static final long ENTER_WRONG_PCODE = 1027;

    public static final long ROLE_COMMON = 0x01;
    public static final long ROLE_SPEAKER = 0x02;
    public static final long ROLE_MASTER = 0x04;
    public static final long CLIENT_PC = 0x02;
    public static final long CLIENT_BOX = 0x0e;

    /** VISCA zoom positions of the box camera, ratio 1..10. */
    private static final int[] ZOOM_POSITIONS = {0x0000, 0x0794, 0x1028, 0x157e, 0x1b36, 0x2026, 0x2648, 0x2d70, 0x3754, 0x4000};

    public static class User {
        public long userID;
        public long umsUserID;
        public String name;
        public long clientType = CLIENT_PC;
        public long role = ROLE_COMMON;
        public long audioStatus = 0;
        public long mediaShare = 0;
        public int index;

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("Index", index);
            o.addProperty("UserID", userID);
            o.addProperty("UMSUserID", umsUserID);
            o.addProperty("UserType", 0);
            o.addProperty("UserClientType", clientType);
            o.addProperty("UserRole", role);
            o.addProperty("AudioStatus", audioStatus);
            o.addProperty("MediaShareStatus", mediaShare);
            o.addProperty("UserName", name);
            o.addProperty("EMail", "");
            return o;
        }
    }

    public static class Conference {
        public long confID;
        public String title;
        public String hostName;
        public long hostUmsUserID;
        public String hostPcode;
        public String attendeePcode;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String startTime;
        public String endTime;
        public final List<User> users = new ArrayList<User>();
        public boolean mute;
        public long mode;
        public long sync;
        public long monitor;

        /** Adds a participant who is already in the conference. */
        public synchronized User addUser(String name, long role, long audioStatus) {
            User u = new User();
            u.userID = ++nextUserID;
            u.name = name;
            u.role = role;
            u.audioStatus = audioStatus;
            u.index = users.size() + 1;
            users.add(u);
            return u;
        }

        User find(long userID) {
            for (User u : users) {
                if (u.userID == userID) {
                    return u;
                }
            }
            return null;
        }

        JsonObject roomJson() {
            JsonObject o = new JsonObject();
            o.addProperty("ConfMute", mute);
            o.addProperty("ConfOverrun", false);
            o.addProperty("RecvConfig", false);
            o.addProperty("ConfMode", mode);
            o.addProperty("ConfSync", sync);
            o.addProperty("ConfMonitor", monitor);
            o.addProperty("AllowShareVideo", true);
            return o;
        }
    }

    public static class Box {
        public final String id;
        /** Set when another controller holds the box. */
        public boolean occupied;
        public Conference conference;
        public User self;
        public int volume = 50;
        public long zoomRatio = 1;
        public int resolution = 1;
        public long logUploadState = 2000;
        public String language;
        /** The audio the box joined with: AudioType 0 VoIP, 1 phone (number in audioParam). */
        public long audioType = -1;
        public String audioParam;
        public long layout = 0;
        public boolean playingTestTone;
        public boolean recording;
        public final List<String> ptzCommands = new ArrayList<String>();
        Center controller;

        Box(String id) {
            this.id = id;
        }

        public boolean isControlled() {
            return controller != null;
        }

        JsonObject configJson() {
            JsonObject ip = new JsonObject();
            ip.addProperty("IP", "192.0.2.10");
            ip.addProperty("Mark", "255.255.255.0");
            ip.addProperty("Gateway", "192.0.2.1");
            ip.addProperty("DNS", "192.0.2.1");
            ip.addProperty("MAC", "02:00:00:00:00:01");
            JsonObject o = new JsonObject();
            o.addProperty("AppVersion", "2.0.0");
            o.addProperty("ExpireDay", "2030-12-31");
            o.add("IPConfig", ip);
            o.addProperty("Camera", "QS Camera");
            o.addProperty("AudioInput", "QS Mic");
            o.addProperty("AudioOutput", "HDMI");
            o.addProperty("AppDownloadURL", "");
            o.addProperty("Resolution", resolution);
            o.addProperty("QSDevFlag", 0x07);
            o.addProperty("SyncMark", 0);
            o.addProperty("TransForm", 0);
            return o;
        }

        JsonObject previewJson() {
            JsonObject o = new JsonObject();
            o.addProperty("Layout", layout);
            JsonArray list = new JsonArray();
            if (conference != null) {
                for (User u : conference.users) {
                    if (u != self) {
                        JsonObject p = new JsonObject();
                        p.addProperty("UserID", u.userID);
                        p.addProperty("PreviewType", 1);
                        list.add(p);
                    }
                }
            }
            o.add("PreviewList", list);
            return o;
        }
    }

    static class Center {
        final Object center;
        final List<Object> listeners;
        String serverAddress = "";
        boolean started;
        Box box;

        Center(Object center, List<Object> listeners) {
            this.center = center;
            this.listeners = listeners;
        }
    }

    private static final Map<String, Box> boxes = new LinkedHashMap<String, Box>();
    private static final Map<Long, Conference> conferences = new LinkedHashMap<Long, Conference>();
    private static final Map<Long, Center> centers = new HashMap<Long, Center>();
    private static long nextHandle = 0;
    private static long nextUserID = 1000;
    private static Handler mainHandler;

    static {
        seed();
    }

    private TVBoxHost() {
    }

    // ------------------------------------------------------------------ registry (tests)

    /** Back to the seeded rooms' boxes, and drops every center: no conference state remains. */
    public static synchronized void reset() {
        boxes.clear();
        conferences.clear();
        for (Center c : centers.values()) {
            c.box = null;
        }
        seed();
    }

    public static synchronized Box addBox(String boxId) {
        Box box = new Box(boxId);
        boxes.put(boxId.toUpperCase(), box);
        return box;
    }

    public static synchronized Box getBox(String boxId) {
        return boxId == null ? null : boxes.get(boxId.toUpperCase());
    }

    /** The box service no longer knows the box. */
    public static synchronized void removeBox(String boxId) {
        boxes.remove(boxId.toUpperCase());
    }

    public static synchronized boolean hasBox(String boxId) {
        return getBox(boxId) != null;
    }

    /** The conference of the IM stand-in with this id, null when its meeting server knows none. */
    public static synchronized Conference getConference(long confID) {
        return lookup("conferenceId=" + confID);
    }

    /**
     * The conference the IM stand-in's meeting server answers for the query, with the state this
     * host keeps of it; null when the server knows none (or can't be reached).
     */
    private static Conference lookup(String query) {
        String server = System.getProperty("uc.server");
        if (server == null) {
            return null;
        }
        JsonObject result;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(
                    server + "/meeting/uniform/conference/info?" + query).openConnection();
            try (Reader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
                JsonObject answer = new JsonParser().parse(in).getAsJsonObject();
                if (answer.get("status").getAsInt() != 0) {
                    return null;
                }
                result = answer.getAsJsonObject("result");
            }
        } catch (IOException e) {
            return null;
        }
        long confID = result.get("conferenceId").getAsLong();
        Conference conf = conferences.get(confID);
        if (conf == null) {
            conf = new Conference();
            conf.confID = confID;
            conferences.put(confID, conf);
        }
        conf.title = string(result, "conferenceTitle");
        conf.hostName = string(result, "hostName");
        conf.hostUmsUserID = result.get("hostId").getAsLong();
        conf.hostPcode = string(result, "pcode1");
        conf.attendeePcode = string(result, "pcode2");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        conf.startTime = time.format(new Date(result.get("startTime").getAsLong() * 1000));
        conf.endTime = time.format(new Date(result.get("endTime").getAsLong() * 1000));
        return conf;
    }

    /** The boxes of the seeded rooms; a short id of 9 characters is a GN3288V box's, else a GN3288BOX box's. */
    private static void seed() {
        try (Reader in = new InputStreamReader(TVBoxHost.class.getResourceAsStream("/standin/im/conf/conf.json"), "UTF-8")) {
            for (JsonElement room : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("rooms")) {
                JsonArray equips = room.getAsJsonObject().getAsJsonArray("equip");
                for (int i = 0; equips != null && i < equips.size(); i++) {
                    JsonObject equip = equips.get(i).getAsJsonObject();
                    String label = string(equip, "equipLabel");
                    if ("盒子".equals(string(equip.getAsJsonObject("equipType"), "typeName"))) {
                        addBox((label.length() == 9 ? "GN3288V" : "GN3288BOX") + label);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("rooms of the IM stand-in's seed", e);
        }
    }

    /** A participant joins: every controller whose box is in the conference gets notification 1010. */
    public static synchronized User userJoins(long confID, String name) {
        Conference conf = getConference(confID);
        if (conf == null) {
            return null;
        }
        User u = conf.addUser(name, ROLE_COMMON, 0);
        JsonArray list = new JsonArray();
        list.add(u.toJson());
        notifyConference(conf, command(1010, list));
        return u;
    }

    /** The host ends the conference: the boxes in it leave with reason 4000 (notification 1003). */
    public static synchronized void endConferenceByHost(long confID) {
        Conference conf = conferences.get(confID);
        if (conf == null) {
            return;
        }
        for (Box box : boxes.values()) {
            if (box.conference == conf) {
                JsonObject data = new JsonObject();
                data.addProperty("LeaveConfReason", 4000);
                if (box.controller != null) {
                    send(box.controller, command(1003, data));
                }
                box.conference.users.remove(box.self);
                box.conference = null;
                box.self = null;
            }
        }
    }

    // ------------------------------------------------------------------ JNI entry points

    public static void register(Object context, String basePath, String tempPath) {
    }

    public static void unRegister() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized long create(Object center, List<?> listeners) {
        long handle = ++nextHandle;
        centers.put(handle, new Center(center, (List<Object>) listeners));
        return handle;
    }

    public static synchronized boolean start(long handle) {
        Center c = centers.get(handle);
        if (c == null) {
            return false;
        }
        c.started = true;
        return true;
    }

    public static synchronized void stop(long handle) {
        Center c = centers.get(handle);
        if (c != null) {
            release(c);
            c.started = false;
        }
    }

    public static synchronized void dispose(long handle) {
        Center c = centers.remove(handle);
        if (c != null) {
            release(c);
        }
    }

    public static synchronized int setServerAddress(long handle, String address) {
        Center c = centers.get(handle);
        if (c == null || !c.started) {
            return -1;
        }
        c.serverAddress = address == null ? "" : address;
        return OK;
    }

    public static synchronized int findTVBox(long handle, final String boxId) {
        final Center c = centers.get(handle);
        if (c == null || !c.started) {
            return -1;
        }
        final int result;
        if (c.serverAddress.isEmpty()) {
            result = ERR_NO_SERVER;
        } else if (!hasBox(boxId)) {
            result = ERR_NOT_FOUND;
        } else {
            result = OK;
        }
        post(c, new Runnable() {
            @Override
            public void run() {
                for (Object l : listenersOf(c)) {
                    ((ITVBoxRemoteCenterLitener) l).onFindTVBox(result, boxId);
                }
            }
        });
        return OK;
    }

    public static synchronized int connectTVBox(long handle, String boxId) {
        final Center c = centers.get(handle);
        if (c == null || !c.started) {
            return -1;
        }
        Box box = getBox(boxId);
        final int result;
        if (box == null || c.serverAddress.isEmpty()) {
            result = -1;
        } else if (box.occupied || (box.controller != null && box.controller != c)) {
            result = ERR_OCCUPIED;
        } else {
            release(c);
            box.controller = c;
            c.box = box;
            result = OK;
        }
        post(c, new Runnable() {
            @Override
            public void run() {
                for (Object l : listenersOf(c)) {
                    ((ITVBoxRemoteCenterLitener) l).onConnectedTVBox(result);
                }
            }
        });
        return OK;
    }

    public static synchronized int disconnectTVBox(long handle) {
        Center c = centers.get(handle);
        if (c == null || !c.started) {
            return -1;
        }
        release(c);
        return OK;
    }

    public static synchronized int toPanTiltCommand(long handle, String command) {
        Center c = centers.get(handle);
        return (c == null || c.box == null) ? -1 : OK;
    }

    public static synchronized int toTVBoxCommand(long handle, String json) {
        Center c = centers.get(handle);
        if (c == null || c.box == null || json == null) {
            return -1;
        }
        JsonObject cmd;
        try {
            cmd = new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return -1;
        }
        handleCommand(c, c.box, cmd.get("CommandID").getAsInt(), cmd.get("CommandData"));
        return OK;
    }

    // ------------------------------------------------------------------ the box

    private static void handleCommand(Center c, Box box, int id, JsonElement data) {
        Conference conf = box.conference;
        switch (id) {
            case 2:
                enterConference(c, box, data.getAsJsonObject());
                break;
            case 4:
            case 31:
                if (conf != null) {
                    conf.users.remove(box.self);
                    if (id == 31) {
                        conferences.remove(conf.confID);
                    }
                }
                box.conference = null;
                box.self = null;
                break;
            case 5:
                send(c, response(6, 0, box.previewJson()));
                break;
            case 7:
                box.layout = data.getAsJsonObject().get("Layout").getAsLong();
                send(c, response(8, 0, box.previewJson()));
                break;
            case 9:
                selectAudio(c, box, data.getAsJsonObject());
                break;
            case 11:
            case 12:
            case 13:
                if (conf != null) {
                    User u = conf.find(data.getAsLong());
                    if (u != null) {
                        u.audioStatus = id == 11 ? 0 : id == 12 ? muted(u.audioStatus, u == box.self) : opened(u.audioStatus);
                        send(c, command(1011, audioJson(u)));
                    }
                }
                break;
            case 14:
            case 15:
                if (conf != null) {
                    conf.mute = id == 14;
                    for (User u : conf.users) {
                        if (u != box.self && u.audioStatus != 0) {
                            u.audioStatus = id == 14 ? muted(u.audioStatus, false) : opened(u.audioStatus);
                            send(c, command(1011, audioJson(u)));
                        }
                    }
                    send(c, command(1005, conf.roomJson()));
                }
                break;
            case 16:
                box.volume = data.getAsInt();
                send(c, command(1004, data));
                break;
            case 17:
                setRole(c, conf, data.getAsJsonObject());
                break;
            case 18:
                if (conf != null) {
                    User u = conf.find(data.getAsLong());
                    if (u != null && u != box.self) {
                        conf.users.remove(u);
                        send(c, command(1002, data));
                    }
                }
                break;
            case 19:
                controlPTZ(c, box, data.getAsString());
                break;
            case 20:
                send(c, response(21, 0, box.configJson()));
                break;
            case 22:
                box.resolution = data.getAsInt();
                send(c, command(1008, box.configJson()));
                send(c, command(1007, smEvent(0x04)));
                break;
            case 23:
                box.logUploadState = 0;
                send(c, response(24, 0, ""));
                break;
            case 25:
                box.playingTestTone = true;
                send(c, command(1007, smEvent(0x03)));
                break;
            case 26:
                box.recording = true;
                break;
            case 27:
                box.recording = false;
                send(c, command(1007, smEvent(0x06)));
                break;
            case 28:
                send(c, response(29, box.logUploadState, ""));
                break;
            case 30:
                if (conf != null) {
                    conf.mode = data.getAsLong();
                    send(c, command(1005, conf.roomJson()));
                }
                break;
            case 32:
                box.language = data.getAsString();
                send(c, response(33, 0, box.language));
                break;
            case 34:
                send(c, response(35, 0, data));
                break;
            case 36:
            case 37:
                if (conf != null) {
                    conf.sync = id == 36 ? 1 : 0;
                    send(c, command(1005, conf.roomJson()));
                }
                break;
            default:
                break;
        }
    }

    private static void enterConference(Center c, Box box, JsonObject login) {
        String pcode = string(login, "Pcode");
        long confID = login.has("ConferenceID") ? login.get("ConferenceID").getAsLong() : 0;
        Conference conf = null;
        try {
            conf = confID > 0 ? getConference(confID) : lookup("pcode=" + URLEncoder.encode(pcode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (conf == null || !(pcode.equals(conf.hostPcode) || pcode.equals(conf.attendeePcode))) {
            send(c, response(3, ENTER_WRONG_PCODE, login));
            return;
        }
        if (box.conference != null) {
            box.conference.users.remove(box.self);
        }
        String nick = string(login, "NickName");
        User self = conf.addUser(nick.isEmpty() ? box.id : nick, ROLE_COMMON, 0);
        self.clientType = CLIENT_BOX;
        self.umsUserID = login.has("UMSUserID") ? login.get("UMSUserID").getAsLong() : 0;
        boolean host = pcode.equals(conf.hostPcode)
                || (self.umsUserID > 0 && self.umsUserID == conf.hostUmsUserID);
        if (host) {
            for (User u : conf.users) {
                u.role &= ~ROLE_MASTER;
                if (u.role == 0) {
                    u.role = ROLE_COMMON;
                }
            }
            self.role = ROLE_MASTER;
        }
        box.conference = conf;
        box.self = self;

        JsonObject result = new JsonObject();
        result.addProperty("UserID", self.userID);
        result.addProperty("ConfID", conf.confID);
        result.addProperty("Identity", 1);
        result.addProperty("AUV", 0);
        result.addProperty("NickName", self.name);
        send(c, response(3, 0, result));

        JsonArray users = new JsonArray();
        for (User u : conf.users) {
            users.add(u.toJson());
        }
        send(c, command(1000, users));
        send(c, command(1009, box.previewJson()));
        send(c, command(1005, conf.roomJson()));
        send(c, command(1007, smEvent(0x01)));
        send(c, command(1006, ptzJson(box, false)));
        send(c, command(1004, new com.google.gson.JsonPrimitive(box.volume)));
    }

    private static void selectAudio(Center c, Box box, JsonObject selector) {
        long type = selector.get("AudioType").getAsLong();
        box.audioType = type;
        box.audioParam = selector.has("Param") && !selector.get("Param").isJsonNull() ? selector.get("Param").getAsString() : null;
        long status = type == 1 ? 4 : type == 0 ? 1 : 0;
        selector.addProperty("AudioStatus", status);
        if (box.self != null) {
            box.self.audioStatus = status;
            send(c, response(10, 0, selector));
            send(c, command(1011, audioJson(box.self)));
        } else {
            send(c, response(10, 1, selector));
        }
    }

    private static void setRole(Center c, Conference conf, JsonObject setting) {
        if (conf == null) {
            return;
        }
        User target = conf.find(setting.get("UserID").getAsLong());
        long role = setting.get("RoleType").getAsLong();
        if (target == null) {
            return;
        }
        if ((role & ROLE_SPEAKER) != 0) {
            for (User u : conf.users) {
                if (u != target && (u.role & ROLE_SPEAKER) != 0) {
                    u.role &= ~ROLE_SPEAKER;
                    if (u.role == 0) {
                        u.role = ROLE_COMMON;
                    }
                    send(c, command(1001, u.toJson()));
                }
            }
        }
        target.role = (target.role & ROLE_MASTER) | role;
        send(c, command(1001, target.toJson()));
    }

    private static void controlPTZ(Center c, Box box, String visca) {
        box.ptzCommands.add(visca);
        String cmd = visca.replace(" ", "").toLowerCase();
        if (cmd.startsWith("81010447") && cmd.length() >= 16) {
            int position = (Character.digit(cmd.charAt(9), 16) << 12) | (Character.digit(cmd.charAt(11), 16) << 8)
                    | (Character.digit(cmd.charAt(13), 16) << 4) | Character.digit(cmd.charAt(15), 16);
            int ratio = 1;
            for (int i = 0; i < ZOOM_POSITIONS.length; i++) {
                if (position >= ZOOM_POSITIONS[i]) {
                    ratio = i + 1;
                }
            }
            box.zoomRatio = ratio;
            send(c, command(1006, ptzJson(box, false)));
        }
    }

    private static long muted(long status, boolean self) {
        if (status >= 1 && status <= 3) {
            return self ? 2 : 3;
        }
        if (status >= 4 && status <= 6) {
            return self ? 5 : 6;
        }
        return status;
    }

    private static long opened(long status) {
        if (status >= 1 && status <= 3) {
            return 1;
        }
        if (status >= 4 && status <= 6) {
            return 4;
        }
        return status;
    }

    private static JsonObject audioJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserID", u.userID);
        o.addProperty("AudioStatus", u.audioStatus);
        return o;
    }

    private static JsonObject ptzJson(Box box, boolean turnLimit) {
        JsonObject o = new JsonObject();
        o.addProperty("PTZEnable", true);
        o.addProperty("ZoomRatio", box.zoomRatio);
        o.addProperty("TurnLimit", turnLimit);
        return o;
    }

    private static JsonObject smEvent(long event) {
        JsonObject o = new JsonObject();
        o.addProperty("SMEvent", event);
        return o;
    }

    private static JsonObject command(int id, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("CommandID", id);
        o.add("CommandData", data);
        return o;
    }

    private static JsonObject response(int id, long result, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("CommandID", id);
        o.addProperty("Result", result);
        if (data instanceof JsonElement) {
            o.add("CommandData", (JsonElement) data);
        } else {
            o.addProperty("CommandData", String.valueOf(data));
        }
        return o;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return (e == null || e.isJsonNull()) ? "" : e.getAsString();
    }

    private static void release(Center c) {
        if (c.box != null && c.box.controller == c) {
            c.box.controller = null;
        }
        c.box = null;
    }

    private static void notifyConference(Conference conf, JsonObject notification) {
        for (Box box : boxes.values()) {
            if (box.conference == conf && box.controller != null) {
                send(box.controller, notification);
            }
        }
    }

    private static void send(final Center c, JsonObject message) {
        final String json = message.toString();
        post(c, new Runnable() {
            @Override
            public void run() {
                for (Object l : listenersOf(c)) {
                    ((ITVBoxRemoteCenterLitener) l).onFromTVBoxCommand(json);
                }
            }
        });
    }

    private static List<Object> listenersOf(Center c) {
        synchronized (c.listeners) {
            return new ArrayList<Object>(c.listeners);
        }
    }

    private static void post(Center c, Runnable r) {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(r, LATENCY_MILLIS);
    }
}
