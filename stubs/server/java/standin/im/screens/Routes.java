/*
 * The IM stand-in's routes for the IM screens (installed by ImServer.start): account settings that
 * only these screens call (password change, forgotten password, message revocation). State in the ImState users and
 * messages.
 */
package standin.im.screens;

import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.RevocationContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import standin.im.ImServer;
import standin.im.ImState;

public class Routes {
    private static final String UCC = "/uccserver/uccapi";

    public static void install(ImServer s) {
        // Password change (initial password, expired password, settings): the old password must
        // match and the new one must differ; a first sign-in counts as done afterwards.
        s.route(UCC + "/user/resetPassword", r -> {
            ImState.User u = r.user();
            String oldPwd = r.param("old_password", "");
            String newPwd = r.param("new_password", "");
            if (!u.password.equals(oldPwd)) {
                return ImServer.fail(10110);
            }
            if (newPwd.isEmpty() || !newPwd.equals(r.param("confirm_password", ""))) {
                return ImServer.fail(3002);
            }
            if (newPwd.equals(oldPwd)) {
                return ImServer.fail(10126);
            }
            synchronized (s.state()) {
                u.password = newPwd;
                u.settings.remove("first_login");
            }
            return ImServer.ok();
        });
    
        // Forgotten password: the account's code goes to its phone (kept in the user's settings
        // as "captcha"); the code checked; the new password set with the code.
        s.route("/cas/casapi/auth/accountVerify", r -> {
            ImState.User u = s.state().userByAccount(r.param("user_account", ""));
            if (u == null) {
                return ImServer.fail(20103);
            }
            synchronized (s.state()) {
                u.settings.put("captcha", String.valueOf(100000 + (int) (System.nanoTime() % 900000 + 900000) % 900000));
            }
            return ImServer.ok(new org.json.JSONArray().put(new org.json.JSONObject()
                    .put("mobile", u.mobile).put("email", u.email)));
        });
        s.route("/cas/casapi/auth/codeVerify", r -> {
            ImState.User u = s.state().userByAccount(r.param("user_account", ""));
            if (u == null) {
                return ImServer.fail(20103);
            }
            return r.param("mobile_code", "").equals(u.settings.get("captcha")) ? ImServer.ok() : ImServer.fail(20114);
        });
        s.route("/cas/casapi/auth/forgetPassword", r -> {
            ImState.User u = s.state().userByAccount(r.param("user_account", ""));
            if (u == null) {
                return ImServer.fail(20103);
            }
            if (!r.param("mobile_code", "").equals(u.settings.get("captcha"))) {
                return ImServer.fail(20114);
            }
            String newPwd = r.param("new_password", "");
            if (newPwd.isEmpty() || !newPwd.equals(r.param("confirm_password", ""))) {
                return ImServer.fail(3002);
            }
            synchronized (s.state()) {
                u.password = newPwd;
                u.settings.remove("captcha");
            }
            return ImServer.ok();
        });

        // Message revocation: to_user_id (peer or group), type (0 single chat, 1 group), seq. Only
        // the sender, within 2 minutes (13500); the message leaves the store and a RevocationMsg
        // (its seq and id) goes to the peer or the group, whose clients drop it.
        // Group send (the broadcast assistant): a text goes to each user of to.toprivate_ids as a
        // single-chat text of the sender.
        s.route(UCC + "/message/bcassistant/send", r -> {
            ImState.User u = r.user();
            org.json.JSONArray ids = new org.json.JSONObject(r.param("to", "{}")).optJSONArray("toprivate_ids");
            String text = new org.json.JSONObject(r.param("message", "{}")).optString("content", "");
            if (ids == null || ids.length() == 0 || text.isEmpty()) {
                return ImServer.fail(10400);
            }
            for (int i = 0; i < ids.length(); i++) {
                Peer.sendText(u.id, ids.getInt(i), false, text);
            }
            return ImServer.ok();
        });

        s.route(UCC + "/message/revocation", r -> {
            ImState.User u = r.user();
            long seq = r.longParam("seq", 0);
            int to = r.intParam("to_user_id", 0);
            ImState.Msg found = null;
            synchronized (s.state()) {
                for (ImState.Msg m : s.state().messages) {
                    if (m.head.seq == seq && m.head.fromJid != null && m.head.fromJid.userID == u.id
                            && m.head.to != null && m.head.to.userID == to) {
                        found = m;
                    }
                }
                if (found == null) {
                    return ImServer.fail(10002);
                }
                if (System.currentTimeMillis() - found.head.timestamp > 120000) {
                    return ImServer.fail(13500);
                }
            }
            revoke(s, found);
            return ImServer.ok();
        });
        installDocuments(s);
        ChatRoutes.install(s);
    }

