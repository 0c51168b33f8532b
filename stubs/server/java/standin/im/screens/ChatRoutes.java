/*
 * The IM stand-in's routes for the chat options screens (installed by standin.im.screens.Routes):
 * a project group's reminder, kept per user in the ImState user's settings; a session pinned or
 * unpinned (these replace ImApi's plain answers): the user's devices are told by a sync message
 * (SessionTopSet / SessionTopUnset), as the session list waits for; messages by seq, where the
 * seq of a merged-forward record stands for the messages it carries (replaces ImApi's route); a
 * document (already on the file server) saved for a single chat and sent there as a document message.
 */
package standin.im.screens;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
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
            UcMessageHead h = new UcMessageHead();
            h.setId((int) (System.nanoTime() & 0x7fffffff));
            h.setVersion((short) 256);
            h.setAppid((short) AppId.AppChat.getValue());
            h.setProtocoltype((byte) com.sellelor.uc.thrift.ChatMessageType.NormalChat.getValue());
            h.setProtocolid((short) com.sellelor.uc.thrift.ChatMessageId.DocumentSend.getValue());
            h.setPri((byte) 1);
            h.setControlPri((byte) 15);
            h.setChannelPri((short) 1);
            h.setFromJid(new JID(u.id, s.state().siteId, 0));
            h.setTo(new JID(to, s.state().siteId, 0));
            com.sellelor.uc.thrift.DocumentContent doc = new com.sellelor.uc.thrift.DocumentContent(u.id,
                    d.optString("doc_name"), d.optString("down_url"));
            doc.setSize(d.optInt("size"));
            doc.setContentId(System.currentTimeMillis() * 10 + (System.nanoTime() & 7));
            UcMessageBody b = new UcMessageBody();
            b.setDocSend(doc);
            s.send(h, b);
            return ImServer.ok(new org.json.JSONArray().put(new org.json.JSONObject().put("content_id", doc.contentId)));
        });
        // data: JSON array of seqs. The user's own messages of those seqs, newest first; for a
        // merged-forward record the user holds, the messages it lists instead, in their order.
        s.route(UCC + "/message/contentbyseq", r -> {
            ImState.User u = r.user();
            java.util.Set<Long> seqs = new java.util.LinkedHashSet<Long>();
            org.json.JSONArray a = new org.json.JSONArray(r.param("data", "[]"));
            for (int i = 0; i < a.length(); i++) {
                seqs.add(a.getLong(i));
            }
            java.util.List<ImState.Msg> own = new java.util.ArrayList<ImState.Msg>();
            java.util.List<Long> carried = new java.util.ArrayList<Long>();
            for (ImState.Msg m : s.state().messagesOf(u.id)) {
                if (seqs.contains(m.head.seq)) {
                    if (m.body != null && m.body.messageForward != null && m.body.messageForward.seqList != null) {
                        carried.addAll(m.body.messageForward.seqList);
                    } else {
                        own.add(0, m);
                    }
                }
            }
            java.util.List<ImState.Msg> list = new java.util.ArrayList<ImState.Msg>();
            synchronized (s.state()) {
                for (long seq : carried) {
                    for (ImState.Msg m : s.state().messages) {
                        if (m.head.seq == seq) {
                            list.add(m);
                        }
                    }
                }
            }
            list.addAll(own);
            java.lang.reflect.Method json = Class.forName("standin.im.ImApi").getDeclaredMethod("messageJson", ImState.Msg.class);
            json.setAccessible(true); // the message lists' JSON form, as ImApi writes it
            org.json.JSONArray data = new org.json.JSONArray();
            for (ImState.Msg m : list) {
                data.put(json.invoke(null, m));
            }
            return ImServer.ok(data);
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
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppSync.getValue());
        h.setProtocolid((short) id.getValue());
        h.setPri((byte) PriType.thrift_type.getValue());
        h.setFromJid(new JID(u.id, s.state().siteId, 0));
        h.setTo(new JID(u.id, s.state().siteId, 0));
        h.setTimestamp(System.currentTimeMillis());
        UcMessageBody b = new UcMessageBody();
        b.setSessionTop(new SessionTopContent(new JID(to, s.state().siteId, 0), type.getValue(), System.currentTimeMillis()));
        s.deliver(u.id, h, b);
        return ImServer.ok(new org.json.JSONArray());
    }
}
