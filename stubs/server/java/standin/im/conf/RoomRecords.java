/*
 * The IM stand-in's room managers (installed by Routes): a room that names managers in the seed
 * (conf.json "managers") needs one of them to approve each booking by another user. Booking such a
 * room, and cancelling that booking, sends each of its managers the room-apply message (app
 * AppRoomManagement, RoomApplyContent) and keeps a record for them; /uniform/admin/record/list,
 * ackread and unread answer and mark each manager's records, /uniform/admin/checkrole the role (0
 * a manager of some room, -1 none), as does the sign-in's "meetingmanager" with the page below as
 * mobileUrl. The page (/uniform/admin/approval) is a plain HTML page that shows a booking and, for
 * a manager of its room signed in with the session the client hands it (encrypted as
 * RoomManagerActivity does), approves or rejects it with a form: the conference's room list then
 * answers the decision, and the decision comes into the conference's chat from the manager (the
 * room-approval message to the conference's group, the room's applicant its booker). The site's
 * console (POST /uniform/admin/room/managers, form roomId and managers, ids by commas;
 * no sign-in, the stand-in has no site admin) names a room's managers anew, and each user who becomes
 * a manager of some room, or no longer is one, gets the admin message (AdminAppoint, AdminCancel).
 * State in ConfStore (roomRecords, Conf.approval, Room.managers).
 */
