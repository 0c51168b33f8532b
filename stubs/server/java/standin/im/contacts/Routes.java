/*
 * The IM stand-in's routes for the IM contact, search, select, settings and web-app screens
 * (installed by ImServer.start): server search, the phone book backup, editing the card's
 * fields, the ecosystem list, contact tags, the web apps' ticket and the settings only these screens
 * save (feedback, conference options, the calendar's Exchange account). State in the ImState users;
 * what ImState lacks (uploaded phone books, feedback, ticket secrets, ...) is kept here per server.
 */
package standin.im.contacts;

import com.sellelor.uc.thrift.UcMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.im.ImApi;
import standin.im.ImRoutes;
import standin.im.ImServer;
import standin.im.ImState;
import standin.im.conf.ConfStore;

public class Routes {
    private static final String UCC = "/uccserver/uccapi";
    /** Each user's uploaded phone book (the JSON array the client sent). */
    private static final Map<Integer, JSONArray> PHONE_BOOKS = new ConcurrentHashMap<Integer, JSONArray>();

    /** Each user's feedback (the data JSON of each /common/logUpload). */
    private static final Map<Integer, List<String>> FEEDBACK = new ConcurrentHashMap<Integer, List<String>>();
    /** Each user's saved conference options (/user/confsettingupdate). */
    private static final Map<Integer, Map<String, Integer>> CONF_SETTINGS = new ConcurrentHashMap<Integer, Map<String, Integer>>();
    /** Each user's bound Exchange calendar account (userId, bindingData, resId). */
    private static final Map<Integer, JSONObject> CALENDAR_BINDINGS = new ConcurrentHashMap<Integer, JSONObject>();

    public static void install(ImServer s) {
        // Feedback ("Me" -> feedback): data holds the user, the text (desc), the phone and the log's
        // URL; the text must not be empty.
        s.route(UCC + "/common/logUpload", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            if (data.optInt("user_id") != u.id || data.optString("desc").trim().isEmpty()) {
                return ImServer.fail(10151);
            }
            FEEDBACK.computeIfAbsent(u.id, k -> Collections.synchronizedList(new ArrayList<String>())).add(data.toString());
            return ImServer.ok(new JSONArray());
        });

