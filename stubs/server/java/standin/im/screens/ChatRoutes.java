/*
 * The IM stand-in's routes for the chat options screens (installed by standin.im.screens.Routes):
 * a project group's reminder, kept per user in the ImState user's settings; a session pinned or
 * unpinned: the user's devices are told by a sync message (SessionTopSet / SessionTopUnset), as
 * the session list waits for; a document (already on the file server) saved for a single chat and
 * sent there as a document message; one put in a project group's documents, sent there as a
 * group document message; a member's comment on such a document, sent there as a comment message.
 */
package standin.im.screens;

import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.SessionTopContent;
import com.sellelor.uc.thrift.SessionType;
import com.sellelor.uc.thrift.SyncMessageId;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import standin.im.ImServer;
import standin.im.ImState;

public class ChatRoutes {
    private static final String UCC = "/uccserver/uccapi";

    private ChatRoutes() {
    }

    public static void install(ImServer s) {
        // A member's reminder of a group: group_id, rule (weekdays), remindtime (seconds after
        // midnight), type (1 on, 0 off); a group the user is not in is refused.
        s.route(UCC + "/group/remind", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            if (g == null || !g.members.contains(u.id)) {
                return ImServer.fail(10404);
            }
            synchronized (s.state()) {
                if (r.intParam("type", 0) != 0) {
                    u.settings.put("remind." + g.id, r.param("rule", "0") + "," + r.param("remindtime", "0"));
                } else {
                    u.settings.remove("remind." + g.id);
                }
            }
            return ImServer.ok(new org.json.JSONArray());
        });
        // to_user_id (peer or group), type (0 single chat, else a group); the pin's index is its time
        s.route(UCC + "/message/sessiontop", r -> sessionTop(s, r, SyncMessageId.SessionTopSet));
        s.route(UCC + "/message/sessionuntop", r -> sessionTop(s, r, SyncMessageId.SessionTopUnset));
        // to_user_id (the peer), data: doc_name, down_url, size. The signed-in user sends the peer
        // the document in their single chat; an empty name or address is refused.
        s.route(UCC + "/p2p/file/save", r -> {
            ImState.User u = r.user();
            org.json.JSONObject d = new org.json.JSONObject(r.param("data", "{}"));
            int to = r.intParam("to_user_id", 0);
            if (s.state().users.get(to) == null || d.optString("doc_name").isEmpty() || d.optString("down_url").isEmpty()) {
                return ImServer.fail(10400);
            }
            long contentId = Peer.sendDocument(u.id, to, d.optString("doc_name"), d.optString("down_url"), d.optInt("size"));
            return ImServer.ok(new org.json.JSONArray().put(new org.json.JSONObject().put("content_id", contentId)));
        });
        // group_id, data: title, file_url, size (a document forwarded or shared to the group). The
        // signed-in member puts it in the group's documents; a group the user is not in, or an
        // empty name or address, is refused.
        s.route(UCC + "/group/meetingSave", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            org.json.JSONObject d = new org.json.JSONObject(r.param("data", "{}"));
            if (g == null || !g.members.contains(u.id)) {
                return ImServer.fail(10404);
            }
            if (d.optString("title").isEmpty() || d.optString("file_url").isEmpty()) {
                return ImServer.fail(10400);
            }
            return ImServer.ok(d.put("contentId", Peer.sendGroupDocument(u.id, g.id, d.optString("title"), d.optString("file_url"), d.optInt("size"))));
        });
        // group_id, data: file_id, content (URL-encoded). The signed-in member comments on the
        // group's document: the comment goes to the members as a comment message; a group the user
        // is not in, or an empty comment, is refused, and a document not in the group is gone (10902).
        s.route(UCC + "/comments/submit", r -> {
            ImState.User u = r.user();
            ImState.Group g = s.state().group(r.intParam("group_id", 0));
            org.json.JSONObject d = new org.json.JSONObject(r.param("data", "{}"));
            if (g == null || !g.members.contains(u.id)) {
                return ImServer.fail(10404);
            }
            if (d.optString("content").isEmpty()) {
                return ImServer.fail(10400);
            }
            com.sellelor.uc.thrift.CommentCreateContent c = Peer.sendComment(u.id, g.id, d.optLong("file_id"), d.optString("content"));
            if (c == null) {
                return ImServer.fail(10902);
            }
            return ImServer.ok(new org.json.JSONArray().put(new org.json.JSONObject().put("comments_id", c.commentId).put("create_time", c.createTime)));
        });
    }

    private static Object sessionTop(ImServer s, ImServer.Req r, SyncMessageId id) {
        ImState.User u = r.user();
        int to = r.intParam("to_user_id", 0);
        SessionType type = SessionType.SingleChat;
        if (r.intParam("type", 0) != 0) {
            ImState.Group g = s.state().group(to);
            if (g == null) {
                return ImServer.fail(10404);
            }
            type = g.type == 2 ? SessionType.GroupChat : g.type == 3 ? SessionType.CloudFileChat : SessionType.DiscussionChat;
        }
        UcMessageHead h = ImState.syncHead(u.id, u.id, s.state().siteId, id);
        UcMessageBody b = new UcMessageBody();
        b.setSessionTop(new SessionTopContent(new JID(to, s.state().siteId, 0), type.getValue(), System.currentTimeMillis()));
        s.deliver(u.id, h, b);
        return ImServer.ok(new org.json.JSONArray());
    }
}
