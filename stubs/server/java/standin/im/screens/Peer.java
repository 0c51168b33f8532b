/*
 * The other users of the IM stand-in, as the IM screens' tests use them: messages that another
 * user sends, built and routed on the server side (plain arguments, so that a test in the
 * Robolectric sandbox can call them).
 */
package standin.im.screens;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import standin.im.ImServer;
import standin.im.ImState;

public class Peer {
    private Peer() {
    }

    /**
     * User from sends a text to user (or group, with group true) to, mentioning the users at; returns
     * its seq. A group of type 2 is a multi-chat group (GroupChat), any other a project group
     * (DiscussionChat).
     */
    public static long sendText(int from, int to, boolean group, String text, int... at) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        if (!group) {
            h.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
            h.setProtocolid((short) ChatMessageId.TextContent.getValue());
            h.setPri((byte) 1);
        } else if (ImServer.get().state().groups.get(to).type == 2) {
            h.setProtocoltype((byte) ChatMessageType.GroupChat.getValue());
            h.setProtocolid((short) ClusterMessageId.TextContent.getValue());
            h.setPri((byte) (1 | PriType.group_type.getValue()));
        } else {
            h.setProtocoltype((byte) ChatMessageType.DiscussionChat.getValue());
            h.setProtocolid((short) GroupMessageId.TextContent.getValue());
            h.setPri((byte) (1 | PriType.group_type.getValue()));
        }
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        for (int user : at) {
            h.addToGroupAtUsers(new JID(user, 1, 0));
        }
        UcMessageBody b = new UcMessageBody();
        b.setText(new TextContent((byte) TextContentType.PlainText.getValue(), text));
        return ImServer.get().send(h, b).head.seq;
    }

    /**
     * The texts (text messages) that user from has sent to user (or group) to, as the server holds
     * them now (revoked ones gone), one a line in order.
     */
    public static String texts(int from, int to) {
        StringBuilder out = new StringBuilder();
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid != null && m.head.fromJid.userID == from && m.head.to != null
                        && m.head.to.userID == to && m.body != null && m.body.text != null) {
                    out.append(m.body.text.text).append('\n');
                }
            }
        }
        return out.toString();
    }

    /**
     * User from sends user to a file (a document, kept in the server's file store) in their single
     * chat; returns its content id.
     */
    public static long sendFile(int from, int to, String name, byte[] data) {
        ImState.StoredFile f = ImServer.get().state().putFile(from, name, data);
        return sendDocument(from, to, name, ImServer.get().baseUrl() + "/ucfserver/hddown?fid=" + f.fid, data.length);
    }

    /** User from sends user to the document at url (already on the file server) in their single chat; returns its content id. */
    public static long sendDocument(int from, int to, String name, String url, int size) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
        h.setProtocolid((short) ChatMessageId.DocumentSend.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        DocumentContent doc = new DocumentContent(from, name, url);
        doc.setSize(size);
        doc.setContentId(System.currentTimeMillis() * 10 + (System.nanoTime() & 7));
        UcMessageBody b = new UcMessageBody();
        b.setDocSend(doc);
        ImServer.get().send(h, b);
        return doc.contentId;
    }

    /** User from puts a file (kept in the file store) in the documents of group to; returns its content id. */
    public static long sendGroupFile(int from, int to, String name, byte[] data) {
        ImState.StoredFile f = ImServer.get().state().putFile(from, name, data);
        return sendGroupDocument(from, to, name, ImServer.get().baseUrl() + "/ucfserver/hddown?fid=" + f.fid, data.length);
    }

    /**
     * User from puts the document at url in the documents of group to: a document (SummaryCreate)
     * message to the group (a multi-chat's for type 2); returns its content id (an int, as the
     * group's document list reads it).
     */
    public static long sendGroupDocument(int from, int to, String name, String url, int size) {
        boolean multi = ImServer.get().state().groups.get(to).type == 2;
        UcMessageHead h = groupHead(from, to, multi ? ClusterMessageId.SummaryCreate.getValue() : GroupMessageId.SummaryCreate.getValue());
        SummaryCreateContent doc = new SummaryCreateContent();
        doc.setOperatorid(from);
        doc.setContentId(System.nanoTime() & 0x7fffffff);
        doc.setSummary_name(name);
        doc.setSize(size);
        doc.setDown_url(url);
        UcMessageBody b = new UcMessageBody();
        b.setSummaryCreate(doc);
        ImServer.get().send(h, b);
        return doc.contentId;
    }

    /**
     * User from forwards the document at url to group to: a document forward (DocumentForward)
     * message carrying the document (a multi-chat's for type 2); returns its content id.
     */
    public static long forwardGroupDocument(int from, int to, String name, String url, int size) {
        boolean multi = ImServer.get().state().groups.get(to).type == 2;
        UcMessageHead h = groupHead(from, to, multi ? ClusterMessageId.DocumentForward.getValue() : GroupMessageId.DocumentForward.getValue());
        DocumentContent doc = new DocumentContent(from, name, url);
        doc.setSize(size);
        doc.setContentId(System.nanoTime() & 0x7fffffff);
        UcMessageBody b = new UcMessageBody();
        b.setDocForward(doc);
        ImServer.get().send(h, b);
        return doc.contentId;
    }

    /**
     * User from comments on the document fileId of group to (the text as a client sends it,
     * URL-encoded): a comment (CommentCreate) message to the group naming the document as its
     * document message does; returns the comment (null: the group has no such document, or it is deleted).
     */
    public static CommentCreateContent sendComment(int from, int to, long fileId, String text) {
        CommentCreateContent c = new CommentCreateContent();
        ImState.Msg d = Routes.documentMessage(ImServer.get(), fileId);
        if (d != null && d.body.summaryCreate != null && d.head.to.userID == to && !Routes.deleted(ImServer.get(), fileId)) {
            c.setContentName(d.body.summaryCreate.summary_name);
        }
        if (c.contentName == null) {
            return null;
        }
        c.setOperatorid(from);
        c.setOperatorName(ImServer.get().state().users.get(from).name);
        c.setContentId(fileId);
        c.setCommentId(System.nanoTime() & 0x7fffffff);
        c.setCommentDesc(text);
        c.setCreateTime(System.currentTimeMillis());
        UcMessageBody b = new UcMessageBody();
        b.setCommentCreate(c);
        ImServer.get().send(groupHead(from, to, GroupMessageId.CommentCreate.getValue()), b); // a multi-chat's too
        return c;
    }

    /** The head of a message from user from to group to (a multi-chat's for type 2). */
    private static UcMessageHead groupHead(int from, int to, int protocolid) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) (ImServer.get().state().groups.get(to).type == 2 ? ChatMessageType.GroupChat : ChatMessageType.DiscussionChat).getValue());
        h.setProtocolid((short) protocolid);
        h.setPri((byte) (1 | PriType.group_type.getValue()));
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        return h;
    }

    /** User from sends user to a voice message of the given seconds (the sound kept in the file store). */
    public static void sendVoice(int from, int to, byte[] sound, int seconds) {
        sendMedia(from, to, ChatMediaType.MediaTypeAudio, "voice.amr", sound, seconds);
    }

    /** User from sends user to a picture (kept in the file store); returns its address. */
    public static String sendImage(int from, int to, String name, byte[] picture) {
        return sendMedia(from, to, ChatMediaType.MediaTypeImage, name, picture, 0);
    }

    /** User from sends user to a video of the given seconds (kept in the file store); returns its address. */
    public static String sendVideo(int from, int to, String name, byte[] video, int seconds) {
        return sendMedia(from, to, ChatMediaType.MediaTypeVideo, name, video, seconds);
    }

    private static String sendMedia(int from, int to, ChatMediaType type, String name, byte[] data, int seconds) {
        ImState.StoredFile f = ImServer.get().state().putFile(from, name, data);
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
        h.setProtocolid((short) ChatMessageId.MediaContent.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        String url = ImServer.get().baseUrl() + "/ucfserver/hddown?fid=" + f.fid;
        MediaContent media = new MediaContent(from, type, url);
        media.setMedia_filename(name);
        media.setMedia_filesize(data.length);
        media.setMedia_duration(seconds);
        if (type == ChatMediaType.MediaTypeImage) {
            media.setMedia_thumb_url(url);
        }
        UcMessageBody b = new UcMessageBody();
        b.setMedia(media);
        ImServer.get().send(h, b);
        return url;
    }

    /** The users @-mentioned in the last message user from sent to group to, as "id,id" (empty: none). */
    public static String atUsers(int from, int to) {
        String out = "";
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid != null && m.head.fromJid.userID == from && m.head.to != null
                        && m.head.to.userID == to) {
                    StringBuilder ids = new StringBuilder();
                    if (m.head.groupAtUsers != null) {
                        for (JID j : m.head.groupAtUsers) {
                            ids.append(ids.length() > 0 ? "," : "").append(j.userID);
                        }
                    }
                    out = ids.toString();
                }
            }
        }
        return out;
    }

    /** User from revokes its message seq (as the server's revocation route does for a client). */
    public static void revoke(int from, long seq) {
        ImState.Msg found = null;
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.seq == seq && m.head.fromJid != null && m.head.fromJid.userID == from) {
                    found = m;
                }
            }
        }
        Routes.revoke(ImServer.get(), found);
    }

    /** How many media messages (images, voice, video) user from has sent to user (or group) to. */
    public static int media(int from, int to) {
        int n = 0;
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid != null && m.head.fromJid.userID == from && m.head.to != null
                        && m.head.to.userID == to && m.body != null && m.body.media != null) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * The group notices waiting for user's phone about the group, oldest first: the notice's kind
     * (its GroupMessageId name) and what it names ("DisNameUpdate 新名", "DisMemberKick 1003",
     * "DisMemberAdd 1003", "DisMemberDel 1001", "DiscussionCreate 1001,1002", "DiscussionClose", a
     * comment: "CommentCreate 需求说明.docx 请看第二节", "DisAvatarUpdate <its address>", "OwnerTransfer 1001").
     */
    public static java.util.List<String> groupNotices(int user, int group) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (byte[] frame : ImServer.get().state().channel(user).waiting()) {
            Object[] hb = ImServer.unframe(frame);
            UcMessageHead h = (UcMessageHead) hb[0];
            UcMessageBody b = (UcMessageBody) hb[1];
            if (h.appid != AppId.AppChat.getValue() || h.to.userID != group || h.protocolid < GroupMessageId.DiscussionCreate.getValue()) {
                continue;
            }
            String what = b.groupName != null ? b.groupName.group_name : b.groupKick != null ? join(b.groupKick.memberList)
                    : b.groupDel != null ? String.valueOf(b.groupDel.memberId)
                    : b.groupAvatar != null ? b.groupAvatar.avatar : b.ownerTransfer != null ? String.valueOf(b.ownerTransfer.transferee)
                    : b.commentCreate != null ? b.commentCreate.contentName + " " + java.net.URLDecoder.decode(b.commentCreate.commentDesc, java.nio.charset.StandardCharsets.UTF_8) : "";
            java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
            for (com.sellelor.uc.thrift.GroupMemberInfo m : b.groupAdd != null ? b.groupAdd.memberList
                    : b.groupCreate != null ? b.groupCreate.memberList : java.util.Collections.<com.sellelor.uc.thrift.GroupMemberInfo>emptyList()) {
                ids.add(m.memberId);
            }
            what += join(ids);
            // a multi-chat's owner transfer has a multi-chat's id only
            Object kind = GroupMessageId.findByValue(h.protocolid) != null ? GroupMessageId.findByValue(h.protocolid)
                    : ClusterMessageId.findByValue(h.protocolid);
            l.add((kind + " " + what).trim());
        }
        return l;
    }

    private static String join(java.util.List<Integer> ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(out.length() > 0 ? "," : "").append(id);
        }
        return out.toString();
    }

    /** Whether the user has read the message seq, as its sender's read receipts tell. */
    public static boolean read(int user, long seq) {
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.seq == seq) {
                    return !ImServer.get().state().unreadSince(user, m.head.conversation, seq);
                }
            }
        }
        return false;
    }

    /** The name the server holds for the group now. */
    public static String groupName(int group) {
        return ImServer.get().state().group(group).name;
    }

    /** Whether the user has turned do-not-disturb on for the group, as the server holds it. */
    public static boolean notDisturb(int group, int user) {
        synchronized (ImServer.get().state()) {
            return ImServer.get().state().group(group).notDisturb.contains(user);
        }
    }

    /** The file address of the last video user from sent to user to (null: none). */
    public static String lastVideo(int from, int to) {
        String url = null;
        synchronized (ImServer.get().state()) {
            for (ImState.Msg m : ImServer.get().state().messages) {
                if (m.head.fromJid != null && m.head.fromJid.userID == from && m.head.to != null
                        && m.head.to.userID == to && m.body != null && m.body.media != null
                        && m.body.media.getMedia_type() == ChatMediaType.MediaTypeVideo) {
                    url = m.body.media.getMedia_down_url();
                }
            }
        }
        return url;
    }

    /**
     * User from deletes the document contentId (named name) from the single chat with user to, or
     * from the documents of group to (group true): a DocumentDel message there, to the user's own
     * devices too, sent from the phone signed in (res_id 1 at every sign-in, ImRoutes.loginData).
     */
    public static void sendDocumentDel(int from, int to, boolean group, long contentId, String name) {
        // a multi-chat's the same number (ClusterMessageId.DocumentDel)
        UcMessageHead h = group ? groupHead(from, to, GroupMessageId.DocumentDel.getValue()) : new UcMessageHead();
        if (!group) {
            h.setId((int) (System.nanoTime() & 0x7fffffff));
            h.setVersion((short) 256);
            h.setAppid((short) AppId.AppChat.getValue());
            h.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
            h.setProtocolid((short) ChatMessageId.DocumentDel.getValue());
            h.setPri((byte) 1);
            h.setControlPri((byte) 15);
            h.setChannelPri((short) 1);
            h.setTo(new JID(to, 1, 0));
        }
        h.setFromJid(new JID(from, 1, 1));
        UcMessageBody b = new UcMessageBody();
        b.setDocDel(new com.sellelor.uc.thrift.DocumentDelContent(from, contentId, name));
        ImServer.get().state().route(h, b, java.util.Collections.singletonList(from));
    }

    /** The names of the documents whose deletion (a DocumentDel message) waits for the user's phone, oldest first. */
    public static java.util.List<String> deletedDocuments(int user) {
        java.util.List<String> l = new java.util.ArrayList<String>();
        for (byte[] frame : ImServer.get().state().channel(user).waiting()) {
            UcMessageBody b = (UcMessageBody) ImServer.unframe(frame)[1];
            if (b.docDel != null) {
                l.add(b.docDel.doc_name);
            }
        }
        return l;
    }
}