        // One conference option (data {"key": value}), as the conference settings' detail saves it.
        s.route(UCC + "/user/confsettingupdate", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            Map<String, Integer> saved = CONF_SETTINGS.computeIfAbsent(u.id, k -> new ConcurrentHashMap<String, Integer>());
            for (java.util.Iterator<String> i = data.keys(); i.hasNext(); ) {
                String key = i.next();
                saved.put(key, data.getInt(key));
            }
            return ImServer.ok(new JSONArray());
        });
        // The options saved, as the conference settings read them on opening.
        s.route(UCC + "/user/confsetting", r -> ImServer.ok(new JSONArray().put(
                new JSONObject(CONF_SETTINGS.getOrDefault(r.user().id, Collections.<String, Integer>emptyMap())))));

        // The calendar's Exchange account: status 1 binds the bindingData (from the device resId) to
        // the user signed in with that session, 2 unbinds it; the get answers the binding, no data
        // when there is none.
        s.route("/uniform/exchange/setExchangeBindingInfo", r -> {
            JSONObject body = r.json();
            ImState.User u = bodyUser(s, body);
            if (u == null) {
                return ImServer.fail(10101);
            }
            if (body.optInt("status") == 1) {
                CALENDAR_BINDINGS.put(u.id, new JSONObject().put("userId", u.id)
                        .put("bindingData", body.optString("bindingData")).put("resId", body.optString("resId")));
            } else {
                CALENDAR_BINDINGS.remove(u.id);
            }
            return ImServer.ok(new JSONArray());
        });
        s.route("/uniform/exchange/getExchangeBindingInfo", r -> {
            JSONObject body = r.json();
            ImState.User u = bodyUser(s, body);
            if (u == null) {
                return ImServer.fail(10101);
            }
            JSONObject binding = CALENDAR_BINDINGS.get(u.id);
            return binding == null ? new JSONObject().put("code", 0) : ImServer.ok(binding);
        });

        // Search over the organisation, the user's groups and discussions, conferences and messages (a
        // text, or a file by its name); scope (JSON int array) picks the kinds: 1 users, 2 groups, 22
        // discussions, 23 cloud file groups, 4 conferences, 5 departments, 3 messages, 31 messages of one chat.
        s.route(UCC + "/search/list", r -> {
            ImState.User me = r.user();
            String q = r.param("query", "").trim().toLowerCase(Locale.ROOT);
            JSONArray scope = new JSONArray(r.param("scope", "[1]"));
            List<Integer> kinds = new ArrayList<Integer>();
            for (int i = 0; i < scope.length(); i++) {
                kinds.add(scope.optInt(i));
            }
            JSONArray users = new JSONArray(), groups = new JSONArray(), chats = new JSONArray(), msgs = new JSONArray(), p2p = new JSONArray();
            JSONArray confs = new JSONArray(), clouds = new JSONArray(), orgs = new JSONArray();
            if (!q.isEmpty()) {
                if (kinds.contains(1)) {
                    for (ImState.User u : matchingUsers(s.state(), q)) {
                        users.put(ImRoutes.profile(s.state(), u));
                    }
                }
                for (ImState.Group g : s.state().groupsOf(me.id)) {
                    if (g.name.toLowerCase(Locale.ROOT).contains(q) || (g.pinyin != null && g.pinyin.contains(q))) {
                        if (g.type == 1 && kinds.contains(22)) {
                            chats.put(group(s.state(), g));
                        } else if (g.type == 3 && kinds.contains(23)) {
                            clouds.put(group(s.state(), g));
                        } else if (g.type == 2 && kinds.contains(2)) {
                            groups.put(group(s.state(), g));
                        }
                    }
                }
                if (kinds.contains(3)) { // a hit a conversation: its latest message and the match count
                    Map<Integer, JSONObject> hits = new java.util.LinkedHashMap<Integer, JSONObject>();
                    for (ImState.Msg m : s.state().messagesOf(me.id)) {
                        if (holds(m, q)) {
                            JSONObject before = hits.get(m.head.conversation);
                            hits.put(m.head.conversation, message(m).put("match_count",
                                    before == null ? 1 : before.getInt("match_count") + 1));
                        }
                    }
                    for (JSONObject hit : hits.values()) {
                        msgs.put(hit);
                    }
                }
                if (kinds.contains(4)) { // the user's conferences by title, each as its iCalendar text
                    ConfStore store = ConfStore.get();
                    for (ConfStore.Conf c : store.confsOf(me.id)) {
                        if (c.title.toLowerCase(Locale.ROOT).contains(q)) {
                            confs.put(new JSONObject().put("event_id", c.eventId).put("content",
                                    store.ical(Collections.singletonList(c)).replace("\r\n", "\n")));
                        }
                    }
                }
                if (kinds.contains(5)) {
                    synchronized (s.state()) {
                        for (ImState.Dept d : s.state().depts.values()) {
                            if (d.name.toLowerCase(Locale.ROOT).contains(q)) {
                                orgs.put(new JSONObject().put("org_id", d.id).put("org_name", d.name));
                            }
                        }
                    }
                }
                if (kinds.contains(31)) { // inside one chat: to_user_id, group_type for a group
                    int to = r.intParam("to_user_id", 0);
                    boolean group = r.param("group_type") != null;
                    for (ImState.Msg m : s.state().messagesOf(me.id)) {
                        if (ImApi.inConversation(m, me.id, to, group ? 1 : 0) && holds(m, q)) {
                            p2p.put(message(m));
                        }
                    }
                }
            }
            JSONObject kindsFound = new JSONObject().put("user", users).put("group", groups).put("group_chat", chats)
                    .put("msg", msgs).put("conf", confs).put("cloud_group", clouds)
                    .put("p2p_group_msg", p2p).put("org", orgs);
            JSONObject o = ImServer.ok(new JSONArray().put(kindsFound));
            o.put("total_count", users.length() + groups.length() + chats.length() + msgs.length() + p2p.length()
                    + confs.length() + clouds.length() + orgs.length());
            return o;
        });
        s.route(UCC + "/contact/search", r -> {
            r.user();
            JSONArray a = new JSONArray();
            for (ImState.User u : matchingUsers(s.state(), r.param("query", "").trim().toLowerCase(Locale.ROOT))) {
                a.put(ImRoutes.profile(s.state(), u));
            }
            return ImServer.ok(a);
        });

        // The phone book backup: upload replaces it, delete drops it, list pages it (count).
        s.route(UCC + "/phonecontact/upload", r -> {
            ImState.User u = r.user();
            PHONE_BOOKS.put(u.id, new JSONArray(r.param("data", "[]")));
            return ImServer.ok(new JSONArray());
        });
        s.route(UCC + "/phonecontact/delete", r -> {
            PHONE_BOOKS.remove(r.user().id);
            return ImServer.ok(new JSONArray());
        });
        s.route(UCC + "/phonecontact/list", r -> {
            JSONArray book = PHONE_BOOKS.get(r.user().id);
            JSONArray page = new JSONArray();
            int count = r.intParam("count", Integer.MAX_VALUE);
            for (int i = 0; book != null && i < book.length() && i < count; i++) {
                page.put(book.get(i));
            }
            return ImServer.ok(page);
        });

        // The card's editable fields (the user_tags of the profile, by tag_id): 2 mobile, 4 sex,
        // 5 office phone; others are refused.
        s.route(UCC + "/user/tagUpdate", r -> {
            ImState.User u = r.user();
            JSONArray tags = new JSONArray(r.param("data", "[]"));
            synchronized (s.state()) {
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject t = tags.getJSONObject(i);
                    String v = t.optString("tag_value", "");
                    switch (t.optInt("tag_id")) {
                        case 2:
                            u.mobile = v;
                            break;
                        case 4:
                            if (!"1".equals(v) && !"2".equals(v)) {
                                return ImServer.fail(10151);
                            }
                            u.sex = Integer.parseInt(v);
                            break;
                        case 5:
                            u.tel = v;
                            break;
                        default:
                            return ImServer.fail(10151);
                    }
                }
            }
            s.state().cardChanged(u);
            return ImServer.ok(new JSONArray());
        });

        // Ecosystem partners: the companies (departments without a parent) other than the user's own.
        // org_id 0 lists them; a partner's department answers its sub-departments (on page 1) and a
        // page of its staff (page, count).
        s.route(UCC + "/org/ecology", r -> {
            ImState.User u = r.user();
            ImState st = s.state();
            int orgId = r.intParam("org_id", 0);
            synchronized (st) {
                int own = company(st, u.dept);
                ImState.Dept d = st.depts.get(orgId);
                if (orgId > 0 && (d == null || company(st, orgId) == own)) {
                    return ImServer.fail(10404);
                }
                JSONArray children = new JSONArray(), staffs = new JSONArray();
                int page = r.intParam("page", 1), count = r.intParam("count", Integer.MAX_VALUE), n = 0;
                for (ImState.Dept x : st.depts.values()) {
                    boolean child = orgId > 0 ? x.parent == orgId && x.id != orgId : x.parent == 0 && x.id != own;
                    if (child && page <= 1) {
                        children.put(ImApi.deptJson(st, x));
                    }
                }
                for (ImState.User p : st.users.values()) {
                    if (orgId > 0 && p.dept == orgId && n++ / count == page - 1) {
                        staffs.put(ImRoutes.profile(st, p));
                    }
                }
                JSONObject current = orgId > 0 ? ImApi.deptJson(st, d) : new JSONObject().put("dept_id", 0)
                        .put("dept_name", "").put("parent_id", 0).put("total_num", children.length()).put("staff_num", 0);
                return ImServer.ok(current.put("child_depts", children).put("staffs", staffs));
            }
        });

        // The web apps' ticket (BeeJSApi "config"): one per user, app and server, from ticket().
        s.route("/extapi/ticket/getticket", r -> {
            JSONObject body = r.json();
            ImState.User u = bodyUser(s, body);
            if (u == null) {
                return ImServer.fail(10101);
            }
            int appId = body.optJSONObject("data") == null ? 0 : body.optJSONObject("data").optInt("appId");
            return ImServer.ok(new JSONObject().put("ticket", ticket(s, u.id, appId)));
        });
    }

    /** The user signed in with the JSON body's sessionId, when it is the body's userId; else null. */
    private static ImState.User bodyUser(ImServer s, JSONObject body) {
        ImState.User u = s.state().userBySession(body.optString("sessionId"));
        return u == null || u.id != body.optInt("userId") ? null : u;
    }

    /** Whether the message's text or file name holds the (lower-case) word. */
    private static boolean holds(ImState.Msg m, String q) {
        String text = searchText(m);
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }

    /** What search finds a message by: a text's text, a file's name; null for other messages. */
    private static String searchText(ImState.Msg m) {
        UcMessageBody b = m.body;
        if (b == null) {
            return null;
        }
        if (b.isSetText()) {
            return b.getText().text;
        }
        if (b.isSetDocSend() || b.isSetDocForward()) {
            return (b.isSetDocSend() ? b.getDocSend() : b.getDocForward()).doc_name;
        }
        if (b.isSetCloudFile()) {
            return b.getCloudFile().fileName;
        }
        return b.isSetMedia() ? b.getMedia().media_filename : null;
    }

    /** The feedback the user sent (the data JSON of each /common/logUpload), oldest first. */
    public static List<String> feedback(int userId) {
        List<String> sent = FEEDBACK.get(userId);
        return sent == null ? new ArrayList<String>() : new ArrayList<String>(sent);
    }

    /** The conference option the user saved last through /user/confsettingupdate, or null. */
    public static Integer confSetting(int userId, String key) {
        Map<String, Integer> saved = CONF_SETTINGS.get(userId);
        return saved == null ? null : saved.get(key);
    }

    /** The Exchange account (binding data JSON text) bound to the user's calendar, or null. */
    public static String calendarBinding(int userId) {
        JSONObject binding = CALENDAR_BINDINGS.get(userId);
        return binding == null ? null : binding.optString("bindingData");
    }

    /** The phone book the user uploaded last (JSON array text), or null. */
    public static String phoneBook(int userId) {
        JSONArray book = PHONE_BOOKS.get(userId);
        return book == null ? null : book.toString();
    }

    /** The ticket that /extapi/ticket/getticket hands the user for the app (a web app's server knows it too). */
    public static String ticket(ImServer s, int userId, int appId) {
        return Integer.toHexString((s.baseUrl() + "/" + userId + "/" + appId).hashCode()) + "t" + appId;
    }

    /** The company (the department without a parent) a department is in. */
    private static int company(ImState st, int deptId) {
        ImState.Dept d = st.depts.get(deptId);
        for (int i = 0; d != null && d.parent != 0 && i < st.depts.size(); i++) {
            d = st.depts.get(d.parent);
        }
        return d == null ? 0 : d.id;
    }

    /** Users whose name, pinyin, account or mobile contains q (q lower case), in name order. */
    private static List<ImState.User> matchingUsers(ImState st, String q) {
        List<ImState.User> found = new ArrayList<ImState.User>();
        if (q.isEmpty()) {
            return found;
        }
        synchronized (st) {
            for (ImState.User u : st.users.values()) {
                if (u.name.contains(q) || u.pinyin.contains(q) || u.account.toLowerCase(Locale.ROOT).contains(q)
                        || (u.mobile != null && u.mobile.contains(q))) {
                    found.add(u);
                }
            }
        }
        Collections.sort(found, (a, b) -> a.pinyin.compareTo(b.pinyin));
        return found;
    }

    private static JSONObject group(ImState st, ImState.Group g) throws Exception {
        return new JSONObject().put("group_id", g.id).put("group_name", g.name)
                .put("group_pinyin", g.pinyin == null ? g.name : g.pinyin).put("created", 1).put("site_id", st.siteId)
                .put("member_count", g.members.size()).put("group_type", g.type).put("group_status", g.ended ? 1 : 0)
                .put("group_logo", g.avatar);
    }

    /** A message as the search answers it (content: its text or file name). */
    private static JSONObject message(ImState.Msg m) throws Exception {
        return new JSONObject().put("id", m.head.id).put("seq", m.head.seq).put("from_user_id", m.head.fromJid.userID)
                .put("from_site_id", m.head.fromJid.siteID).put("to_user_id", m.head.to.userID)
                .put("to_site_id", m.head.to.siteID).put("app_id", m.head.appid).put("conversation", m.head.conversation)
                .put("protocol_id", m.head.protocolid).put("protocol_type", m.head.protocoltype).put("pri", m.head.pri)
                .put("content", searchText(m));
    }
}
