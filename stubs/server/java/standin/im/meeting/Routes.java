/*
 * The meeting server that the meeting screens (com.cydelix) talk to, as routes of the IM stand-in
 * (installed by ImServer.start; the app's meeting hosts point at it through uc.server, see
 * TangSdkApp). Under /meeting/: the join (uniform/conference/join: the conference of the IM
 * stand-in's conference store, with a join key for the conferencing engine stand-in), the
 * enterprise directory (meetservice/enterprise/*, from the IM departments and users), the user's
 * contacts and their search, the server copy of the phone address book (uniform/contacts/*), the
 * meeting link (meetnow/conference/link, plain text), survey answers (statistic/survey/feedback) and
 * the conference lookup of the room boxes' service (uniform/conference/info: by id or by a code).
 * Answers are {"status":0,"result":...}; a failure has another status.
 */
package standin.im.meeting;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.im.ImServer;
import standin.im.ImState;
import standin.im.conf.ConfStore;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Routes {
    /** The join of an unknown or cancelled conference. */
    static final int CONF_NOT_FOUND = 50710;
    /** A department with more contacts than may be invited. */
    static final int TOO_MANY = 53201;
    static final int BAD_REQUEST = 50001;
    /** How many attendees a user may call in by phone. */
    static final int PSTN_LIMIT = 20;

    /** Address books uploaded, by meeting user id (JSON array text: tests read them across class loaders). */
    public static final Map<String, String> ADDRESS_BOOKS = new HashMap<String, String>();
    /** Survey answers and account applications as posted (JSON text: tests read them across class loaders). */
    public static final List<String> FEEDBACKS = new ArrayList<String>();

    public static void install(final ImServer server) {
        server.route("/meeting/uniform/conference/join", req -> join(server, req));
        server.route("/meeting/uniform/conference/info", req -> info(server, req));
        server.route("/meeting/uniform/contacts/list", req -> contactsList(server, req));
        server.route("/meeting/uniform/contacts/search", req -> search(server, req));
        server.route("/meeting/uniform/contacts/addressbook", req -> {
            synchronized (ADDRESS_BOOKS) {
                String book = ADDRESS_BOOKS.get(req.param("userId", ""));
                return ok(new JSONObject().put("data", book == null ? new JSONArray() : new JSONArray(book)));
            }
        });
        server.route("/meeting/uniform/contacts/addressbook/upload", req -> {
            synchronized (ADDRESS_BOOKS) {
                String book = new String(req.body, "UTF-8");
                new JSONArray(book); // refuses a body that isn't a JSON array
                ADDRESS_BOOKS.put(req.param("userId", ""), book);
            }
            return ok("ok");
        });
        server.route("/meeting/uniform/contacts/addressbook/delete", req -> {
            synchronized (ADDRESS_BOOKS) {
                ADDRESS_BOOKS.remove(req.param("userId", ""));
            }
            return ok("ok");
        });
        server.route("/meeting/meetservice/enterprise/node", req -> node(server, req));
        server.route("/meeting/meetservice/enterprise/contacts", req -> orgContacts(server, req));
        server.route("/meeting/meetnow/conference/link", req -> {
            ImServer.Reply r = new ImServer.Reply();
            r.contentType = "text/plain; charset=utf-8";
            r.body = (server.baseUrl() + "/meeting/j/" + req.param("conferenceId", "") + "?pwd="
                    + req.param("pcode2", "")).getBytes("UTF-8");
            return r;
        });
        server.route("/meeting/market", req -> {
            ImServer.Reply r = new ImServer.Reply();
            r.contentType = "text/html; charset=utf-8";
            r.body = ("<html><body><h3>会议服务</h3><p>" + req.param("conferenceId", "") + "</p></body></html>")
                    .getBytes("UTF-8");
            return r;
        });
        server.route("/meeting/statistic/survey/feedback", req -> {
            synchronized (FEEDBACKS) {
                String body = new String(req.body, "UTF-8");
                new JSONObject(body); // refuses a body that isn't JSON
                FEEDBACKS.add(body);
            }
            return ok("ok");
        });
    }

    static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("status", 0).put("result", result);
    }

    static JSONObject fail(int status) throws Exception {
        return new JSONObject().put("status", status);
    }

    static ConfStore.Conf conference(String confId) {
        ConfStore store = ConfStore.get();
        synchronized (store) {
            for (ConfStore.Conf c : store.confs.values()) {
                if (String.valueOf(c.confId).equals(confId) && !c.cancelled) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The conference one of whose codes (host or attendee) this is. */
    static ConfStore.Conf conferenceByCode(String pcode) {
        ConfStore store = ConfStore.get();
        synchronized (store) {
            for (ConfStore.Conf c : store.confs.values()) {
                if (!c.cancelled && (pcode.equals(c.pcode1) || pcode.equals(c.pcode2))) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * A conference as the room boxes' service knows it (by conferenceId, else by pcode): its codes,
     * host and the times (seconds) of its occurrence of today, or the next one.
     */
    static Object info(ImServer server, ImServer.Req req) throws Exception {
        String confId = req.param("conferenceId");
        ConfStore.Conf c = confId != null ? conference(confId) : conferenceByCode(req.param("pcode", ""));
        if (c == null) {
            return fail(CONF_NOT_FOUND);
        }
        long length = c.end - c.start;
        long from = ConfStore.today00() / 1000;
        List<Long> next = ConfStore.get().occurrences(c, from, from + 366 * 86400L);
        long start = next.isEmpty() ? c.start : next.get(0);
        ImState.User host = server.state().users.get(c.hostId);
        return ok(new JSONObject().put("conferenceId", c.confId)
                .put("conferenceTitle", c.title.isEmpty() ? "会议" + c.confId : c.title)
                .put("hostId", c.hostId).put("hostName", host == null ? "" : host.name)
                .put("pcode1", c.pcode1).put("pcode2", c.pcode2)
                .put("startTime", start).put("endTime", start + length));
    }

    static ImState.User userByName(ImServer server, String name) {
        for (ImState.User u : server.state().users.values()) {
            if (u.name != null && u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    /**
     * The joiner is the IM user of that name when there is one; the conference's host joins as
     * host (role 1).
     */
    static Object join(ImServer server, ImServer.Req req) throws Exception {
        String confId = req.param("conferenceId", "");
        String name = req.param("userName", "");
        ConfStore.Conf c = conference(confId);
        if (c == null) {
            return fail(CONF_NOT_FOUND);
        }
        if (name.trim().isEmpty()) {
            return fail(BAD_REQUEST);
        }
        ImState.User user = userByName(server, name);
        boolean host = user != null && user.id == c.hostId;
        String userId = user != null ? String.valueOf(user.id) : "g" + Math.abs(name.hashCode());
        JSONObject info = new JSONObject()
                .put("conferenceId", String.valueOf(c.confId))
                .put("conferenceTitle", c.title.isEmpty() ? "会议" + c.confId : c.title)
                .put("pcode1", c.pcode1)
                .put("pcode2", c.pcode2)
                .put("billingCode", String.valueOf(c.billingCode))
                .put("meetingStartTime", time(c.start))
                .put("meetingEndTime", time(c.end))
                .put("meetingStartTimeUnix", c.start * 1000)
                .put("meetingEndTimeUnix", c.end * 1000)
                .put("accessNumList", new JSONArray().put(new JSONObject().put("number", "4008100000").put("area", "全国")));
        JSONObject result = new JSONObject()
                .put("joinKey", "confId=" + c.confId + "&userName=" + enc(name) + "&role=" + (host ? 1 : 0))
                .put("meetingInfo", info)
                .put("cid", String.valueOf(c.confId))
                .put("confId", String.valueOf(c.confId))
                .put("userId", userId)
                .put("puid", user != null ? String.valueOf(user.id) : "0")
                .put("huid", String.valueOf(c.hostId))
                .put("umsUserId", String.valueOf(c.hostId))
                .put("pinCode", host ? c.pcode1 : c.pcode2)
                .put("fromProduct", req.param("from", ""))
                .put("myConf", host)
                .put("showVoip", true)
                .put("showPstn", true)
                .put("accountSurvey", true)
                .put("confscalePSTN", PSTN_LIMIT)
                .put("marketInfo", new JSONObject().put("marketUrl", server.baseUrl() + "/meeting/market")
                        .put("title", "会议服务").put("name", name).put("mobile", user == null ? "" : user.mobile)
                        .put("email", user == null ? "" : user.email).put("company", "")
                        .put("billingCode", String.valueOf(c.billingCode)).put("appId", req.param("from", ""))
                        .put("conferenceId", String.valueOf(c.confId)).put("userId", userId))
                .put("afterConferenceMarketing", true)
                .put("afterConferenceMarketingMaxNumber", 3);
        return ok(result);
    }

    static JSONObject contact(ImServer server, ImState.User u) throws Exception {
        ImState.Dept d = server.state().depts.get(u.dept);
        return new JSONObject().put("userId", String.valueOf(u.id)).put("name", u.name).put("phone", u.mobile)
                .put("email", u.email).put("avatar", u.avatar).put("position", u.position)
                .put("company", d == null ? "" : d.name);
    }

    /** The IM contacts of the user, as its server contact list. */
    static Object contactsList(ImServer server, ImServer.Req req) throws Exception {
        String userId = req.param("userId", "");
        JSONArray list = new JSONArray();
        ImState.User me = userId.matches("\\d+") ? server.state().users.get(Integer.parseInt(userId)) : null;
        if (me != null) {
            for (Integer id : me.contacts) {
                ImState.User u = server.state().users.get(id);
                if (u != null) {
                    list.put(contact(server, u).put("id", u.id).put("gid", u.dept));
                }
            }
        }
        return ok(new JSONObject().put("contactsVersion", 1).put("contactsList", list));
    }

    static Object search(ImServer server, ImServer.Req req) throws Exception {
        String key = req.param("key", "").trim();
        JSONArray list = new JSONArray();
        if (!key.isEmpty()) {
            for (ImState.User u : server.state().users.values()) {
                if (contains(u.name, key) || contains(u.pinyin, key) || contains(u.mobile, key)) {
                    ImState.Dept d = server.state().depts.get(u.dept);
                    list.put(new JSONObject().put("user_id", String.valueOf(u.id)).put("name", u.name)
                            .put("mobile", u.mobile).put("email", u.email).put("avatar", u.avatar)
                            .put("position", u.position).put("organization", d == null ? "" : d.name));
                }
            }
        }
        return ok(new JSONObject().put("contacts", list));
    }

    private static boolean contains(String s, String key) {
        return s != null && s.toLowerCase(Locale.US).contains(key.toLowerCase(Locale.US));
    }

    private static List<ImState.User> members(ImServer server, int deptId, boolean subtree) {
        List<ImState.User> result = new ArrayList<ImState.User>();
        for (ImState.User u : server.state().users.values()) {
            if (u.dept == deptId) {
                result.add(u);
            }
        }
        if (subtree) {
            for (ImState.Dept d : server.state().depts.values()) {
                if (d.parent == deptId && d.id != deptId) {
                    result.addAll(members(server, d.id, true));
                }
            }
        }
        return result;
    }

    /** A department: its sub-departments (node 0: the top ones) and its own users. */
    static Object node(ImServer server, ImServer.Req req) throws Exception {
        int nodeId = req.intParam("nodeId", 0);
        JSONArray nodes = new JSONArray();
        for (ImState.Dept d : server.state().depts.values()) {
            if (d.parent == nodeId && d.id != nodeId) {
                nodes.put(new JSONObject().put("node_id", d.id).put("parent_id", d.parent).put("name", d.name)
                        .put("count", members(server, d.id, true).size()));
            }
        }
        JSONArray contacts = new JSONArray();
        if (nodeId != 0) {
            for (ImState.User u : members(server, nodeId, false)) {
                contacts.put(contact(server, u));
            }
        }
        return ok(new JSONObject().put("nodes", new JSONObject().put("nodes", nodes).put("contacts", contacts)));
    }

    /** Everyone of a department and its sub-departments, refused above the limit asked. */
    static Object orgContacts(ImServer server, ImServer.Req req) throws Exception {
        List<ImState.User> all = members(server, req.intParam("orgId", 0), true);
        if (all.size() > req.intParam("limit", Integer.MAX_VALUE)) {
            return fail(TOO_MANY);
        }
        JSONArray list = new JSONArray();
        for (ImState.User u : all) {
            list.put(new JSONObject().put("id", String.valueOf(u.id)).put("name", u.name).put("phone", u.mobile)
                    .put("email", u.email).put("avatar", u.avatar).put("from", 1));
        }
        return ok(new JSONObject().put("contacts", list));
    }
}
