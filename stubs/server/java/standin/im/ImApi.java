/*
 * The IM server stand-in's data routes (see ImServer): message history and sessions, unread
 * counts, contacts and organisation, groups, user settings, presence.
 */
package standin.im;

import com.sellelor.uc.thrift.ContactsRelationNotifyContent;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupCreateContent;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.GroupNameUpdateContent;
import com.sellelor.uc.thrift.GroupTagInfoUpdateContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ImApi {
    private ImApi() {
    }

    static void install(ImServer s) {
        String ucc = "/uccserver/uccapi";

        // ------------------------------------------------------------ messages and sessions

        // Latest message of each session of the user changed after start_time, newest first, with
        // the peers' cards, the groups and the unread count of each conversation.
        s.route(ucc + "/message/sessions", r -> {
            ImState.User u = r.user();
            long start = r.longParam("start_time", 0), end = r.longParam("end_time", 0);
            int count = r.intParam("count", 30);
            Map<Long, ImState.Msg> last = new LinkedHashMap<Long, ImState.Msg>();
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                last.put(m.sessionKey, m);
            }
            List<ImState.Msg> list = new ArrayList<ImState.Msg>(last.values());
            list.removeIf(m -> m.head.timestamp <= start || (end > 0 && m.head.timestamp >= end));
            list.sort((a, b) -> Long.compare(b.head.timestamp, a.head.timestamp));
            if (list.size() > count) {
                list = list.subList(0, count);
            }
            JSONArray msgs = new JSONArray(), contacts = new JSONArray(), groups = new JSONArray(),
                    conv = new JSONArray();
            Set<Integer> peers = new LinkedHashSet<Integer>(), gids = new LinkedHashSet<Integer>();
            for (ImState.Msg m : list) {
                msgs.put(messageJson(m));
                conv.put(new JSONObject().put("conv_id", m.head.conversation)
                        .put("count", s.state().unread(u.id, m.head.conversation)));
                if (ImState.isGroupMessage(m.head)) {
                    gids.add(m.head.to.userID);
                } else {
                    peers.add(m.head.fromJid.userID == u.id ? m.head.to.userID : m.head.fromJid.userID);
                }
            }
            for (int id : peers) {
                ImState.User p = s.state().users.get(id);
                if (p != null) {
                    contacts.put(ImRoutes.profile(s.state(), p));
                }
            }
            JSONObject atCounts = new JSONObject();
            for (int id : gids) {
                ImState.Group g = s.state().group(id);
                if (g != null) {
                    groups.put(groupJson(s.state(), g, u.id));
                }
                int at = s.state().atMarks(u.id, id).size();
                if (at > 0) {
                    atCounts.put(String.valueOf(id), at);
                }
            }
            JSONObject d = new JSONObject().put("msg_list", msgs).put("contact_info", contacts)
                    .put("group_info", groups).put("conv_status", conv).put("groupat_counts", atCounts);
            JSONObject o = ImServer.ok(new JSONArray().put(d));
            long now = System.currentTimeMillis();
            o.put("msg", String.valueOf(now)).put("timestamp", now);
            return o;
        });
        // Messages sent to the user (not by the user) in (start_time, end_time), newest first.
        s.route(ucc + "/message/offline", r -> {
            ImState.User u = r.user();
            long start = r.longParam("start_time", 0), end = r.longParam("end_time", 0);
            int count = r.intParam("count", 500);
            List<ImState.Msg> list = new ArrayList<ImState.Msg>();
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                if (m.head.fromJid.userID != u.id && m.head.timestamp > start && (end <= 0 || m.head.timestamp < end)) {
                    list.add(m);
                }
            }
            return ImServer.ok(page(list, count));
        });
        // One conversation's history: type 0 single chat with to_user_id, 1 group to_user_id.
        s.route(ucc + "/message/contentbyid", r -> {
            ImState.User u = r.user();
            int to = r.intParam("to_user_id", 0), type = r.intParam("type", 0);
            long start = r.longParam("start_time", 0), end = r.longParam("end_time", 0);
            int count = r.intParam("count", 20);
            // a forward page (reverse) starts at start_time itself: the history's next page asks
            // from its last message's time + 1
            boolean reverse = "1".equals(r.param("reverse"));
            List<ImState.Msg> list = new ArrayList<ImState.Msg>();
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                if (inConversation(m, u.id, to, type) && (m.head.timestamp > start || reverse && m.head.timestamp == start)
                        && (end <= 0 || m.head.timestamp < end)) {
                    list.add(m);
                }
            }
            if (reverse) {
                // the oldest ones from start_time on
                list = list.subList(0, Math.min(count, list.size()));
                return ImServer.ok(page(list, count));
            }
            return ImServer.ok(page(list, count));
        });
        // Messages by seq (data: JSON array of seqs).
        s.route(ucc + "/message/contentbyseq", r -> {
            ImState.User u = r.user();
            Set<Long> seqs = seqs(r);
            List<ImState.Msg> list = new ArrayList<ImState.Msg>();
            JSONArray data = new JSONArray();
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                if (!seqs.contains(m.head.seq)) {
                    continue;
                }
                if (m.body != null && m.body.messageForward != null && m.body.messageForward.seqList != null) {
                    // a merged-forward record stands for the messages it carries, in their order, first
                    synchronized (s.state()) {
                        for (long seq : m.body.messageForward.seqList) {
                            for (ImState.Msg c : s.state().messages) {
                                if (c.head.seq == seq) {
                                    data.put(messageJson(c));
                                }
                            }
                        }
                    }
                } else {
                    list.add(m);
                }
            }
            JSONArray own = page(list, list.size());
            for (int i = 0; i < own.length(); i++) {
                data.put(own.get(i));
            }
            return ImServer.ok(data);
        });
        // Group members who have not read the given messages (seq -> [user ids]) and their counts.
        s.route(ucc + "/message/unreaduserlist", r -> {
            r.user();
            JSONObject d = new JSONObject();
            for (Object[] e : unreadUsers(s.state(), r)) {
                d.put(String.valueOf(e[0]), new JSONArray((List<?>) e[1]));
            }
            return ImServer.ok(d);
        });
        s.route(ucc + "/message/unreadusercount", r -> {
            r.user();
            JSONObject d = new JSONObject();
            for (Object[] e : unreadUsers(s.state(), r)) {
                d.put(String.valueOf(e[0]), ((List<?>) e[1]).size());
            }
            return ImServer.ok(d);
        });
        // The call invitation to the signed-in user (target_id, the user's own id, as the phone
        // connects) still open: neither answered, refused nor ended; no data when there is none.
        s.route(ucc + "/message/lastaudioinvite", r -> {
            ImState.User u = r.user();
            ImState.Msg invite = lastOpenInvite(s.state(), u.id);
            if (invite == null) {
                return ImServer.ok();
            }
            return ImServer.ok(new JSONObject().put("conf_id", Long.parseLong(invite.body.audioInvite.confId))
                    .put("from", invite.head.fromJid.userID).put("to", invite.head.to.userID)
                    .put("type", invite.head.protocoltype));
        });
        // The @ mentions of the user in a group (to_user_id) not yet cleared; atmsgdel clears the
        // seqs in data.
        s.route(ucc + "/message/atmsglist", r -> {
            ImState.User u = r.user();
            JSONArray a = new JSONArray();
            for (long[] at : s.state().atMarks(u.id, r.intParam("to_user_id", 0))) {
                a.put(new JSONObject().put("seq", at[1]).put("sender", at[2]));
            }
            return ImServer.ok(a);
        });
        s.route(ucc + "/message/atmsgdel", r -> {
            ImState.User u = r.user();
            s.state().clearAt(u.id, r.intParam("to_user_id", 0), seqs(r));
            return ImServer.ok(new JSONArray());
        });
        // The user has read a conversation (to_user_id; type 0 a single chat, 1 a group) up to its last message.
        s.route(ucc + "/message/statuschangebyid", r -> {
            ImState.User u = r.user();
            int to = r.intParam("to_user_id", 0), type = r.intParam("type", 0);
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                if (inConversation(m, u.id, to, type)) {
                    s.state().markRead(u.id, m.head.conversation, m.head.seq);
                }
            }
            return ImServer.ok(new JSONArray());
        });
        // pinning a session: standin.im.screens.ChatRoutes

        // ------------------------------------------------------------ contacts and organisation

        s.route(ucc + "/contact/inclist", r -> {
            ImState.User u = r.user();
            JSONArray a = new JSONArray();
            long since = r.longParam("last_contact_time", 0);
            for (int id : u.contacts) {
                ImState.User p = s.state().users.get(id);
                if (p != null && (since <= 0 || p.cardVersion > 0)) {
                    a.put(ImRoutes.profile(s.state(), p).put("add_time", 1).put("is_delete", 0));
                }
            }
            JSONObject o = ImServer.ok(a);
            o.put("timestamp", System.currentTimeMillis());
            return o;
        });
        // the users' cards; is_delete tells whether each is the asking user's contact (0) or not (1)
        s.route(ucc + "/user/profile", r -> {
            ImState.User u = r.user();
            JSONArray a = new JSONArray();
            JSONArray ids = array(r, "user_ids");
            for (int i = 0; i < ids.length(); i++) {
                ImState.User p = s.state().users.get(ids.getInt(i));
                if (p != null) {
                    a.put(ImRoutes.profile(s.state(), p).put("is_delete", u.contacts.contains(p.id) ? 0 : 1));
                }
            }
            return ImServer.ok(a);
        });
        s.route(ucc + "/contact/add", r -> {
            ImState.User u = r.user();
            int contact = r.intParam("contact_id", 0);
            u.contacts.add(contact);
            return contactsChanged(s, u, contact, 1);
        });
        s.route(ucc + "/contact/delete", r -> {
            ImState.User u = r.user();
            int contact = r.intParam("contact_id", 0);
            u.contacts.remove(contact);
            return contactsChanged(s, u, contact, 2);
        });
        s.route(ucc + "/contact/relaCheck", r -> {
            ImState.User u = r.user();
            int id = r.intParam("contact_id", r.intParam("user_id", 0));
            return ImServer.ok(new JSONArray().put(new JSONObject().put("is_contact", u.contacts.contains(id) ? 1 : 0)));
        });
        // The card fields of the contacts (contact_ids) for the device's contact sync.
        s.route(ucc + "/contact/tags", r -> {
            r.user();
            JSONArray a = new JSONArray(), ids = array(r, "contact_ids");
            for (int i = 0; i < ids.length(); i++) {
                ImState.User p = s.state().users.get(ids.getInt(i));
                JSONArray tags = p == null ? new JSONArray() : ImRoutes.cardTags(p);
                for (int j = 0; j < tags.length(); j++) {
                    a.put(tags.getJSONObject(j).put("user_id", p.id));
                }
            }
            return ImServer.ok(a).put("timestamp", System.currentTimeMillis());
        });
        // The organisation's tags; the users a tag filter (data) names; a filter's tags with its values.
        s.route(ucc + "/tag/all", r -> {
            r.user();
            return ImServer.ok(s.state().tags());
        });
        s.route(ucc + "/tag/members", r -> {
            r.user();
            JSONArray a = new JSONArray();
            for (ImState.User p : s.state().usersByTags(array(r, "data"))) {
                a.put(ImRoutes.profile(s.state(), p));
            }
            return ImServer.ok(a);
        });
        s.route(ucc + "/tag/batchvalue", r -> {
            r.user();
            JSONArray filter = array(r, "data"), tags = s.state().tags(), a = new JSONArray();
            for (int i = 0; i < filter.length(); i++) {
                List<Integer> chosen = ImServer.ints(filter.getJSONObject(i).optJSONArray("tag_value"));
                for (int j = 0; j < tags.length(); j++) {
                    JSONObject tag = tags.getJSONObject(j);
                    if (tag.getInt("id") != filter.getJSONObject(i).optInt("tag_id")) {
                        continue;
                    }
                    JSONArray values = new JSONArray();
                    for (int k = 0; k < tag.getJSONArray("values").length(); k++) {
                        if (chosen.contains(tag.getJSONArray("values").getJSONObject(k).getInt("id"))) {
                            values.put(tag.getJSONArray("values").getJSONObject(k));
                        }
                    }
                    a.put(tag.put("values", values));
                }
            }
            return ImServer.ok(a);
        });
        s.route(ucc + "/user/colleague", r -> {
            r.user();
            ImState.User t = s.state().users.get(r.intParam("target_user_id", 0));
            JSONArray a = new JSONArray();
            for (ImState.User p : s.state().users.values()) {
                if (t != null && p.dept == t.dept && p.id != t.id) {
                    a.put(ImRoutes.profile(s.state(), p));
                }
            }
            return ImServer.ok(a);
        });
        s.route(ucc + "/org/list", r -> {
            r.user();
            int id = r.intParam("org_id", 0);
            ImState.Dept d = s.state().depts.get(id);
            if (d == null) {
                for (ImState.Dept x : s.state().depts.values()) {
                    if (x.parent == 0) {
                        d = x;
                        break;
                    }
                }
            }
            JSONObject o = deptJson(s.state(), d);
            JSONArray children = new JSONArray(), staffs = new JSONArray();
            for (ImState.Dept x : s.state().depts.values()) {
                if (x.parent == d.id) {
                    children.put(deptJson(s.state(), x));
                }
            }
            for (ImState.User p : s.state().users.values()) {
                if (p.dept == d.id) {
                    staffs.put(ImRoutes.profile(s.state(), p));
                }
            }
            return ImServer.ok(o.put("child_depts", children).put("staffs", staffs));
        });
        s.route(ucc + "/org/allMembers", r -> {
            r.user();
            JSONArray ids = new JSONArray();
            for (int id : deptMembers(s.state(), r.intParam("org_id", 0))) {
                ids.put(id);
            }
            return ImServer.ok(new JSONArray().put(new JSONObject().put("member_ids", ids)));
        });
        s.route(ucc + "/org/statusSubscribe", r -> ImServer.ok(new JSONArray()));
        s.route(ucc + "/org/statusUnsubscribe", r -> ImServer.ok(new JSONArray()));

        // ------------------------------------------------------------ groups

        s.route(ucc + "/group/list", r -> groupList(s.state(), r.user()));
        s.route(ucc + "/group/all", r -> groupList(s.state(), r.user()));
        s.route(ucc + "/group/info", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g == null) {
                return ImServer.fail(10404);
            }
            return ImServer.ok(new JSONArray().put(groupJson(s.state(), g, u.id)));
        });
        // Each change is told to the group's members (and the removed ones) by a notice in its chat.
        s.route(ucc + "/group/create", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            List<Integer> members = new ArrayList<Integer>();
            JSONArray ma = data.optJSONArray("member");
            for (int i = 0; ma != null && i < ma.length(); i++) {
                members.add(ma.getJSONObject(i).getInt("user_id"));
            }
            int display = r.intParam("is_display", 1);
            ImState.Group g = s.state().createGroup(u.id, r.param("group_name", ""), display == 2 ? 2 : display == 3 ? 3 : 1,
                    members);
            List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
            synchronized (s.state()) {
                s.state().setGroupTags(g, r.param("tag_data"));
                for (int id : g.members) {
                    list.add(ImState.memberInfo(g, id));
                }
            }
            UcMessageBody b = new UcMessageBody();
            b.setGroupCreate(new GroupCreateContent().setOperatorid(u.id).setGroupid(g.id).setGroup_name(g.name)
                    .setName_pinyin(g.pinyin).setMemberList(list).setAvatar(g.avatar).setGroup_chat_logo(g.avatar));
            s.state().notifyGroup(g, u.id, GroupMessageId.DiscussionCreate, b, Collections.<Integer>emptyList());
            return ImServer.ok(new JSONArray().put(groupJson(s.state(), g, u.id)));
        });
        s.route(ucc + "/group/addMember", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            ImState.Group g = s.state().group(data.optInt("group_id"));
            if (g == null) {
                return ImServer.fail(10404);
            }
            membersAdded(s.state(), g, u.id, userIds(data.optJSONArray("member")));
            return ImServer.ok(new JSONArray().put(groupJson(s.state(), g, u.id)));
        });
        // The owner sets the group's tag filter (data; "[]": none) and adds members (member_info).
        s.route(ucc + "/group/tagupdate", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g == null || g.owner != u.id) {
                return ImServer.fail(10404);
            }
            membersAdded(s.state(), g, u.id, userIds(array(r, "member_info")));
            List<List<Integer>> changes = s.state().setGroupTags(g, r.param("data", "[]"));
            joined(s.state(), g, u.id, changes.get(0));
            memberKicked(s.state(), g, u.id, changes.get(1));
            // the members' devices keep the group's tags
            for (int id : g.members) {
                UcMessageBody b = new UcMessageBody();
                b.setGroupTagInfo(new GroupTagInfoUpdateContent(g.id, g.tagInfo == null ? "[]" : g.tagInfo));
                s.deliver(id, ImState.syncHead(u.id, id, s.state().siteId, SyncMessageId.GroupTagInfoUpdateNotify), b);
            }
            return ImServer.ok(new JSONArray().put(groupJson(s.state(), g, u.id)));
        });
        s.route(ucc + "/group/kick", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g == null) {
                return ImServer.fail(10404);
            }
            memberKicked(s.state(), g, u.id, ImServer.ints(new JSONObject(r.param("data", "{}")).optJSONArray("member_ids")));
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/group/quit", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g != null) {
                synchronized (s.state()) {
                    g.members.remove(u.id);
                    g.tagMembers.remove(u.id);
                }
                UcMessageBody b = new UcMessageBody();
                b.setGroupDel(new GroupMemberDelContent(u.id, u.id, u.id).setGroupid(g.id).setGroup_name(g.name)
                        .setName_pinyin(g.pinyin).setAvatar(g.avatar).setGroup_chat_logo(g.avatar));
                s.state().notifyGroup(g, u.id, GroupMessageId.DisMemberDel, b, Collections.<Integer>emptyList());
            }
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/group/end", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g != null && !g.ended) {
                g.ended = true;
                UcMessageBody b = new UcMessageBody();
                b.setGroupClose(new DiscussionClose(u.id));
                s.state().notifyGroup(g, u.id, GroupMessageId.DiscussionClose, b, Collections.<Integer>emptyList());
            }
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/group/nameUpdate", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            ImState.Group g = s.state().group(data.optInt("group_id"));
            if (g == null) {
                return ImServer.fail(10404);
            }
            List<Integer> ids;
            synchronized (s.state()) {
                g.name = data.optString("group_name", g.name);
                g.pinyin = g.name;
                ids = new ArrayList<Integer>(g.members);
            }
            UcMessageBody b = new UcMessageBody();
            b.setGroupName(new GroupNameUpdateContent().setOperatorid(u.id).setGroupid(g.id).setGroup_name(g.name)
                    .setName_pinyin(g.pinyin).setAvatar(g.avatar).setGroup_chat_logo(g.avatar).setMemberList(ids));
            s.state().notifyGroup(g, u.id, GroupMessageId.DisNameUpdate, b, Collections.<Integer>emptyList());
            return ImServer.ok(new JSONArray().put(groupJson(s.state(), g, u.id)));
        });
        s.route(ucc + "/group/setTop", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g != null) {
                toggle(g.top, u.id, r.intParam("state", r.intParam("is_top", 1)) != 0);
            }
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/group/nodisturb", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g != null) {
                toggle(g.notDisturb, u.id, r.intParam("type", r.intParam("state", r.intParam("is_disturb", 1))) != 0);
            }
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/group/setScope", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g == null) {
                return ImServer.fail(10404);
            }
            synchronized (s.state()) {
                g.scope.put(u.id, r.intParam("display_scope", 1) == 1 ? 1 : 0);
            }
            return ImServer.ok(new JSONArray());
        });

        // ------------------------------------------------------------ the user's settings

        s.route(ucc + "/user/setting", r -> {
            ImState.User u = r.user();
            JSONObject general = new JSONObject().put("login_notify", 1).put("auto_response", 0)
                    .put("auto_response_message", "").put("dnpush_pconline", 0);
            JSONObject d = new JSONObject().put("general", general)
                    .put("conf", new JSONObject().put("alert_interval_time", 15))
                    .put("answer_policy", new JSONObject().put("is_open", 0).put("access_type", 0));
            for (Map.Entry<String, String> e : u.settings.entrySet()) {
                JSONObject section = d.getJSONObject("answer_policy").has(e.getKey()) ? d.getJSONObject("answer_policy")
                        : d.getJSONObject("conf").has(e.getKey()) ? d.getJSONObject("conf") : general;
                section.put(e.getKey(), e.getValue());
            }
            return ImServer.ok(new JSONArray().put(d));
        });
        s.route(ucc + "/user/settingUpdate", r -> {
            ImState.User u = r.user();
            String name = r.param("name"), value = r.param("value");
            if (name != null) {
                u.settings.put(name, value == null ? "" : value);
            }
            JSONObject data = new JSONObject(r.param("data", "{}"));
            for (java.util.Iterator<String> i = data.keys(); i.hasNext(); ) {
                JSONObject section = data.optJSONObject(i.next());
                for (java.util.Iterator<String> k = section == null ? java.util.Collections.<String>emptyIterator()
                        : section.keys(); k.hasNext(); ) {
                    String key = k.next();
                    u.settings.put(key, String.valueOf(section.get(key)));
                }
            }
            return ImServer.ok(new JSONArray());
        });
        // the conference options the user saved (/user/confsetting): standin.im.contacts.Routes
        s.route(ucc + "/user/miscdata", r -> {
            r.user();
            return ImServer.ok(new JSONObject().put("device_online_status",
                    new JSONObject().put("pc_status", 0).put("mac_status", 0)));
        });
        s.route(ucc + "/user/update", r -> {
            ImState.User u = r.user();
            JSONObject data = new JSONObject(r.param("data", "{}"));
            if (data.has("personal_sign")) {
                u.sign = data.getString("personal_sign");
            }
            if (data.has("avatar")) {
                u.avatar = data.getString("avatar");
            }
            if (r.param("personal_sign") != null) {
                u.sign = r.param("personal_sign");
            }
            if (r.param("avatar") != null) {
                u.avatar = r.param("avatar");
            }
            if (r.param("mobile") != null) {
                u.mobile = r.param("mobile");
            }
            s.state().cardChanged(u);
            return ImServer.ok(new JSONArray());
        });
        // The user's own expressions: saved, listed (changed after timestamp; deleted ones with
        // status 0) and deleted (data: JSON array of their indexes).
        s.route(ucc + "/expression/save", r -> {
            ImState.User u = r.user();
            if (r.param("url", "").isEmpty()) {
                return ImServer.fail(10400);
            }
            synchronized (s.state()) {
                ImState.Expression e = new ImState.Expression();
                e.index = u.expressions.size() + 1;
                e.name = r.param("name", "");
                e.describe = r.param("desc", "");
                e.url = r.param("url");
                e.thumbnail = r.param("thumbnail", "");
                e.type = r.intParam("type", 0);
                e.created = e.modified = System.currentTimeMillis();
                u.expressions.add(e);
            }
            return ImServer.ok(new JSONArray());
        });
        s.route(ucc + "/expression/list", r -> {
            ImState.User u = r.user();
            long since = r.longParam("timestamp", 0);
            JSONArray a = new JSONArray();
            synchronized (s.state()) {
                for (ImState.Expression e : u.expressions) {
                    if (e.modified > since && (e.status == 1 || since > 0)) {
                        a.put(new JSONObject().put("user_id", u.id).put("index", e.index).put("name", e.name)
                                .put("describe", e.describe).put("url", e.url).put("thumbnail", e.thumbnail)
                                .put("type", e.type).put("status", e.status).put("created", e.created)
                                .put("modified", e.modified));
                    }
                }
            }
            return ImServer.ok(a).put("timestamp", System.currentTimeMillis());
        });
        s.route(ucc + "/expression/delete", r -> {
            ImState.User u = r.user();
            List<Integer> indexes = ImServer.ints(array(r, "data"));
            synchronized (s.state()) {
                for (ImState.Expression e : u.expressions) {
                    if (indexes.contains(e.index) && e.status == 1) {
                        e.status = 0;
                        e.modified = System.currentTimeMillis();
                    }
                }
            }
            return ImServer.ok(new JSONArray());
        });

        // ------------------------------------------------------------ files (stand-in host
        // standin.nativehost.FileTransportHost and the client's own HTTP downloads)

        s.route("/ucfserver/up", r -> {
            ImState.StoredFile f = s.state().putFile(r.intParam("u", 0), r.param("name", "file"), r.body);
            return ImServer.ok(new JSONObject().put("fid", f.fid)
                    .put("url", s.baseUrl() + "/ucfserver/hddown?fid=" + f.fid));
        });
        s.route("/ucfserver/hddown", r -> {
            ImState.StoredFile f = s.state().file(r.param("fid"));
            ImServer.Reply reply = new ImServer.Reply();
            if (f == null) {
                return reply.header("X-Tang-Result", "1").header("X-Tang-Error-Code", "22");
            }
            reply.contentType = "application/octet-stream";
            reply.body = f.data;
            return reply.header("X-Tang-Result", "0");
        });
        s.route("/ucfserver/hddel", r -> {
            String fid = r.param("fid");
            synchronized (s.state()) {
                s.state().files.remove(fid == null ? "" : fid);
            }
            return new ImServer.Reply().header("X-Tang-Result", "0");
        });

        // ------------------------------------------------------------ presence

        s.route("/presenceserver/presenceapi/presence/status", r -> {
            r.user();
            JSONArray a = new JSONArray();
            JSONArray ids = array(r, "getusers");
            // a subscription answers the subscribed users' current status too
            JSONArray subscribed = array(r, "subusers");
            for (int i = 0; i < subscribed.length(); i++) {
                ids.put(subscribed.get(i));
            }
            for (int i = 0; i < ids.length(); i++) {
                ImState.User p = s.state().users.get(ids.getInt(i));
                if (p != null) {
                    int status = s.state().channel(p.id).connected() ? p.status == 6 ? 1 : p.status : 6;
                    a.put(new JSONObject().put("user_id", p.id).put("status", status));
                }
            }
            return ImServer.ok(a);
        });
        s.route("/presenceserver/presenceapi/presence/set", r -> {
            ImState.User u = r.user();
            u.status = r.intParam("status", u.status);
            return ImServer.ok(new JSONArray());
        });
    }

    // ---------------------------------------------------------------- helpers

    private static final ThreadLocal<TSerializer> SER = ThreadLocal.withInitial(() -> {
        try {
            return new TSerializer(new TBinaryProtocol.Factory(false, true));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    });

    /** A stored message as the message lists carry it (content: Base64 of the thrift body). */
    static JSONObject messageJson(ImState.Msg m) throws Exception {
        UcMessageHead h = m.head;
        JSONObject o = new JSONObject();
        o.put("id", h.id).put("seq", h.seq).put("timestamp", h.timestamp);
        o.put("from_user_id", h.fromJid.userID).put("from_site_id", h.fromJid.siteID).put("from_res_id", h.fromJid.resID);
        o.put("to_user_id", h.to.userID).put("to_site_id", h.to.siteID).put("to_res_id", h.to.resID);
        o.put("app_id", h.appid).put("conversation", h.conversation).put("protocol_id", h.protocolid);
        o.put("protocol_type", h.protocoltype).put("pri", h.pri).put("controlPri", h.controlPri);
        o.put("channelPri", h.channelPri);
        if (h.groupAtUsers != null && !h.groupAtUsers.isEmpty()) {
            JSONArray at = new JSONArray();
            for (JID j : h.groupAtUsers) {
                at.put(new JSONObject().put("userID", j.userID).put("siteID", j.siteID).put("resID", j.resID));
            }
            o.put("groupat_users", at.toString());
        }
        o.put("content", Base64.getEncoder().encodeToString(SER.get().serialize(m.body)));
        return o;
    }

    /** The user's own devices are told of a contact added (operation 1) or removed (2). */
    private static Object contactsChanged(ImServer s, ImState.User u, int contactId, int operation) throws Exception {
        UcMessageBody b = new UcMessageBody();
        b.setContactsRelation(new ContactsRelationNotifyContent(contactId, operation));
        s.deliver(u.id, ImState.syncHead(u.id, u.id, s.state().siteId, SyncMessageId.ContactsRelationNotify), b);
        return ImServer.ok(new JSONArray());
    }

    /** A JSON array parameter; some arrive URL-encoded once more (e.g. user_ids=%5B1002%5D). */
    static JSONArray array(ImServer.Req r, String name) throws Exception {
        String v = r.param(name, "[]").trim();
        for (int i = 0; i < 3 && v.startsWith("%"); i++) {
            v = java.net.URLDecoder.decode(v, "UTF-8");
        }
        return new JSONArray(v);
    }

    /** The seqs of the request's data (a JSON array). */
    private static Set<Long> seqs(ImServer.Req r) throws Exception {
        Set<Long> seqs = new LinkedHashSet<Long>();
        JSONArray a = array(r, "data");
        for (int i = 0; i < a.length(); i++) {
            seqs.add(a.getLong(i));
        }
        return seqs;
    }

    /** Newest first, at most count. */
    private static JSONArray page(List<ImState.Msg> list, int count) throws Exception {
        List<ImState.Msg> l = new ArrayList<ImState.Msg>(list);
        Collections.reverse(l);
        JSONArray a = new JSONArray();
        for (int i = 0; i < l.size() && i < count; i++) {
            a.put(messageJson(l.get(i)));
        }
        return a;
    }

    /** The latest call invitation to the user (or a group of the user's) that no later message answered, refused or ended. */
    private static ImState.Msg lastOpenInvite(ImState st, int userId) {
        List<ImState.Msg> all = st.messagesOf(userId);
        ImState.Msg invite = null;
        for (ImState.Msg m : all) {
            if (m.head.appid != com.sellelor.uc.thrift.AppId.AppAudio.getValue() || m.body == null) {
                continue;
            }
            UcMessageBody b = m.body;
            if (b.audioInvite != null && m.head.fromJid.userID != userId && String.valueOf(b.audioInvite.confId).matches("\\d+")) {
                invite = m;
            } else if (invite != null && (b.audioReceive != null && b.audioReceive.userId == userId
                    && invite.body.audioInvite.confId.equals(b.audioReceive.confId)
                    || b.audioReject != null && b.audioReject.userId == userId
                    && invite.body.audioInvite.confId.equals(b.audioReject.confId)
                    || b.audioStop != null && invite.body.audioInvite.confId.equals(b.audioStop.confId)
                    || b.callCancel != null && (b.callCancel.confId == null || invite.body.audioInvite.confId.equals(b.callCancel.confId)))) {
                invite = null;
            }
        }
        return invite;
    }

    /** Whether the message is in me's chat with to (type 1: the group to). */
    public static boolean inConversation(ImState.Msg m, int me, int to, int type) {
        UcMessageHead h = m.head;
        if (type == 1) {
            return ImState.isGroupMessage(h) && h.to.userID == to;
        }
        if (ImState.isGroupMessage(h)) {
            return false;
        }
        return (h.fromJid.userID == me && h.to.userID == to) || (h.fromJid.userID == to && h.to.userID == me);
    }

    private static List<Object[]> unreadUsers(ImState st, ImServer.Req r) throws Exception {
        List<Object[]> out = new ArrayList<Object[]>();
        JSONArray seqs = array(r, "data");
        for (int i = 0; i < seqs.length(); i++) {
            long seq = seqs.optLong(i);
            List<Integer> unread = new ArrayList<Integer>();
            for (ImState.Msg m : new ArrayList<ImState.Msg>(st.messages)) {
                if (m.head.seq == seq) {
                    ImState.Group g = ImState.isGroupMessage(m.head) ? st.group(m.head.to.userID) : null;
                    List<Integer> readers = g != null ? new ArrayList<Integer>(g.members)
                            : Collections.singletonList(m.head.to.userID);
                    for (int id : readers) {
                        if (id != m.head.fromJid.userID && st.unreadSince(id, m.head.conversation, seq)) {
                            unread.add(id);
                        }
                    }
                }
            }
            out.add(new Object[]{seq, unread});
        }
        return out;
    }

    /** The users join the group as members of their own (tag members stay, as members now), told by a notice. */
    private static void membersAdded(ImState st, ImState.Group g, int operator, List<Integer> users) {
        List<Integer> added = new ArrayList<Integer>();
        synchronized (st) {
            for (int id : users) {
                if (g.members.add(id) | g.tagMembers.remove(id)) {
                    added.add(id);
                }
            }
        }
        joined(st, g, operator, added);
    }

    /** The notice that the members joined the group. */
    private static void joined(ImState st, ImState.Group g, int operator, List<Integer> members) {
        List<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
        synchronized (st) {
            for (int id : members) {
                list.add(ImState.memberInfo(g, id));
            }
        }
        if (!list.isEmpty()) {
            UcMessageBody b = new UcMessageBody();
            b.setGroupAdd(new GroupMemberAddContent().setOperatorid(operator).setGroupid(g.id).setGroup_name(g.name)
                    .setName_pinyin(g.pinyin).setMemberList(list).setAvatar(g.avatar).setGroup_chat_logo(g.avatar));
            st.notifyGroup(g, operator, GroupMessageId.DisMemberAdd, b, Collections.<Integer>emptyList());
        }
    }

    /** The members leave the group, told by a notice (they are told too). */
    private static void memberKicked(ImState st, ImState.Group g, int operator, List<Integer> users) {
        List<Integer> kicked = new ArrayList<Integer>();
        synchronized (st) {
            for (int id : users) {
                if (g.members.remove(id)) {
                    g.tagMembers.remove(id);
                    kicked.add(id);
                }
            }
        }
        if (!kicked.isEmpty()) {
            UcMessageBody b = new UcMessageBody();
            b.setGroupKick(new GroupMemberKickContent().setOperatorid(operator).setGroupid(g.id).setGroup_name(g.name)
                    .setName_pinyin(g.pinyin).setMemberList(kicked).setAvatar(g.avatar).setGroup_chat_logo(g.avatar));
            st.notifyGroup(g, operator, GroupMessageId.DisMemberKick, b, kicked);
        }
    }

    /** The user_id of each member object. */
    private static List<Integer> userIds(JSONArray members) {
        List<Integer> l = new ArrayList<Integer>();
        for (int i = 0; members != null && i < members.length(); i++) {
            l.add(members.optJSONObject(i) == null ? members.optInt(i) : members.optJSONObject(i).optInt("user_id"));
        }
        return l;
    }

    private static void toggle(Set<Integer> set, int id, boolean on) {
        synchronized (set) {
            if (on) {
                set.add(id);
            } else {
                set.remove(id);
            }
        }
    }

    private static JSONObject groupList(ImState st, ImState.User u) throws Exception {
        JSONArray a = new JSONArray();
        for (ImState.Group g : st.groupsOf(u.id)) {
            a.put(groupJson(st, g, u.id));
        }
        JSONObject o = ImServer.ok(a);
        o.put("timestamp", System.currentTimeMillis());
        return o;
    }

    static JSONObject groupJson(ImState st, ImState.Group g, int me) throws Exception {
        JSONObject o = new JSONObject();
        o.put("group_id", g.id).put("group_name", g.name).put("group_pinyin", g.pinyin == null ? g.name : g.pinyin);
        o.put("created", 1).put("site_id", st.siteId).put("admin_id", g.owner).put("name_flag", 1);
        standin.im.conf.ConfStore.CallConf call = standin.im.conf.ConfStore.get().callOfGroup(g.id);
        o.put("group_status", (g.ended ? 1 : 0) | (call != null ? 2 : 0)).put("is_display", g.type).put("member_count", g.members.size());
        if (call != null) {
            o.put("status_info", new JSONObject().put("tempConferenceId", call.tempConferenceId)
                    .put("reserveCode", call.reserveCode).toString());
        }
        o.put("group_logo", g.avatar).put("is_top", g.top.contains(me) ? 1 : 0);
        // a multi-chat's own avatar (none: drawn from its members), the owner's switches
        o.put("group_chat_logo", g.avatar).put("onlyAdminInvite", g.onlyAdminInvite).put("watermark", g.watermark);
        JSONArray ms = new JSONArray();
        synchronized (st) {
            for (int id : g.members) {
                ms.put(new JSONObject().put("user_id", id).put("join_time", 1).put("join_state", 0)
                        .put("is_disturb", g.notDisturb.contains(id) ? 1 : 0).put("is_top", g.top.contains(id) ? 1 : 0)
                        .put("remind", 0).put("rule", 0).put("remindtime", 0).put("member_status", g.tagMembers.contains(id) ? 2 : 0)
                        .put("display_scope", g.scope.containsKey(id) ? g.scope.get(id) : g.type == 2 ? 0 : 1));
            }
        }
        o.put("member_list", ms);
        if (g.tagInfo != null) {
            o.put("tag_info", new JSONArray(g.tagInfo));
        }
        return o;
    }

    public static JSONObject deptJson(ImState st, ImState.Dept d) throws Exception {
        List<Integer> all = deptMembers(st, d.id);
        int staff = 0;
        for (ImState.User p : st.users.values()) {
            if (p.dept == d.id) {
                staff++;
            }
        }
        return new JSONObject().put("dept_id", d.id).put("dept_name", d.name).put("parent_id", d.parent)
                .put("total_num", all.size()).put("staff_num", staff).put("online_num", 0);
    }

    /** Users of a department and of its sub-departments. */
    private static List<Integer> deptMembers(ImState st, int deptId) {
        Set<Integer> depts = new LinkedHashSet<Integer>();
        depts.add(deptId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (ImState.Dept d : st.depts.values()) {
                if (depts.contains(d.parent) && depts.add(d.id)) {
                    grown = true;
                }
            }
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (ImState.User p : st.users.values()) {
            if (depts.contains(p.dept)) {
                ids.add(p.id);
            }
        }
        return ids;
    }
}
