/*
 * The IM stand-in's conference, room, call and app routes (installed by ImServer.start): reserve,
 * change, cancel, forward and answer conferences (the invitees get the conference messages on
 * their channel; the host gets his own invitation, change and cancel on his), brief and detail
 * lists as iCalendar, summaries and documents, phone access and call-out, meeting rooms with
 * busy/free and booking (their managers' approval in RoomRecords), video rooms, trip reminders,
 * the temporary conferences of VoIP calls, and the app list. State in ConfStore.
 */
package standin.im.conf;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CallStateContent;
import com.sellelor.uc.thrift.ConfCancelContent;
import com.sellelor.uc.thrift.ConfCancelMessageId;
import com.sellelor.uc.thrift.ConfInviteMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfStateMessageId;
import com.sellelor.uc.thrift.IQInviteContent;
import com.sellelor.uc.thrift.IQReceiveContent;
import com.sellelor.uc.thrift.IQRejectContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class Routes {
    private static final String RS = "/uniform/rs";
    private static final AtomicInteger msgId = new AtomicInteger(50000);

    private Routes() {
    }

    public static void install(ImServer s) throws Exception {
        ConfStore st = new ConfStore(s);
        conferences(s, st);
        rooms(s, st);
        calls(s, st);
        apps(s, st);
        BbsRoutes.install(s, st);
        RoomRecords.install(s, st);
        exchange(s, st);
    }

    // ---------------------------------------------------------------- conferences

    private static void conferences(ImServer s, ConfStore st) {
        ConfStore.route(s, RS + "/conferencepc3/CreateReservConference_new", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = new ConfStore.Conf();
            c.hostId = u.id;
            c.parts.put(u.id, ConfStore.PART_ACCEPTED);
            fill(c, j);
            synchronized (st) {
                JSONObject refused = book(st, c, j.optJSONArray("composeRoomList"), u.id);
                if (refused != null) {
                    return refused;
                }
                st.reserve(c);
            }
            RoomRecords.sync(s, st, c, u.id);
            for (int to : c.parts.keySet()) {
                notify(s, st, c, u.id, to, ConfMessageType.ConfInviteMsg);
            }
            return ImServer.ok(ids(c, 0));
        });
        ConfStore.route(s, RS + "/conferencepc3/updateReservConference_new", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null || c.cancelled) {
                return ImServer.fail(30001);
            }
            if (c.hostId != u.id) {
                return ImServer.fail(30002);
            }
            Set<Integer> before = new LinkedHashSet<Integer>(c.parts.keySet());
            long oriStart = j.optLong("ori_start");
            ConfStore.Conf target = c;
            int updateFlag = 0;
            synchronized (st) {
                if (c.isRecurrent() && oriStart > 0) {
                    // one occurrence changes: it leaves the series as a conference of its own
                    target = new ConfStore.Conf();
                    target.hostId = c.hostId;
                    target.parentId = c.eventId;
                    target.oriStart = oriStart;
                    target.timezone = c.timezone;
                    target.parts.putAll(c.parts);
                    fill(target, j);
                    target.rrule = null;
                    c.exdates.add(oriStart);
                    c.updated = ConfStore.now();
                    st.reserve(target);
                    updateFlag = 1;
                } else {
                    fill(c, j);
                }
                JSONObject refused = book(st, target, j.optJSONArray("composeRoomList"), u.id);
                if (refused != null) {
                    return refused;
                }
                target.updated = ConfStore.now();
            }
            RoomRecords.sync(s, st, target, u.id);
            before.addAll(target.parts.keySet());
            for (int to : before) {
                notify(s, st, target, u.id, to, ConfMessageType.ConfUpdateMsg);
            }
            return ImServer.ok(ids(target, updateFlag));
        });
        ConfStore.route(s, RS + "/conferencepc3/cancelReservConference_new", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null || c.cancelled) {
                return ImServer.fail(30001);
            }
            if (c.hostId != u.id) {
                return ImServer.fail(30002);
            }
            long oriStart = j.optLong("ori_start");
            boolean one = c.isRecurrent() && oriStart > 0;
            synchronized (st) {
                if (one) {
                    c.exdates.add(oriStart);
                } else {
                    c.cancelled = true;
                }
                c.updated = ConfStore.now();
            }
            RoomRecords.sync(s, st, c, u.id);
            for (int to : c.parts.keySet()) {
                cancelNotify(s, st, c, u.id, to, one ? oriStart : 0);
            }
            return ImServer.ok();
        });
        ConfStore.route(s, RS + "/conference/forwardConference_new", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null || c.cancelled) {
                return ImServer.fail(30001);
            }
            if (!c.involves(u.id)) {
                return ImServer.fail(30002);
            }
            List<Integer> added = new ArrayList<Integer>();
            synchronized (st) {
                JSONArray parts = j.optJSONArray("participantsLists");
                for (int i = 0; parts != null && i < parts.length(); i++) {
                    JSONObject p = parts.getJSONObject(i);
                    if (p.optInt("type") == 1) {
                        int id = Integer.parseInt(p.optString("user"));
                        if (!c.parts.containsKey(id) && s.state().users.containsKey(id)) {
                            c.parts.put(id, ConfStore.PART_NEEDS_ACTION);
                            added.add(id);
                        }
                    } else if (p.optInt("type") == 2 && !c.emails.contains(p.optString("user"))) {
                        c.emails.add(p.optString("user"));
                    }
                }
                ImState.Group g = s.state().group(c.groupId);
                if (g != null) {
                    g.members.addAll(added);
                }
                c.updated = ConfStore.now();
            }
            for (int to : c.parts.keySet()) {
                if (to != u.id) {
                    notify(s, st, c, u.id, to, added.contains(to) ? ConfMessageType.ConfForwardMsg
                            : ConfMessageType.ConfUpdateMsg);
                }
            }
            return ImServer.ok(ids(c, 0));
        });
        ConfStore.route(s, RS + "/conference/processConferenceInvitation", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null || c.cancelled) {
                return ImServer.fail(30001);
            }
            if (!c.parts.containsKey(u.id)) {
                return ImServer.fail(30002);
            }
            boolean accept = j.optInt("status") == 1;
            synchronized (st) {
                c.parts.put(u.id, accept ? ConfStore.PART_ACCEPTED : ConfStore.PART_DECLINED);
                c.updated = ConfStore.now();
            }
            answerNotify(s, st, c, u.id, accept);
            return ImServer.ok();
        });
        ConfStore.route(s, RS + "/conference/getShareList", r -> {
            ImState.User u = r.user();
            List<Integer> others = st.sharedCalendars.getOrDefault(u.id, Collections.<Integer>emptyList());
            return ImServer.ok(ConfStore.obj("owner", String.valueOf(u.id), "other", new JSONArray(others)));
        });
        ConfStore.route(s, RS + "/conference/briefList", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            return ImServer.ok(briefs(st, st.confsOf(user(r, j)), j.optLong("startTime"),
                    j.optLong("endTime", Long.MAX_VALUE / 4)));
        });
        ConfStore.route(s, RS + "/conference/changedBriefList", r -> {
            r.user();
            JSONObject j = r.json();
            long since = j.optLong("startTime");
            int userId = user(r, j);
            List<ConfStore.Conf> changed = new ArrayList<ConfStore.Conf>();
            synchronized (st) {
                for (ConfStore.Conf c : st.confs.values()) {
                    if (c.involves(userId) && c.updated >= since) {
                        changed.add(c);
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("currServerTime", ConfStore.now());
            JSONArray info = new JSONArray();
            for (ConfStore.Conf c : changed) {
                info.put(brief(c, c.start));
            }
            data.put("eventInfo", info);
            return ImServer.ok(data);
        });
        ConfStore.route(s, RS + "/conference/getConferenceInfoByIds", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            List<ConfStore.Conf> list = new ArrayList<ConfStore.Conf>();
            synchronized (st) {
                for (String id : j.optString("eventIds").split("[;,]")) {
                    ConfStore.Conf c = id.trim().isEmpty() ? null : st.confs.get(Long.parseLong(id.trim()));
                    if (c != null) {
                        list.add(c);
                    }
                }
                int confId = j.optInt("conferenceId");
                for (ConfStore.Conf c : st.confs.values()) {
                    if (confId > 0 && c.confId == confId && !list.contains(c)) {
                        list.add(c);
                    }
                }
            }
            if (list.isEmpty()) {
                return ImServer.ok("");
            }
            return ImServer.ok(st.ical(list));
        });
        ConfStore.route(s, RS + "/conference/getConferenceList", r -> {
            r.user();
            JSONObject j = r.json();
            long from = j.optLong("startTime");
            long to = j.optLong("endTime", Long.MAX_VALUE / 4);
            List<ConfStore.Conf> list = new ArrayList<ConfStore.Conf>();
            for (ConfStore.Conf c : st.confsOf(user(r, j))) {
                if (!st.occurrences(c, from, to).isEmpty()) {
                    list.add(c);
                }
            }
            JSONObject data = new JSONObject();
            data.put("icalendar", st.ical(list));
            data.put("pagecount", "1");
            return ImServer.ok(data);
        });
        ConfStore.route(s, RS + "/conference/recurrence/all", r -> {
            r.user();
            JSONObject j = r.json();
            List<ConfStore.Conf> list = new ArrayList<ConfStore.Conf>();
            for (ConfStore.Conf c : st.confsOf(user(r, j))) {
                if (c.isRecurrent()) {
                    list.add(c);
                }
            }
            return ImServer.ok(list.isEmpty() ? "" : st.ical(list));
        });
        ConfStore.route(s, RS + "/conference/getjoinurl", r -> {
            r.user();
            ConfStore.Conf c = st.confs.get(r.json().optLong("eventId"));
            if (c == null) {
                return ImServer.fail(30001);
            }
            return ImServer.ok(ConfStore.obj("common", s.baseUrl() + "/join/" + c.confId));
        });
        ConfStore.route(s, RS + "/conference/gnet/client/type", r -> {
            // 2: the meeting library built into the app (JoinConfUtil.INTEGRATION_CLIENT_TYPE), for a
            // user granted the cloud meeting; 1: the separate meeting app
            return ImServer.ok(ConfStore.obj("clientType", r.user().modules.contains("cloud_meeting") ? 2 : 1));
        });
        ConfStore.route(s, RS + "/conference/delRecordVideo", r -> {
            r.user();
            return ImServer.ok();
        });

        // summaries and documents
        ConfStore.route(s, RS + "/confsummary/getSummaryListByEventId", r -> {
            r.user();
            long eventId = r.json().optLong("eventId");
            JSONArray data = new JSONArray();
            synchronized (st) {
                for (ConfStore.Summary m : st.summaries.values()) {
                    if (m.eventId == eventId) {
                        data.put(summaryJson(st, m));
                    }
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, RS + "/confsummary/viewConfSummary", r -> {
            r.user();
            ConfStore.Summary m = st.summaries.get(r.json().optLong("summaryId"));
            if (m == null) {
                return ImServer.fail(4002);
            }
            ConfStore.Conf c = st.confs.get(m.eventId);
            JSONObject d = new JSONObject();
            d.put("eventid", m.eventId);
            d.put("summaryId", m.summaryId);
            d.put("groupId", m.groupId);
            d.put("conferenceTitle", ConfStore.enc(c == null ? "" : c.title));
            d.put("confTitle", ConfStore.enc(m.title));
            d.put("createTime", m.createTime);
            d.put("updateTime", m.updateTime);
            d.put("creator", m.creator);
            d.put("confSummary", ConfStore.enc(m.text));
            d.put("confStartTime", c == null ? 0 : c.start);
            return ImServer.ok(d);
        });
        ConfStore.route(s, RS + "/confsummary/uploadFile", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null) {
                return ImServer.fail(30001);
            }
            JSONObject doc = j.optJSONObject("data");
            ConfStore.Summary m = st.addSummary(c, u.id, "doc", doc == null ? "" : doc.optString("title"), doc);
            return ImServer.ok(new JSONArray().put(summaryJson(st, m)));
        });
        ConfStore.route(s, RS + "/confsummary/deleteFile", r -> {
            r.user();
            ConfStore.Summary m;
            synchronized (st) {
                m = st.summaries.remove(r.json().optLong("summaryId"));
            }
            if (m == null) {
                return ImServer.fail(4002);
            }
            return ImServer.ok(new JSONArray().put(summaryJson(st, m)));
        });

        // joining by phone and calling out
        ConfStore.route(s, RS + "/conferencepc3/getPhoneAccessNum", r -> {
            r.user();
            return ImServer.ok(new JSONArray().put(ConfStore.obj("accessno", "4008100100")));
        });
        ConfStore.route(s, RS + "/conferencepc3/ice2pg", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            JSONObject party = j.optJSONArray("partyList") == null ? new JSONObject()
                    : j.getJSONArray("partyList").optJSONObject(0);
            String partyId = "p" + msgId.incrementAndGet();
            JSONObject result = ConfStore.obj("role", party.optString("role"), "phone", party.optString("phone"),
                    "status", 0, "partyId", partyId, "userId", party.optInt("userId", u.id));
            ConfStore.Conf c = null;
            for (ConfStore.Conf one : st.confs.values()) {
                if (String.valueOf(one.billingCode).equals(j.optString("billingCode"))) {
                    c = one;
                }
            }
            if (c == null || c.cancelled) {
                return ImServer.fail(50726);
            }
            synchronized (st) {
                st.callouts.put(partyId, ConfStore.obj("eventId", c.eventId, "phone", party.optString("phone"),
                        "userId", party.optInt("userId", u.id), "state", "ringing"));
            }
            // the phone rings: the call state comes over the channel
            callState(s, u.id, c.eventId, partyId, 0, 1);
            return ImServer.ok(ConfStore.obj("result", new JSONArray().put(result), "status", 0,
                    "callSeq", partyId));
        });
        ConfStore.route(s, RS + "/conferencepc3/hangupParty", r -> {
            r.user();
            JSONArray parties = r.json().optJSONArray("partyList");
            synchronized (st) {
                for (int i = 0; parties != null && i < parties.length(); i++) {
                    JSONObject call = st.callouts.get(parties.optString(i));
                    if (call != null) {
                        call.put("state", "hung up");
                    }
                }
            }
            return ImServer.ok();
        });

        // trip reminders
        ConfStore.route(s, RS + "/conference/remind/create", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null) {
                return ImServer.fail(30001);
            }
            ConfStore.Room dest = st.placeOf(c);
            if (dest == null) {
                return ImServer.fail(30003);
            }
            double lat = j.optDouble("originLat", 0), lng = j.optDouble("originLng", 0);
            long duration = ConfStore.tripSeconds(lat, lng, dest.lat, dest.lng);
            JSONObject remind = ConfStore.obj("originDesc", j.optString("originDesc"), "originLat", lat, "originLng",
                    lng, "destDesc", c.location, "destLat", dest.lat, "destLng", dest.lng, "duration", duration);
            synchronized (st) {
                Map<Integer, JSONObject> byUser = st.reminds.get(c.eventId);
                if (byUser == null) {
                    byUser = new java.util.LinkedHashMap<Integer, JSONObject>();
                    st.reminds.put(c.eventId, byUser);
                }
                byUser.put(u.id, remind);
            }
            return ImServer.ok(ConfStore.obj("duration", duration));
        });
        ConfStore.route(s, RS + "/conference/remind/detail", r -> {
            ImState.User u = r.user();
            Map<Integer, JSONObject> byUser = st.reminds.get(r.json().optLong("eventId"));
            JSONObject remind = byUser == null ? null : byUser.get(u.id);
            return remind == null ? ImServer.ok("") : ImServer.ok(remind);
        });
        ConfStore.route(s, RS + "/conference/remind/remove", r -> {
            ImState.User u = r.user();
            Map<Integer, JSONObject> byUser = st.reminds.get(r.json().optLong("eventId"));
            if (byUser != null) {
                byUser.remove(u.id);
            }
            return ImServer.ok();
        });
    }

    /** The sharing user whose calendar is asked for, else the caller. */
    private static int user(ImServer.Req r, JSONObject j) {
        int share = j.optInt("shareUserId");
        return share > 0 ? share : r.user().id;
    }

    /** Takes the fields of a create or update request into a conference. */
    private static void fill(ConfStore.Conf c, JSONObject j) throws Exception {
        c.title = dec(j.optString("title", enc0(c.title)));
        c.location = dec(j.optString("location", enc0(c.location)));
        c.summary = dec(j.optString("summary", enc0(c.summary)));
        if (j.has("startTime")) {
            c.start = j.getLong("startTime");
            c.end = c.start + j.optLong("length", 60) * 60;
        }
        c.gnet = j.optInt("isGnet") == 1;
        c.allowHardVideo = j.optInt("allowHardVideo") == 1;
        c.allowBox = j.optInt("allowBox") == 1;
        c.allowLync = j.optInt("allowLync") == 1;
        c.wholeDay = j.optInt("wholeType") == 1;
        c.importance = j.optInt("importance") == 1;
        c.categories = j.optInt("categories", c.categories);
        if (j.has("extrasInfo")) {
            c.extrasInfo = j.getString("extrasInfo");
        }
        c.eventSource = j.optInt("eventSource", c.eventSource);
        if (j.has("externalId")) {
            c.externalId = j.getString("externalId");
        }
        if (j.has("timezone")) {
            c.timezone = j.getString("timezone");
        }
        if (j.has("participantsLists")) {
            Map<Integer, Integer> old = new java.util.LinkedHashMap<Integer, Integer>(c.parts);
            c.parts.clear();
            c.emails.clear();
            c.parts.put(c.hostId, ConfStore.PART_ACCEPTED);
            for (String p : j.getString("participantsLists").split(";")) {
                p = p.trim();
                if (p.isEmpty()) {
                    continue;
                }
                if (p.matches("\\d+")) {
                    int id = Integer.parseInt(p);
                    c.parts.put(id, old.containsKey(id) ? old.get(id) : ConfStore.PART_NEEDS_ACTION);
                } else {
                    c.emails.add(p);
                }
            }
        }
        if (j.has("phoneAttendList")) {
            c.phones.clear();
            JSONArray a = j.getJSONArray("phoneAttendList");
            for (int i = 0; i < a.length(); i++) {
                c.phones.add(a.getJSONObject(i));
            }
        }
        JSONObject cycle = j.optJSONObject("cycleRole");
        boolean cycleFlag = !j.has("isCycle") || j.optBoolean("isCycle");
        if (cycle != null && cycleFlag) {
            StringBuilder rule = new StringBuilder("FREQ=").append(cycle.optString("frequency").toUpperCase());
            rule.append(";INTERVAL=").append(Math.max(1, cycle.optInt("interval", 1)));
            if (!cycle.optString("byday").isEmpty()) {
                rule.append(";BYDAY=").append(cycle.optString("byday"));
            }
            if (!cycle.optString("bymonthday").isEmpty()) {
                rule.append(";BYMONTHDAY=").append(cycle.optString("bymonthday"));
            }
            if (j.optInt("repeatCount") > 0) {
                rule.append(";COUNT=").append(j.optInt("repeatCount"));
            } else if (j.optLong("repeatEndDate") > 0) {
                rule.append(";UNTIL=").append(ConfStore.utcText(j.optLong("repeatEndDate")));
            }
            c.rrule = rule.toString();
        } else if (j.has("isCycle") && !j.optBoolean("isCycle")) {
            c.rrule = null;
        }
    }

    private static String dec(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String enc0(String s) {
        return ConfStore.enc(s);
    }

    /**
     * Books the rooms of a composeRoomList for a conference, by the applicant (a room booked before
     * keeps its applicant); null when done, else the refusal naming the busy room.
     */
    private static JSONObject book(ConfStore st, ConfStore.Conf c, JSONArray compose, int applicant) throws Exception {
        if (compose == null) {
            return null;
        }
        java.util.LinkedHashMap<Integer, List<Integer>> wanted = new java.util.LinkedHashMap<Integer, List<Integer>>();
        for (int i = 0; i < compose.length(); i++) {
            JSONObject o = compose.getJSONObject(i);
            int roomId = o.optInt("roomId");
            if (roomId <= 0 || !st.rooms.containsKey(roomId)) {
                continue;
            }
            if (!st.roomBusy(roomId, c.start, c.end, c.eventId).isEmpty()) {
                JSONObject data = new JSONObject();
                data.put("room", new JSONArray().put(ConfStore.obj("id", roomId, "status", 1)));
                data.put("equip", new JSONArray());
                JSONObject refusal = ImServer.fail(30100);
                refusal.put("data", data);
                return refusal;
            }
            wanted.put(roomId, ConfStore.ints(o.optJSONArray("equipIdList")));
        }
        c.rooms.clear();
        c.rooms.putAll(wanted);
        c.bookedBy.keySet().retainAll(wanted.keySet());
        c.approval.keySet().retainAll(wanted.keySet());
        for (int roomId : wanted.keySet()) {
            c.bookedBy.putIfAbsent(roomId, applicant);
        }
        return null;
    }

    private static JSONObject ids(ConfStore.Conf c, int updateFlag) {
        return ConfStore.obj("conferenceid", c.confId, "pcode1", c.pcode1, "pcode2", c.pcode2, "eventid", c.eventId,
                "billingcode", c.billingCode, "groupId", c.groupId, "updateflag", updateFlag);
    }

    private static JSONObject briefs(ConfStore st, List<ConfStore.Conf> list, long from, long to) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (ConfStore.Conf c : list) {
            for (long start : st.occurrences(c, from, to)) {
                items.add(brief(c, start));
            }
        }
        Collections.sort(items, (a, b) -> Long.compare(a.optLong("startTime"), b.optLong("startTime")));
        JSONObject data = new JSONObject();
        data.put("currServerTime", ConfStore.now());
        data.put("eventInfo", new JSONArray(items));
        return data;
    }

    private static JSONObject brief(ConfStore.Conf c, long start) {
        return ConfStore.obj("eventId", c.eventId, "startTime", start, "endTime", start + (c.end - c.start),
                "oriStart", c.isRecurrent() ? start : c.oriStart, "parentId", c.parentId);
    }

    private static JSONObject summaryJson(ConfStore st, ConfStore.Summary m) throws Exception {
        JSONObject o = new JSONObject();
        o.put("eventId", m.eventId);
        o.put("conferenceId", m.conferenceId);
        o.put("summaryId", m.summaryId);
        o.put("groupId", m.groupId);
        o.put("createTime", m.createTime);
        o.put("updateTime", m.updateTime);
        o.put("creator", m.creator);
        o.put("type", m.type);
        o.put("confTitle", ConfStore.enc(m.title));
        if ("doc".equals(m.type) || "cloudfile".equals(m.type)) {
            JSONObject extras = m.extras == null ? new JSONObject() : new JSONObject(m.extras.toString());
            extras.put("id", m.summaryId);
            extras.put("title", m.extras == null ? m.title : m.extras.optString("title"));
            extras.put("user_id", m.creator);
            extras.put("user_name", st.userName(m.creator));
            extras.put("created", m.createTime);
            o.put("extrasInfo", extras);
        }
        return o;
    }

    // ---------------------------------------------------------------- conference messages

    private static UcMessageHead head(ImServer s, int from, int to, ConfMessageType type, int protocolId) {
        return head(s, from, to, AppId.AppMeeting, type.getValue(), protocolId);
    }

    static UcMessageHead head(ImServer s, int from, int to, AppId app, int type, int protocolId) {
        UcMessageHead h = new UcMessageHead();
        h.id = msgId.incrementAndGet();
        h.appid = (short) app.getValue();
        h.fromJid = ImState.jid(from, s.state().siteId);
        h.to = ImState.jid(to, s.state().siteId);
        h.protocoltype = (byte) type;
        h.protocolid = (short) protocolId;
        h.pri = (byte) PriType.thrift_type.getValue();
        h.version = 256;
        return h;
    }

    /**
     * An invitation, change or forward of a conference, to one of its people; the host's own goes
     * to his devices, as a group's notice to its operator does.
     */
    static void notify(ImServer s, ConfStore st, ConfStore.Conf c, int from, int to, ConfMessageType type) {
        IQInviteContent content = new IQInviteContent();
        content.eventId = c.eventId;
        content.startTime = (int) c.start;
        content.icalendar = st.ical(Collections.singletonList(c));
        content.hostId = c.hostId;
        content.isRecurrent = (byte) (c.isRecurrent() ? 1 : 0);
        content.oriStartTime = (int) c.oriStart;
        content.groupID = c.groupId;
        UcMessageBody body = new UcMessageBody();
        body.setConfInvite(content);
        s.state().route(head(s, from, to, type, ConfInviteMessageId.IQInvite.getValue()), body,
                to == from ? Collections.singleton(to) : Collections.<Integer>emptySet());
    }

    /**
     * A cancel, to one of the conference's people: of the whole conference, or (oriStart) of one
     * occurrence of a series, which goes as the client reads it: the series' iCalendar at that
     * occurrence's times, marked cancelled, the occurrence's start in oriStartTime.
     */
    private static void cancelNotify(ImServer s, ConfStore st, ConfStore.Conf c, int from, int to, long oriStart) {
        ConfCancelContent content = new ConfCancelContent();
        content.eventId = c.eventId;
        content.startTime = (int) (oriStart > 0 ? oriStart : c.start);
        String ical = st.ical(Collections.singletonList(c));
        if (oriStart > 0) {
            ical = ical.replace("\r\nSTATUS:CONFIRMED\r\n", "\r\nSTATUS:CANCELLED\r\n")
                    .replace("\r\nDTSTART:" + ConfStore.utcText(c.start), "\r\nDTSTART:" + ConfStore.utcText(oriStart))
                    .replace("\r\nDTEND:" + ConfStore.utcText(c.end), "\r\nDTEND:" + ConfStore.utcText(oriStart + c.end - c.start));
        }
        content.icalendar = ical;
        content.hostId = c.hostId;
        content.isRecurrent = (byte) (c.isRecurrent() ? 1 : 0);
        content.oriStartTime = (int) oriStart;
        UcMessageBody body = new UcMessageBody();
        body.setConfCancel(content);
        s.state().route(head(s, from, to, ConfMessageType.ConfCancelMsg, ConfCancelMessageId.DefaultId.getValue()), body,
                to == from ? Collections.singleton(to) : Collections.<Integer>emptySet());
    }

    private static void answerNotify(ImServer s, ConfStore st, ConfStore.Conf c, int from, boolean accept) {
        UcMessageBody body = new UcMessageBody();
        String ical = st.ical(Collections.singletonList(c));
        if (accept) {
            IQReceiveContent content = new IQReceiveContent();
            content.eventId = c.eventId;
            content.startTime = (int) c.start;
            content.icalendar = ical;
            content.hostId = c.hostId;
            content.isRecurrent = (byte) (c.isRecurrent() ? 1 : 0);
            body.setConfReceive(content);
        } else {
            IQRejectContent content = new IQRejectContent();
            content.eventId = c.eventId;
            content.startTime = (int) c.start;
            content.icalendar = ical;
            content.hostId = c.hostId;
            content.isRecurrent = (byte) (c.isRecurrent() ? 1 : 0);
            body.setConfReject(content);
        }
        int id = accept ? ConfInviteMessageId.IQReceive.getValue() : ConfInviteMessageId.IQReject.getValue();
        s.send(head(s, from, c.hostId, ConfMessageType.ConfInviteMsg, id), body);
    }

    private static void callState(ImServer s, int userId, long eventId, String partyId, int oldState, int newState) {
        CallStateContent content = new CallStateContent();
        content.eventId = eventId;
        content.partyId = partyId;
        content.oldCallState = oldState;
        content.newCallState = newState;
        UcMessageBody body = new UcMessageBody();
        body.setCallState(content);
        s.deliver(userId, head(s, userId, userId, ConfMessageType.ConfStateMsg,
                ConfStateMessageId.callState.getValue()), body);
    }

    // ---------------------------------------------------------------- rooms

    private static void rooms(ImServer s, ConfStore st) {
        ConfStore.route(s, RS + "/conference/device/all", r -> {
            r.user();
            JSONObject j = r.json();
            JSONArray rooms = new JSONArray();
            for (ConfStore.Room room : st.rooms.values()) {
                rooms.put(roomJson(s, st, room, j.optLong("startTime"), j.optLong("endTime"),
                        j.optLong("exceptEventId"), null));
            }
            return ImServer.ok(ConfStore.obj("room", rooms));
        });
        ConfStore.route(s, RS + "/conference/device/listbyid", r -> {
            r.user();
            JSONObject j = r.json();
            JSONArray rooms = new JSONArray();
            for (int id : ConfStore.ints(j.optJSONArray("roomList"))) {
                ConfStore.Room room = st.rooms.get(id);
                if (room != null) {
                    rooms.put(roomJson(s, st, room, 0, 0, 0, null));
                }
            }
            return ImServer.ok(ConfStore.obj("room", rooms));
        });
        ConfStore.route(s, RS + "/conference/device/listbyeventid", r -> {
            r.user();
            ConfStore.Conf c = st.confs.get(r.json().optLong("eventId"));
            JSONArray rooms = new JSONArray();
            if (c != null) {
                for (int id : c.rooms.keySet()) {
                    ConfStore.Room room = st.rooms.get(id);
                    if (room != null) {
                        rooms.put(roomJson(s, st, room, c.start, c.end, c.eventId, c));
                    }
                }
            }
            return ImServer.ok(ConfStore.obj("room", rooms));
        });
        ConfStore.route(s, RS + "/conference/busyfree/list", r -> {
            r.user();
            JSONObject j = r.json();
            long from = j.optLong("startTime");
            long to = j.optLong("endTime");
            long except = j.optLong("exceptEventId");
            JSONObject users = new JSONObject();
            for (int id : ConfStore.ints(j.optJSONArray("userList"))) {
                users.put(String.valueOf(id), new JSONArray(st.userBusy(id, from, to, except)));
            }
            JSONObject rooms = new JSONObject();
            for (int id : ConfStore.ints(j.optJSONArray("roomList"))) {
                rooms.put(String.valueOf(id), new JSONArray(st.roomBusy(id, from, to, except)));
            }
            return ImServer.ok(ConfStore.obj("userBusyList", users, "roomBusyList", rooms, "equipBusyList",
                    new JSONObject()));
        });
        ConfStore.route(s, RS + "/conferencepc3/updateRoom", r -> {
            ImState.User u = r.user();
            JSONObject j = r.json();
            ConfStore.Conf c = st.confs.get(j.optLong("eventId"));
            if (c == null) {
                return ImServer.fail(30001);
            }
            if (c.hostId != u.id && !c.parts.containsKey(u.id)) {
                return ImServer.fail(30002);
            }
            synchronized (st) {
                JSONObject refused = book(st, c, j.optJSONArray("composeRoomList"), u.id);
                if (refused != null) {
                    return refused;
                }
                c.updated = ConfStore.now();
            }
            RoomRecords.sync(s, st, c, u.id);
            return ImServer.ok();
        });

        // video rooms
        ConfStore.route(s, "/uniform/room/listByOrgId", r -> {
            r.user();
            int orgId = r.intParam("orgId", 0);
            JSONArray data = new JSONArray();
            for (JSONObject o : st.videoRooms) {
                if (orgId <= 0 || o.optInt("orgId") == orgId) {
                    data.put(o);
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, "/uniform/room/check", r -> {
            ImState.User u = r.user();
            JSONObject room = videoRoom(st, r.param("roomId", ""));
            if (room == null) {
                return ImServer.ok(ConfStore.obj("hasPassword", 0, "isValid", 0, "mayJoin", 0));
            }
            boolean may = room.optInt("defaultAttendsJoin") == 1 || contains(room.optJSONArray("attendLists"), u.id);
            return ImServer.ok(ConfStore.obj("hasPassword", room.optInt("isSetPassword"), "isValid", 1, "mayJoin",
                    may ? 1 : 0));
        });
        ConfStore.route(s, "/uniform/room/checkPassword", r -> {
            r.user();
            JSONObject room = videoRoom(st, r.param("roomId", ""));
            boolean ok = room != null && room.optString("roomPassword").equals(r.param("roomPassword", ""));
            return ImServer.ok(ok ? 1 : 0);
        });
    }

    private static JSONObject videoRoom(ConfStore st, String roomId) {
        for (JSONObject o : st.videoRooms) {
            if (o.optString("roomId").equals(roomId)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray a, int id) {
        return ConfStore.ints(a).contains(id);
    }

    /** A room as the device lists answer it; with the conference c, its booking of the room as the approval. */
    private static JSONObject roomJson(ImServer s, ConfStore st, ConfStore.Room room, long from, long to, long except,
            ConfStore.Conf c) throws Exception {
        JSONObject o = new JSONObject();
        o.put("roomId", room.id);
        o.put("status", to > from && !st.roomBusy(room.id, from, to, except).isEmpty() ? 1 : 0);
        o.put("roomNote", room.note);
        o.put("roomName", room.name);
        o.put("roomStatus", room.status);
        o.put("roomCapacity", room.capacity);
        o.put("roomCity", room.city);
        o.put("roomLocation", room.location);
        o.put("roomLogoUrl", "");
        o.put("roomFloor", room.floor);
        o.put("equip", new JSONArray(room.equips));
        JSONArray managers = new JSONArray();
        for (int id : room.managers) {
            managers.put(ConfStore.obj("userId", id, "name", st.userName(id)));
        }
        o.put("manager", managers);
        JSONArray approval = new JSONArray();
        Integer applicant = c == null ? null : c.bookedBy.get(room.id);
        if (applicant != null) {
            approval.put(ConfStore.obj("applyUserId", applicant, "applyName", st.userName(applicant), "approvalStatus",
                    st.approvalOf(c, room.id)));
        }
        o.put("approval", approval);
        return o;
    }

    // ---------------------------------------------------------------- VoIP calls

    private static void calls(ImServer s, ConfStore st) {
        ConfStore.route(s, RS + "/call/createCallConference", r -> {
            ImState.User u = r.user();
            ConfStore.CallConf c = st.newCall(u.id, r.json().optInt("groupId"));
            int tempUser = st.join(c, u.id);
            return ImServer.ok(callJson(c, tempUser, u.id));
        });
        ConfStore.route(s, RS + "/call/joinCallConference", r -> {
            ImState.User u = r.user();
            ConfStore.CallConf c = st.calls.get(r.json().optInt("tempConferenceId"));
            if (c == null) {
                return ImServer.fail(31001);
            }
            return ImServer.ok(callJson(c, st.join(c, u.id), u.id));
        });
        ConfStore.route(s, RS + "/call/leaveCallConference", r -> {
            ImState.User u = r.user();
            ConfStore.CallConf c = st.calls.get(r.json().optInt("tempConferenceId"));
            if (c == null) {
                return ImServer.fail(31001);
            }
            synchronized (st) {
                c.members.remove(u.id);
                if (c.members.isEmpty()) {
                    st.calls.remove(c.tempConferenceId);
                }
            }
            return ImServer.ok(callJson(c, 0, u.id));
        });
        ConfStore.route(s, RS + "/call/changeCallType", r -> {
            r.user();
            JSONObject j = r.json();
            ConfStore.CallConf c = st.calls.get(j.optInt("tempConferenceId"));
            if (c == null) {
                return ImServer.fail(31001);
            }
            c.groupId = j.optInt("groupId");
            return ImServer.ok(new JSONObject());
        });
        ConfStore.route(s, RS + "/call/getUserCallStatus", r -> {
            r.user();
            JSONArray data = new JSONArray();
            for (int id : ConfStore.ints(r.json().optJSONArray("userIds"))) {
                data.put(ConfStore.obj("userId", id, "status", st.callStatus(id)));
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, RS + "/call/checkConferenceId", r -> {
            r.user();
            return ImServer.ok(st.calls.containsKey(r.json().optInt("tempConferenceId")) ? 1 : 0);
        });
        ConfStore.route(s, "/uccserver/uccapi/message/lastaudioinvite", r -> {
            ImState.User u = r.user();
            int target = r.intParam("target_id", 0);
            // the newest audio invitation to this user (or group) that is still a live call
            for (int i = s.state().messages.size() - 1; i >= 0; i--) {
                ImState.Msg m = s.state().messages.get(i);
                if (m.head.appid == AppId.AppAudio.getValue() && m.body.audioInvite != null && m.head.to != null
                        && (m.head.to.userID == target || (m.head.to.userID == u.id && m.head.fromJid.userID == target))) {
                    JSONObject d = ConfStore.obj("conf_id", Long.parseLong(m.body.audioInvite.confId), "from",
                            m.head.fromJid.userID, "to", m.head.to.userID, "type", m.head.protocoltype);
                    return ImServer.ok(d);
                }
            }
            return ImServer.ok(new JSONObject());
        });
    }

    /** The token is the conferencing engine's join key for this user: "confId=...&userName=<IM user id>". */
    private static JSONObject callJson(ConfStore.CallConf c, int tempUser, int userId) {
        return ConfStore.obj("tempConferenceId", c.tempConferenceId, "tempUserId", tempUser, "reserveCode",
                c.reserveCode, "token", "confId=" + c.token + "&userName=" + userId);
    }

    // ---------------------------------------------------------------- apps

    private static void apps(ImServer s, ConfStore st) {
        ConfStore.route(s, "/extapi/app/list", r -> {
            r.user();
            return ImServer.ok(new JSONArray(st.apps));
        });
        ConfStore.route(s, "/extapi/app/get", r -> {
            r.user();
            int appId = r.json().optInt("appId");
            for (JSONObject app : st.apps) {
                if (app.optInt("appId") == appId) {
                    return ImServer.ok(app);
                }
            }
            return ImServer.fail(40001);
        });
        ConfStore.route(s, "/extapi/app/batchget", r -> {
            r.user();
            List<Integer> ids = ConfStore.ints(r.json().optJSONArray("appIds"));
            JSONArray data = new JSONArray();
            for (JSONObject app : st.apps) {
                if (ids.contains(app.optInt("appId"))) {
                    data.put(app);
                }
            }
            return ImServer.ok(data);
        });
    }

    // ---------------------------------------------------------------- a bound Exchange calendar

    /**
     * The links between conferences and the events of the user's bound Exchange calendar (their
     * sync ids), kept on the conferences: setExchangeSyncInfo (externalSyncInfo {eventId: sync id})
     * links the user's conferences, stamping the time of the link; getExchangeSyncInfo (eventIds)
     * answers each conference's link; getEventIdsByExternalIds (externalIds) the user's conferences
     * linked to those events (or made from them).
     */
    private static void exchange(ImServer s, ConfStore st) {
        String path = "/uniform/exchange";
        ConfStore.route(s, path + "/setExchangeSyncInfo", r -> {
            ImState.User u = r.user();
            JSONObject links = r.json().optJSONObject("externalSyncInfo");
            if (links == null || links.length() == 0) {
                return ImServer.fail(30001);
            }
            synchronized (st) {
                for (String id : links.keySet()) {
                    ConfStore.Conf c = st.confs.get(Long.parseLong(id));
                    if (c == null || !c.involves(u.id)) {
                        return ImServer.fail(30001);
                    }
                }
                for (String id : links.keySet()) {
                    ConfStore.Conf c = st.confs.get(Long.parseLong(id));
                    c.externalId = links.getString(id);
                    c.lastSyncDate = System.currentTimeMillis();
                }
            }
            return ImServer.ok();
        });
        ConfStore.route(s, path + "/getExchangeSyncInfo", r -> {
            ImState.User u = r.user();
            JSONArray ids = r.json().optJSONArray("eventIds");
            JSONArray data = new JSONArray();
            synchronized (st) {
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    ConfStore.Conf c = st.confs.get(ids.optLong(i));
                    if (c != null && c.involves(u.id)) {
                        data.put(ConfStore.obj("eventId", c.eventId, "externalId", c.externalId == null ? "null" : c.externalId,
                                "lastSyncDate", c.lastSyncDate));
                    }
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, path + "/getEventIdsByExternalIds", r -> {
            ImState.User u = r.user();
            JSONArray ids = r.json().optJSONArray("externalIds");
            JSONArray data = new JSONArray();
            synchronized (st) {
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    for (ConfStore.Conf c : st.confs.values()) {
                        if (ids.optString(i).equals(c.externalId) && c.involves(u.id)) {
                            data.put(ConfStore.obj("eventId", String.valueOf(c.eventId), "externalId", c.externalId));
                        }
                    }
                }
            }
            return ImServer.ok(data);
        });
    }
}