package standin.im.conf;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.RoomAdminContent;
import com.sellelor.uc.thrift.RoomAdminMessageId;
import com.sellelor.uc.thrift.RoomApplyContent;
import com.sellelor.uc.thrift.RoomApprovalContent;
import com.sellelor.uc.thrift.RoomApprovalType;
import com.sellelor.uc.thrift.RoomInfo;
import com.sellelor.uc.thrift.RoomManagementMessageType;
import com.sellelor.uc.thrift.RoomMessageId;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RoomRecords {
    static final String ADMIN = "/uniform/admin";
    static final String PAGE = ADMIN + "/approval";
    private static final String[] STATES = {"待审批", "已拒绝", "已通过", "已取消"};
    private static final AtomicInteger nextId = new AtomicInteger(600);

    /** A booking of a room as one of its managers sees it. */
    static final class Record {
        int id, manager, applicant, roomId;
        long eventId, time;
        boolean read, cancelled;
    }

    private RoomRecords() {
    }

    /** The sign-in's "meetingmanager": the user's role and the approval page. */
    public static JSONObject meetingManager(ImServer s, int userId) {
        return ConfStore.obj("role", role(ConfStore.get(), userId), "mobileUrl", s.baseUrl() + PAGE);
    }

    private static int role(ConfStore st, int userId) {
        return managers(st).contains(userId) ? 0 : -1;
    }

    /** The managers of every room. */
    private static Set<Integer> managers(ConfStore st) {
        Set<Integer> all = new LinkedHashSet<Integer>();
        for (ConfStore.Room room : st.rooms.values()) {
            all.addAll(room.managers);
        }
        return all;
    }

    /**
     * After a change of the conference's bookings by the operator: a room newly waiting for its
     * managers gets a record for each of them, a booking that ends (the conference cancelled, the
     * room given up) marks theirs cancelled; each is told with the room-apply message.
     */
    static void sync(ImServer s, ConfStore st, ConfStore.Conf c, int operator) {
        List<Record> tell = new ArrayList<Record>();
        synchronized (st) {
            for (int roomId : c.bookedBy.keySet()) {
                if (c.cancelled || st.approvalOf(c, roomId) != 0 || find(st, c.eventId, roomId) != null) {
                    continue;
                }
                for (int manager : st.rooms.get(roomId).managers) {
                    Record r = new Record();
                    r.id = nextId.incrementAndGet();
                    r.manager = manager;
                    r.applicant = c.bookedBy.get(roomId);
                    r.roomId = roomId;
                    r.eventId = c.eventId;
                    r.time = ConfStore.now();
                    st.roomRecords.add(r);
                    tell.add(r);
                }
            }
            for (Record r : st.roomRecords) {
                if (r.eventId == c.eventId && !r.cancelled && (c.cancelled || !c.bookedBy.containsKey(r.roomId))) {
                    r.cancelled = true;
                    r.read = false;
                    r.time = ConfStore.now();
                    tell.add(r);
                }
            }
        }
        for (Record r : tell) {
            RoomApplyContent content = new RoomApplyContent();
            content.eventId = c.eventId;
            content.startTime = (int) c.start;
            content.icalendar = st.ical(Collections.singletonList(c));
            content.operatorName = st.userName(r.cancelled ? operator : r.applicant);
            content.roomName = st.rooms.get(r.roomId).name;
            UcMessageBody body = new UcMessageBody();
            body.setRoomApply(content);
            s.send(Routes.head(s, r.cancelled ? operator : r.applicant, r.manager, AppId.AppRoomManagement,
                    RoomManagementMessageType.RoomType.getValue(), RoomMessageId.RoomApply.getValue()), body);
        }
    }

    private static Record find(ConfStore st, long eventId, int roomId) {
        for (Record r : st.roomRecords) {
            if (r.eventId == eventId && r.roomId == roomId && !r.cancelled) {
                return r;
            }
        }
        return null;
    }

    static void install(ImServer s, ConfStore st) {
        ConfStore.route(s, ADMIN + "/record/list", r -> {
            ImState.User u = r.user();
            int page = Math.max(1, r.json().optInt("page", 1));
            int count = Math.max(1, r.json().optInt("count", 12));
            JSONArray data = new JSONArray();
            synchronized (st) {
                List<Record> mine = mine(st, u.id);
                Collections.reverse(mine);
                for (Record one : mine.subList(Math.min(mine.size(), (page - 1) * count), Math.min(mine.size(), page * count))) {
                    ConfStore.Conf c = st.confs.get(one.eventId);
                    data.put(ConfStore.obj("recordId", one.id, "userId", one.manager, "siteId", s.state().siteId, "type", 1,
                            "opType", 1, "status", one.read ? 1 : 0, "eventId", one.eventId, "roomId", one.roomId,
                            "roomName", st.rooms.get(one.roomId).name, "approvalStatus",
                            one.cancelled ? 3 : st.approvalOf(c, one.roomId), "initiateUserId", one.applicant,
                            "initiateName", st.userName(one.applicant), "timestamp", one.time));
                }
            }
            return ImServer.ok(data);
        });
        ConfStore.route(s, ADMIN + "/record/ackread", r -> {
            ImState.User u = r.user();
            List<Integer> ids = ConfStore.ints(r.json().optJSONArray("recordIdList"));
            synchronized (st) {
                for (Record one : mine(st, u.id)) {
                    one.read |= ids.contains(one.id);
                }
            }
            return ImServer.ok();
        });
        ConfStore.route(s, ADMIN + "/record/unread", r -> {
            ImState.User u = r.user();
            int total = 0;
            synchronized (st) {
                for (Record one : mine(st, u.id)) {
                    total += one.read ? 0 : 1;
                }
            }
            return ImServer.ok(ConfStore.obj("total", total));
        });
        ConfStore.route(s, ADMIN + "/checkrole", r -> ImServer.ok(ConfStore.obj("role", role(st, r.user().id))));
        ConfStore.route(s, PAGE, r -> page(s, st, r));
        ConfStore.route(s, ADMIN + "/room/managers", r -> {
            ConfStore.Room room = st.rooms.get(r.intParam("roomId", 0));
            if (room == null) {
                return ImServer.fail(30001);
            }
            Map<Integer, RoomAdminMessageId> told = new LinkedHashMap<Integer, RoomAdminMessageId>();
            synchronized (st) {
                Set<Integer> before = managers(st);
                room.managers.clear();
                room.managers.addAll(ConfStore.ints(new JSONArray("[" + r.param("managers", "") + "]")));
                Set<Integer> after = managers(st);
                for (int userId : before) {
                    if (!after.contains(userId)) {
                        told.put(userId, RoomAdminMessageId.AdminCancel);
                    }
                }
                for (int userId : after) {
                    if (!before.contains(userId)) {
                        told.put(userId, RoomAdminMessageId.AdminAppoint);
                    }
                }
            }
            for (Map.Entry<Integer, RoomAdminMessageId> one : told.entrySet()) {
                RoomAdminContent content = new RoomAdminContent();
                content.roomId = room.id;
                content.adminName = st.userName(one.getKey());
                UcMessageBody body = new UcMessageBody();
                body.setRoomAdmin(content);
                s.send(Routes.head(s, one.getKey(), one.getKey(), AppId.AppRoomManagement,
                        RoomManagementMessageType.AdminType.getValue(), one.getValue().getValue()), body);
            }
            return ImServer.ok();
        });
    }

    private static List<Record> mine(ConfStore st, int userId) {
        List<Record> l = new ArrayList<Record>();
        for (Record one : st.roomRecords) {
            if (one.manager == userId) {
                l.add(one);
            }
        }
        return l;
    }

    /**
     * GET: the booking (roomId, eventId) with a form for each decision while it waits; POST (the
     * form): approvalStatus 2 approves it, 1 rejects it. Only for the signed-in manager of the room
     * that userId and the encrypted sessionId name.
     */
    private static ImServer.Reply page(ImServer s, ConfStore st, ImServer.Req r) throws Exception {
        int roomId = r.intParam("roomId", 0);
        long eventId = r.longParam("eventId", 0);
        String sessionId = r.param("sessionId", "");
        ImState.User u = s.state().userBySession(decrypt(sessionId));
        ConfStore.Conf c = st.confs.get(eventId);
        ConfStore.Room room = st.rooms.get(roomId);
        if (u == null || u.id != r.intParam("userId", 0) || room == null || !room.managers.contains(u.id)) {
            return html(403, "<p>无权限</p>");
        }
        if (c == null || !c.bookedBy.containsKey(roomId)) {
            return html(404, "<p>没有这个预订</p>");
        }
        int state;
        int booker = 0;
        synchronized (st) {
            state = c.cancelled ? 3 : st.approvalOf(c, roomId);
            int decision = r.intParam("approvalStatus", 0);
            if ("POST".equals(r.method) && state == 0 && (decision == 1 || decision == 2)) {
                c.approval.put(roomId, decision);
                c.updated = ConfStore.now();
                state = decision;
                booker = c.bookedBy.get(roomId);
            }
        }
        if (booker != 0) {
            tellDecision(s, c, room, booker, u.id, state);
        }
        StringBuilder b = new StringBuilder();
        b.append("<p>会议：").append(esc(c.title)).append("</p><p>会议室：").append(esc(room.name))
                .append("</p><p>申请人：").append(esc(st.userName(c.bookedBy.get(roomId))))
                .append("</p><p>时间：").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.start * 1000))
                .append("</p><p>状态：").append(STATES[state]).append("</p>");
        for (int i = 0; state == 0 && i < 2; i++) {
            b.append("<form method=\"post\" action=\"").append(PAGE).append("\">");
            String[][] fields = {{"roomId", String.valueOf(roomId)}, {"eventId", String.valueOf(eventId)},
                    {"userId", String.valueOf(u.id)}, {"sessionId", sessionId}, {"approvalStatus", i == 0 ? "2" : "1"}};
            for (String[] f : fields) {
                b.append("<input type=\"hidden\" name=\"").append(f[0]).append("\" value=\"").append(esc(f[1])).append("\">");
            }
            b.append("<button type=\"submit\">").append(i == 0 ? "通过" : "拒绝").append("</button></form>");
        }
        return html(200, b.toString());
    }

    /**
     * The decision (2 approved, 1 rejected) told in the conference's chat: the room-approval message
     * from the manager to the conference's group, the room's applicant its booker.
     */
    private static void tellDecision(ImServer s, ConfStore.Conf c, ConfStore.Room room, int booker, int manager, int decision) {
        RoomApprovalContent approval = new RoomApprovalContent();
        approval.type = decision == 2 ? RoomApprovalType.Approve : RoomApprovalType.Reject;
        approval.roomInfoList = Collections.singletonList(new RoomInfo(room.id).setApplicantId(booker)
                .setRoomName(room.name));
        ConfChatContent content = new ConfChatContent();
        content.confId = c.confId;
        content.setEventId(c.eventId);
        content.setStartTime((int) c.start);
        content.setRoomApproval(approval);
        UcMessageBody body = new UcMessageBody();
        body.setConfChat(content);
        UcMessageHead head = Routes.head(s, manager, c.groupId, AppId.AppMeeting, ConfMessageType.ConfChatMsg.getValue(),
                ConfChatMessageId.RoomApproval.getValue());
        head.pri |= PriType.group_type.getValue();
        s.send(head, body);
    }

    private static ImServer.Reply html(int status, String body) {
        ImServer.Reply reply = new ImServer.Reply();
        reply.status = status;
        reply.contentType = "text/html; charset=utf-8";
        reply.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>会议室审批</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The session id from the hex of its AES/CBC encryption under the key and IV that RoomManagerActivity uses; null if it isn't one. */
    private static String decrypt(String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("1234567890123456".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
