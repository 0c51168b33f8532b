/*
 * State of the IM stand-in's conference, call, room and app services (see Routes): reserved
 * conferences with their invitees, answers, repeat rules (iCalendar RRULE, EXDATE) and single
 * occurrences changed apart from their series; meeting rooms and their equipment, booked by
 * conferences (their managers' records and decisions: RoomRecords); summaries and documents; trip
 * reminders; the temporary conferences behind VoIP calls; the app list. Seeded from
 * standin/im/conf/conf.json (times as days and minutes from today 00:00, so the seed always lies
 * around the day a test runs).
 */
package standin.im.conf;

import net.fortuna.ical4j.model.DateList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.parameter.Value;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ConfStore {
    /** PARTSTAT of an invitee: not answered, accepted, declined */
    public static final int PART_NEEDS_ACTION = 0;
    public static final int PART_ACCEPTED = 1;
    public static final int PART_DECLINED = 2;

    public static class Conf {
        public long eventId, parentId, oriStart;
        public int confId, hostId, billingCode, groupId, categories = 1;
        public String title = "", location = "", summary = "", pcode1, pcode2, timezone, extrasInfo;
        /** seconds */
        public long start, end;
        public boolean gnet, allowHardVideo, allowBox, allowLync, wholeDay, importance, cancelled;
        /** iCalendar RRULE value (FREQ=...;...), null when it does not repeat */
        public String rrule;
        public final Set<Long> exdates = new LinkedHashSet<Long>();
        /** user invitees and their answers, host included */
        public final Map<Integer, Integer> parts = new LinkedHashMap<Integer, Integer>();
        public final List<String> emails = new ArrayList<String>();
        public final List<JSONObject> phones = new ArrayList<JSONObject>();
        /** booked rooms: roomId -> equipment ids */
        public final Map<Integer, List<Integer>> rooms = new LinkedHashMap<Integer, List<Integer>>();
        /** who booked each room: roomId -> user id */
        public final Map<Integer, Integer> bookedBy = new LinkedHashMap<Integer, Integer>();
        /** a room manager's decision on a booked room (RoomRecords' page): roomId -> 1 rejected, 2 approved */
        public final Map<Integer, Integer> approval = new LinkedHashMap<Integer, Integer>();
        /** seconds of the last change, for changedBriefList */
        public long updated;

        public boolean isRecurrent() {
            return rrule != null;
        }

        /** the standing conference of a video room: joinable by its id, in nobody's calendar */
        public boolean videoRoom;

        /** the event of the user's bound Exchange calendar it is linked to (its sync id), when it was linked (ms), and 1 as eventSource when made from such an event */
        public String externalId;
        public long lastSyncDate;
        public int eventSource;

        public boolean involves(int userId) {
            return !videoRoom && (hostId == userId || parts.containsKey(userId));
        }
    }

    public static class Room {
        public int id, capacity, floor, status = 1;
        public String name, city = "", location = "", note = "";
        /** where the room is (trip reminders), 0 when unknown */
        public double lat, lng;
        public final List<JSONObject> equips = new ArrayList<JSONObject>();
        public final List<Integer> managers = new ArrayList<Integer>();
    }

    public static class Summary {
        public long summaryId, eventId, createTime, updateTime;
        public int creator, groupId, conferenceId;
        /** summary, record, doc or cloudfile */
        public String type = "summary";
        public String title = "", text = "";
        public JSONObject extras;
    }

    public static class CallConf {
        public int tempConferenceId, groupId, owner;
        public String reserveCode, token;
        /** userId -> tempUserId */
        public final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>();
    }

    private static ConfStore instance;

    final ImServer server;
    public final Map<Long, Conf> confs = new LinkedHashMap<Long, Conf>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    public final List<JSONObject> videoRooms = new ArrayList<JSONObject>();
    public final Map<Long, Summary> summaries = new LinkedHashMap<Long, Summary>();
    /** eventId -> userId -> trip reminder */
    public final Map<Long, Map<Integer, JSONObject>> reminds = new LinkedHashMap<Long, Map<Integer, JSONObject>>();
    public final Map<Integer, CallConf> calls = new LinkedHashMap<Integer, CallConf>();
    /** (caller, target) of the last audio invitation, by target */
    public final Map<Integer, JSONObject> lastInvites = new LinkedHashMap<Integer, JSONObject>();
    public final List<JSONObject> apps = new ArrayList<JSONObject>();
    /** calendars shared: the user who may see them -> the users who shared theirs */
    public final Map<Integer, List<Integer>> sharedCalendars = new LinkedHashMap<Integer, List<Integer>>();
    /** phone call-outs into conferences (ice2pg), by party id: {eventId, phone, userId, state "ringing" or "hung up"} */
    public final Map<String, JSONObject> callouts = new LinkedHashMap<String, JSONObject>();
    /** the bookings' records of their rooms' managers (RoomRecords) */
    final List<RoomRecords.Record> roomRecords = new ArrayList<RoomRecords.Record>();
    /** the seed's work circle part, for BbsRoutes */
    JSONObject bbsSeed;
    /** the IM state this store was seeded for: when ImServer.reset() makes a new one, the store goes back to its seed too */
    private ImState seededFor;
    /** reseeds of the other route files (BbsRoutes) */
    final List<Runnable> onReseed = new ArrayList<Runnable>();

    private final AtomicLong nextEventId = new AtomicLong(90000);
    private final AtomicInteger nextConfId = new AtomicInteger(700000);
    private final AtomicLong nextSummaryId = new AtomicLong(3000);
    private final AtomicInteger nextCallId = new AtomicInteger(880000);
    private final AtomicInteger nextTempUser = new AtomicInteger(1);

    public static synchronized ConfStore get() {
        if (instance == null) {
            ImServer.get();
        }
        instance.fresh();
        return instance;
    }

    ConfStore(ImServer server) {
        this.server = server;
        instance = this;
        seed();
        seededFor = server.state();
    }

    /** Back to the seed data if the IM stand-in was reset since (called before each request of these routes and by get()). */
    synchronized void fresh() {
        if (server.state() != seededFor) {
            seed();
            for (Runnable r : onReseed) {
                r.run();
            }
            seededFor = server.state();
        }
    }

    /** An exact route that first brings the store up to a reset of the IM stand-in. */
    static void route(ImServer s, String path, ImServer.Handler h) {
        s.route(path, r -> {
            instance.fresh();
            return h.handle(r);
        });
    }

    /** A prefix route that first brings the store up to a reset of the IM stand-in. */
    static void prefix(ImServer s, String path, ImServer.Handler h) {
        s.prefix(path, r -> {
            instance.fresh();
            return h.handle(r);
        });
    }

    private void seed() {
        confs.clear();
        rooms.clear();
        videoRooms.clear();
        summaries.clear();
        reminds.clear();
        calls.clear();
        lastInvites.clear();
        apps.clear();
        callouts.clear();
        sharedCalendars.clear();
        roomRecords.clear();
        try (InputStream in = ConfStore.class.getResourceAsStream("/standin/im/conf/conf.json")) {
            JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            bbsSeed = seed.getJSONObject("bbs");
            long today = today00();
            JSONArray a = seed.getJSONArray("rooms");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Room r = new Room();
                r.id = o.getInt("id");
                r.name = o.getString("name");
                r.capacity = o.optInt("capacity");
                r.floor = o.optInt("floor");
                r.city = o.optString("city");
                r.location = o.optString("location");
                r.note = o.optString("note");
                r.lat = o.optDouble("lat", 0);
                r.lng = o.optDouble("lng", 0);
                JSONArray e = o.optJSONArray("equip");
                for (int j = 0; e != null && j < e.length(); j++) {
                    r.equips.add(e.getJSONObject(j));
                }
                r.managers.addAll(ints(o.optJSONArray("managers")));
                rooms.put(r.id, r);
            }
            a = seed.getJSONArray("conferences");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Conf c = new Conf();
                c.eventId = o.getLong("eventId");
                c.confId = nextConfId.incrementAndGet();
                c.hostId = o.getInt("host");
                c.title = o.optString("title");
                c.location = o.optString("location");
                c.summary = o.optString("summary");
                c.start = today / 1000 + o.getInt("day") * 86400L + o.getInt("minute") * 60L;
                c.end = c.start + o.getInt("length") * 60L;
                c.gnet = o.optInt("isGnet") == 1;
                c.allowHardVideo = o.optInt("allowHardVideo") == 1;
                c.allowBox = o.optInt("allowBox") == 1;
                // "@" in a seed rule stands for the week day of the first occurrence.
                c.rrule = o.has("rrule") ? o.getString("rrule").replace("@", weekDay(c.start)) : null;
                c.timezone = TimeZone.getDefault().getID();
                c.parts.put(c.hostId, PART_ACCEPTED);
                for (int id : ints(o.optJSONArray("attendees"))) {
                    c.parts.put(id, PART_NEEDS_ACTION);
                }
                JSONArray booked = o.optJSONArray("rooms");
                for (int j = 0; booked != null && j < booked.length(); j++) {
                    c.rooms.put(booked.getInt(j), new ArrayList<Integer>());
                    c.bookedBy.put(booked.getInt(j), c.hostId);
                    // a seeded booking of a room with managers was decided before the seed ("approval")
                    if (o.has("approval")) {
                        c.approval.put(booked.getInt(j), o.getInt("approval"));
                    }
                }
                reserve(c);
                c.updated = now() - 3600;
            }
            a = seed.getJSONArray("summaries");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Conf c = confs.get(o.getLong("eventId"));
                Summary s = new Summary();
                s.summaryId = nextSummaryId.incrementAndGet();
                s.eventId = c.eventId;
                s.conferenceId = c.confId;
                s.groupId = c.groupId;
                s.creator = o.getInt("creator");
                s.type = o.optString("type", "summary");
                s.title = o.optString("title");
                s.text = o.optString("text");
                s.createTime = c.start;
                s.updateTime = c.start;
                summaries.put(s.summaryId, s);
            }
            a = seed.getJSONArray("video_rooms");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                o.put("startTime", today / 1000);
                o.put("endTime", today / 1000 + 365L * 86400);
                videoRooms.add(o);
                // its cloud meeting, so that the meeting server knows the conference id
                Conf c = new Conf();
                c.videoRoom = true;
                c.eventId = nextEventId.incrementAndGet();
                c.confId = o.getInt("conferenceId");
                c.hostId = o.getInt("roomHostId");
                c.title = java.net.URLDecoder.decode(o.getString("roomTitle"), "UTF-8");
                c.start = o.getLong("startTime");
                c.end = o.getLong("endTime");
                c.gnet = true;
                c.billingCode = o.getInt("billingCode");
                c.pcode1 = o.getString("pcode1");
                c.pcode2 = o.getString("pcode2");
                c.timezone = TimeZone.getDefault().getID();
                confs.put(c.eventId, c);
            }
            a = seed.getJSONArray("calendar_shares");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                for (int id : ints(o.getJSONArray("shared_with"))) {
                    sharedCalendars.computeIfAbsent(id, k -> new ArrayList<Integer>()).add(o.getInt("owner"));
                }
            }
            a = seed.getJSONArray("apps");
            for (int i = 0; i < a.length(); i++) {
                // the seed gives an app's Android address as a path of this server
                JSONObject app = a.getJSONObject(i);
                apps.add(app.put("androidURL", server.baseUrl() + app.getString("androidURL")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed of the conference stand-in", e);
        }
    }

    // ---------------------------------------------------------------- conferences

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static long today00() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Gives a new conference its ids, passwords and discussion group, and stores it. */
    public synchronized Conf reserve(Conf c) {
        if (c.eventId == 0) {
            c.eventId = nextEventId.incrementAndGet();
        }
        if (c.confId == 0) {
            c.confId = nextConfId.incrementAndGet();
        }
        c.billingCode = 10000000 + c.confId;
        c.pcode1 = String.valueOf(100000 + c.confId % 900000);
        c.pcode2 = String.valueOf(200000 + c.confId % 800000);
        List<Integer> members = new ArrayList<Integer>(c.parts.keySet());
        members.remove((Integer) c.hostId);
        String name = c.title.isEmpty() ? "会议" + c.confId : c.title;
        c.groupId = server.state().createGroup(c.hostId, name, 1, members).id;
        c.updated = now();
        confs.put(c.eventId, c);
        return c;
    }

    /** The user's conferences (as host or invitee) that are not cancelled. */
    public synchronized List<Conf> confsOf(int userId) {
        List<Conf> l = new ArrayList<Conf>();
        for (Conf c : confs.values()) {
            if (c.involves(userId) && !c.cancelled) {
                l.add(c);
            }
        }
        return l;
    }

    /** Start times (seconds) of a conference's occurrences in [from, to); one for a single one. */
    public synchronized List<Long> occurrences(Conf c, long from, long to) {
        List<Long> l = new ArrayList<Long>();
        long length = c.end - c.start;
        if (!c.isRecurrent()) {
            if (c.end > from && c.start < to) {
                l.add(c.start);
            }
            return l;
        }
        try {
            Recur recur = new Recur(c.rrule);
            DateTime seed = utc(c.start * 1000);
            DateList dates = recur.getDates(seed, utc(Math.max(from - length, c.start) * 1000), utc(to * 1000),
                    Value.DATE_TIME);
            for (Object d : dates) {
                long s = ((java.util.Date) d).getTime() / 1000;
                if (!c.exdates.contains(s) && s + length > from && s < to) {
                    l.add(s);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("rule of " + c.eventId, e);
        }
        return l;
    }

    static String weekDay(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return new String[]{"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static DateTime utc(long ms) {
        DateTime d = new DateTime(ms);
        d.setUtc(true);
        return d;
    }

    /** The conferences as an iCalendar text, as the client parses them (CalendarUtil). */
    public synchronized String ical(List<Conf> list) {
        StringBuilder b = new StringBuilder();
        b.append("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//standin//conference//CN\r\n");
        for (Conf c : list) {
            vevent(b, c);
        }
        b.append("END:VCALENDAR\r\n");
        return b.toString();
    }

    private void vevent(StringBuilder b, Conf c) {
        line(b, "BEGIN", "VEVENT");
        line(b, "UID", c.eventId + "@standin");
        line(b, "DTSTAMP", utcText(now()));
        line(b, "X-WR-EVENTID", String.valueOf(c.eventId));
        line(b, "SUMMARY", enc(c.title));
        line(b, "DESCRIPTION", enc(c.summary));
        line(b, "LOCATION", enc(c.location));
        line(b, "DTSTART", utcText(c.start));
        line(b, "DTEND", utcText(c.end));
        line(b, "LAST-MODIFIED", utcText(c.updated));
        line(b, "STATUS", c.cancelled ? "CANCELLED" : "CONFIRMED");
        line(b, "X-WR-CONFERENCEID", String.valueOf(c.confId));
        line(b, "X-WR-HOSTID", String.valueOf(c.hostId));
        line(b, "X-WR-HOSTNAME", userName(c.hostId));
        line(b, "X-WR-BILLINGCODE", String.valueOf(c.billingCode));
        line(b, "X-WR-PCODE1", c.pcode1);
        line(b, "X-WR-PCODE2", c.pcode2);
        line(b, "X-WR-ISGNET", c.gnet ? "1" : "0");
        line(b, "X-WR-ALLOWHARDVIDEO", c.allowHardVideo ? "1" : "0");
        line(b, "X-WR-ALLOWBOX", c.allowBox ? "1" : "0");
        line(b, "X-WR-ALLOWLYNC", c.allowLync ? "1" : "0");
        line(b, "X-WR-IMPORTANCE", c.importance ? "1" : "0");
        line(b, "X-WR-WHOLETYPE", c.wholeDay ? "1" : "0");
        line(b, "X-WR-GROUP-ID", String.valueOf(c.groupId));
        line(b, "CATEGORIES", String.valueOf(c.categories));
        if (c.parentId > 0) {
            line(b, "X-WR-PARENTID", String.valueOf(c.parentId));
            line(b, "X-WR-ORI-START-TIME", String.valueOf(c.oriStart));
        }
        if (c.extrasInfo != null) {
            line(b, "X-WR-EXTRASINFO", c.extrasInfo);
        }
        line(b, "X-WR-EVENTSOURCE", String.valueOf(c.eventSource));
        if (c.externalId != null) {
            line(b, "X-WR-EXCHANGE-EXTERNAL-ID", c.externalId);
            line(b, "X-WR-EXCHANGE-LAST-SYNC-DATE", String.valueOf(c.lastSyncDate));
        }
        if (!c.rooms.isEmpty()) {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (int id : c.rooms.keySet()) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
                Room r = rooms.get(id);
                names.append(names.length() > 0 ? "," : "").append(r == null ? "" : r.name);
            }
            line(b, "X-WR-ROOMID", ids.toString());
            line(b, "X-WR-MEETINGROOM", names.toString());
        }
        if (c.rrule != null) {
            line(b, "RRULE", c.rrule);
            if (!c.exdates.isEmpty()) {
                StringBuilder ex = new StringBuilder();
                for (long d : c.exdates) {
                    ex.append(ex.length() > 0 ? "," : "").append(utcText(d));
                }
                line(b, "EXDATE", ex.toString());
            }
        }
        for (Map.Entry<Integer, Integer> p : c.parts.entrySet()) {
            // the host's own line is no answer: the client counts him among the accepted itself
            int state = p.getKey() == c.hostId ? PART_NEEDS_ACTION : p.getValue();
            String stat = state == PART_ACCEPTED ? "ACCEPTED"
                    : state == PART_DECLINED ? "DECLINED" : "NEEDS-ACTION";
            String role = p.getKey() == c.hostId ? "CHAIR" : "REQ-PARTICIPANT";
            b.append("ATTENDEE;CN=").append(p.getKey()).append(";PARTSTAT=").append(stat).append(";ROLE=")
                    .append(role).append(":mailto:").append(p.getKey()).append("@standin\r\n");
        }
        for (String email : c.emails) {
            b.append("ATTENDEE;CN=").append(email).append(";PARTSTAT=NEEDS-ACTION;ROLE=REQ-PARTICIPANT:mailto:")
                    .append(email).append("\r\n");
        }
        for (JSONObject phone : c.phones) {
            b.append("X-PHONE-ATTENDEE;CN=").append(phone.optString("phone")).append(";X-NAME=")
                    .append(enc(phone.optString("name"))).append(";PARTSTAT=NEEDS-ACTION;ROLE=REQ-PARTICIPANT:")
                    .append(phone.optString("phone")).append("\r\n");
        }
        line(b, "END", "VEVENT");
    }

    private static void line(StringBuilder b, String name, String value) {
        b.append(name).append(':').append(value == null ? "" : value).append("\r\n");
    }

    static String utcText(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(seconds * 1000));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return "";
        }
    }

    String userName(int id) {
        standin.im.ImState.User u = server.state().users.get(id);
        return u == null ? "" : u.name;
    }

    // ---------------------------------------------------------------- rooms

    /** Bookings of a room by conferences other than exceptEventId overlapping [from, to); a rejected one frees it. */
    public synchronized List<JSONObject> roomBusy(int roomId, long from, long to, long exceptEventId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (Conf c : confs.values()) {
            if (c.cancelled || c.eventId == exceptEventId || !c.rooms.containsKey(roomId) || approvalOf(c, roomId) == 1) {
                continue;
            }
            for (long s : occurrences(c, from, to)) {
                l.add(obj("startTime", s, "endTime", s + (c.end - c.start), "eventId", c.eventId, "hostId",
                        c.hostId));
            }
        }
        return l;
    }

    /**
     * The approval of a room that the conference booked: 0 waiting for a manager of the room, 1
     * rejected, 2 approved (by a manager, or needing none: a room without managers or booked by one
     * of them); -1 when the conference does not book it.
     */
    public synchronized int approvalOf(Conf c, int roomId) {
        Integer applicant = c.bookedBy.get(roomId);
        Room room = rooms.get(roomId);
        if (applicant == null || room == null) {
            return -1;
        }
        Integer decided = c.approval.get(roomId);
        return decided != null ? decided : room.managers.isEmpty() || room.managers.contains(applicant) ? 2 : 0;
    }

    /** A user's own conferences overlapping [from, to), as busy spans. */
    public synchronized List<JSONObject> userBusy(int userId, long from, long to, long exceptEventId) {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (Conf c : confsOf(userId)) {
            if (c.eventId == exceptEventId) {
                continue;
            }
            for (long s : occurrences(c, from, to)) {
                l.add(obj("startTime", s, "endTime", s + (c.end - c.start)));
            }
        }
        return l;
    }

    /** Where a conference takes place: its first booked room that has a place, else the room its location names. */
    public synchronized Room placeOf(Conf c) {
        for (int id : c.rooms.keySet()) {
            Room r = rooms.get(id);
            if (r != null && (r.lat != 0 || r.lng != 0)) {
                return r;
            }
        }
        for (Room r : rooms.values()) {
            if (r.name.equals(c.location) && (r.lat != 0 || r.lng != 0)) {
                return r;
            }
        }
        return null;
    }

    /** Seconds by road between two places: the great-circle distance, a third longer by road, at 30 km/h. */
    public static long tripSeconds(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        double meters = 2 * 6371000 * Math.asin(Math.sqrt(a));
        return Math.round(meters * 4 / 3 / (30000.0 / 3600));
    }

    // ---------------------------------------------------------------- summaries, calls

    public synchronized Summary addSummary(Conf c, int creator, String type, String title, JSONObject extras) {
        Summary s = new Summary();
        s.summaryId = nextSummaryId.incrementAndGet();
        s.eventId = c.eventId;
        s.conferenceId = c.confId;
        s.groupId = c.groupId;
        s.creator = creator;
        s.type = type;
        s.title = title;
        s.extras = extras;
        s.createTime = now();
        s.updateTime = s.createTime;
        summaries.put(s.summaryId, s);
        return s;
    }

    public synchronized CallConf newCall(int owner, int groupId) {
        CallConf c = new CallConf();
        c.tempConferenceId = nextCallId.incrementAndGet();
        c.owner = owner;
        c.groupId = groupId;
        c.reserveCode = String.valueOf(600000 + c.tempConferenceId % 400000);
        c.token = "call-" + c.tempConferenceId;
        calls.put(c.tempConferenceId, c);
        return c;
    }

    public synchronized int join(CallConf c, int userId) {
        Integer t = c.members.get(userId);
        if (t == null) {
            t = nextTempUser.incrementAndGet();
            c.members.put(userId, t);
        }
        return t;
    }

    /** The call running in the group now (someone is in it), or null. */
    public synchronized CallConf callOfGroup(int groupId) {
        for (CallConf c : calls.values()) {
            if (c.groupId == groupId && groupId != 0 && !c.members.isEmpty()) {
                return c;
            }
        }
        return null;
    }

    /** 1 when the user is in a call now, else 0. */
    public synchronized int callStatus(int userId) {
        for (CallConf c : calls.values()) {
            if (c.members.containsKey(userId)) {
                return 1;
            }
        }
        return 0;
    }

    /** The phone call-outs into a conference, oldest first, as "phone state" (e.g. "(86)13800000001 hung up"). */
    public synchronized List<String> calloutsOf(long eventId) {
        List<String> l = new ArrayList<String>();
        for (JSONObject o : callouts.values()) {
            if (o.optLong("eventId") == eventId) {
                l.add(o.optString("phone") + " " + o.optString("state"));
            }
        }
        return l;
    }

    /**
     * What the conference messages to userId about eventId carry, in order: "invite" (invitation,
     * update or forward), "cancel", "accept" or "reject" (an invitee's answer to the host).
     */
    public List<String> noticesAbout(int userId, long eventId) {
        List<String> l = new ArrayList<String>();
        for (standin.im.ImState.Msg m : server.state().messagesOf(userId)) {
            com.sellelor.uc.thrift.UcMessageBody b = m.body;
            if (m.head.to == null || m.head.to.userID != userId) {
                continue;
            }
            if (b.confInvite != null && b.confInvite.eventId == eventId) {
                l.add("invite");
            } else if (b.confCancel != null && b.confCancel.eventId == eventId) {
                l.add("cancel");
            } else if (b.confReceive != null && b.confReceive.eventId == eventId) {
                l.add("accept");
            } else if (b.confReject != null && b.confReject.eventId == eventId) {
                l.add("reject");
            }
        }
        return l;
    }

    /**
     * The conference messages (their ConfMessageType values, oldest first) that a user's channel
     * got about an event: what the user's session shows of it.
     */
    public List<Integer> messagesAbout(int userId, long eventId) {
        List<Integer> l = new ArrayList<Integer>();
        for (standin.im.ImState.Msg m : server.state().messagesOf(userId)) {
            com.sellelor.uc.thrift.UcMessageBody b = m.body;
            long id = b.confInvite != null ? b.confInvite.eventId : b.confCancel != null ? b.confCancel.eventId
                    : b.confReceive != null ? b.confReceive.eventId : b.confReject != null ? b.confReject.eventId : 0;
            if (id == eventId && m.head.to != null && m.head.to.userID == userId) {
                l.add((int) m.head.protocoltype);
            }
        }
        return l;
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object of name/value pairs. */
    static JSONObject obj(Object... nameValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                o.put((String) nameValues[i], nameValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static List<Integer> ints(JSONArray a) {
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; a != null && i < a.length(); i++) {
            l.add(a.optInt(i));
        }
        return l;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