    /**
     * The files two users have sent each other in their single chat (document list and review):
     * to_user_id (the peer), page and count; content_id for one file's details. A group's documents
     * (its list): the document messages sent to group_id, page and count. A document's comments.
     * A deleted document (a DocumentDel message names it) leaves the lists.
     */
    private static void installDocuments(ImServer s) {
        s.route(UCC + "/p2p/file/list", r -> {
            int me = r.user().id;
            int peer = r.intParam("to_user_id", 0);
            int page = Math.max(1, r.intParam("page", 1));
            int count = Math.max(1, r.intParam("count", 12));
            java.util.List<org.json.JSONObject> all = new java.util.ArrayList<org.json.JSONObject>();
            synchronized (s.state()) {
                for (ImState.Msg m : s.state().messages) {
                    if (m.body != null && m.body.docSend != null && m.head.fromJid != null && m.head.to != null
                            && ((m.head.fromJid.userID == me && m.head.to.userID == peer)
                            || (m.head.fromJid.userID == peer && m.head.to.userID == me)) && !deleted(s, m.body.docSend.contentId)) {
                        all.add(0, document(m)); // newest first
                    }
                }
            }
            return ImServer.ok(page(all, page, count));
        });
        s.route(UCC + "/p2p/file/info", r -> {
            long id = r.longParam("content_id", 0);
            if (deleted(s, id)) {
                return ImServer.fail(10470); // what the client takes as a single chat's document deleted
            }
            ImState.Msg m = documentMessage(s, id);
            return m != null && m.body.docSend != null ? ImServer.ok(document(m)) : ImServer.fail(10404);
        });
        s.route(UCC + "/group/meeting", r -> {
            int group = r.intParam("group_id", 0);
            int page = Math.max(1, r.intParam("page", 1));
            int count = Math.max(1, r.intParam("count", 12));
            java.util.List<org.json.JSONObject> all = new java.util.ArrayList<org.json.JSONObject>();
            synchronized (s.state()) {
                for (ImState.Msg m : s.state().messages) {
                    if (m.body != null && m.body.summaryCreate != null && ImState.isGroupMessage(m.head) && m.head.to.userID == group
                            && !deleted(s, m.body.summaryCreate.contentId)) {
                        all.add(0, groupDocument(s, m)); // newest first
                    }
                }
            }
            return ImServer.ok(page(all, page, count));
        });
        // file_id, start_time, end_time (0: no bound), count: the document's comments (its comment
        // messages) made after start_time and before end_time, newest first
        s.route(UCC + "/comments/list", r -> {
            long file = r.longParam("file_id", 0);
            long start = r.longParam("start_time", 0);
            long end = r.longParam("end_time", 0);
            int count = Math.max(1, r.intParam("count", 20));
            org.json.JSONArray data = new org.json.JSONArray();
            synchronized (s.state()) {
                for (int i = s.state().messages.size() - 1; i >= 0 && data.length() < count; i--) {
                    ImState.Msg m = s.state().messages.get(i);
                    com.sellelor.uc.thrift.CommentCreateContent c = m.body == null ? null : m.body.commentCreate;
                    if (c != null && c.contentId == file && c.createTime > start && (end <= 0 || c.createTime < end)) {
                        data.put(new org.json.JSONObject().put("comments_id", c.commentId).put("file_id", c.contentId)
                                .put("from_commenter_id", c.operatorid).put("user_name", c.operatorName)
                                .put("content", c.commentDesc).put("create_time", c.createTime));
                    }
                }
            }
            return ImServer.ok(data);
        });
        installDocumentChanges(s);
    }

    /**
     * A group document by file_id (a comment message opens it so) for its members; a single chat's
     * document deleted by its sender (content_id), a group's by its uploader (file_id, group_id):
     * the peer or the members, and the deleter's devices, get its DocumentDel message. A document
     * not there or deleted: 10902 in a group, 10470 in a single chat (the codes the client takes so).
     */
    private static void installDocumentChanges(ImServer s) {
        s.route(UCC + "/group/fileInfo", r -> {
            ImState.Msg m = documentMessage(s, r.longParam("file_id", 0));
            if (m == null || m.body.summaryCreate == null || deleted(s, m.body.summaryCreate.contentId)) {
                return ImServer.fail(10902);
            }
            if (!s.state().involves(m, r.user().id)) {
                return ImServer.fail(10404);
            }
            return ImServer.ok(new org.json.JSONArray().put(groupDocument(s, m)));
        });
        s.route(UCC + "/group/fileDel", r -> {
            ImState.User u = r.user();
            ImState.Msg m = documentMessage(s, r.longParam("file_id", 0));
            if (m == null || m.body.summaryCreate == null || m.head.to.userID != r.intParam("group_id", 0)
                    || deleted(s, m.body.summaryCreate.contentId)) {
                return ImServer.fail(10902);
            }
            if (!s.state().involves(m, u.id)) {
                return ImServer.fail(10404);
            }
            if (m.body.summaryCreate.operatorid != u.id) {
                return ImServer.fail(10403);
            }
            Peer.sendDocumentDel(u.id, m.head.to.userID, true, m.body.summaryCreate.contentId, m.body.summaryCreate.summary_name);
            return ImServer.ok();
        });
        s.route(UCC + "/p2p/file/delete", r -> {
            ImState.User u = r.user();
            ImState.Msg m = documentMessage(s, r.longParam("content_id", 0));
            if (m == null || m.body.docSend == null || deleted(s, m.body.docSend.contentId)) {
                return ImServer.fail(10470);
            }
            if (m.head.fromJid.userID != u.id) {
                return ImServer.fail(10403);
            }
            Peer.sendDocumentDel(u.id, m.head.to.userID, false, m.body.docSend.contentId, m.body.docSend.doc_name);
            return ImServer.ok();
        });
    }

    /** The message that sent the document id (a single chat's or a group's), or null. */
    static ImState.Msg documentMessage(ImServer s, long id) {
        synchronized (s.state()) {
            for (ImState.Msg m : s.state().messages) {
                if (m.body != null && (m.body.docSend != null && m.body.docSend.contentId == id
                        || m.body.summaryCreate != null && ImState.isGroupMessage(m.head) && m.body.summaryCreate.contentId == id)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Whether the document id is deleted: a DocumentDel message names it. */
    static boolean deleted(ImServer s, long id) {
        synchronized (s.state()) {
            for (ImState.Msg m : s.state().messages) {
                if (m.body != null && m.body.docDel != null && m.body.docDel.contentId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A group's document (its document message) as parseDocumentItemResponse reads it; a format only
     * for a conference's minutes (naming the conference), which the documents list marks 纪要.
     */
    private static org.json.JSONObject groupDocument(ImServer s, ImState.Msg m) throws org.json.JSONException {
        com.sellelor.uc.thrift.SummaryCreateContent d = m.body.summaryCreate;
        ImState.User u = s.state().users.get(d.operatorid);
        String name = d.summary_name == null ? "" : d.summary_name;
        boolean minutes = d.confName != null && !d.confName.isEmpty();
        return new org.json.JSONObject().put("id", d.contentId).put("group_id", m.head.to.userID)
                .put("title", name).putOpt("format", minutes ? name.substring(name.lastIndexOf('.') + 1) : null)
                .put("file_url", d.down_url).put("size", d.size)
                .put("created", m.head.timestamp).put("modify", m.head.timestamp).put("user_id", d.operatorid)
                .put("user_name", u == null ? "" : u.name).put("cloud_type", 0).put("content_type", 0);
    }

    /** Page page (from 1) of count items of the list. */
    private static org.json.JSONArray page(java.util.List<org.json.JSONObject> all, int page, int count) {
        org.json.JSONArray data = new org.json.JSONArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            data.put(all.get(i));
        }
        return data;
    }

    private static org.json.JSONObject document(ImState.Msg m) throws org.json.JSONException {
        com.sellelor.uc.thrift.DocumentContent d = m.body.docSend;
        String name = d.doc_name == null ? "" : d.doc_name;
        // no format: a single chat's document is never minutes (which the list marks 纪要 by it)
        org.json.JSONObject info = new org.json.JSONObject().put("doc_name", name)
                .put("size", d.size).put("cloud_type", 0).put("content_type", 0)
                .put("down_url", d.down_url == null ? "" : d.down_url);
        return new org.json.JSONObject().put("content_id", d.contentId)
                .put("created", m.head.timestamp).put("modify", m.head.timestamp)
                .put("user_id", m.head.fromJid.userID).put("doc_info", info.toString());
    }

    /** Takes the message out of the store and sends its RevocationMsg to the peer or the group. */
    static void revoke(ImServer s, ImState.Msg found) {
        synchronized (s.state()) {
            s.state().messages.remove(found);
        }
        UcMessageHead h = new UcMessageHead(found.head);
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setProtocolid((short) GroupMessageId.RevocationMsg.getValue());
        h.setFromJid(new JID(found.head.fromJid));
        h.setTo(new JID(found.head.to));
        UcMessageBody b = new UcMessageBody();
        b.setRevocation(new RevocationContent(found.head.seq, found.head.id));
        s.send(h, b);
    }
}
