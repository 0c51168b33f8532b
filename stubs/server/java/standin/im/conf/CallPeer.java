/*
 * The other side of a VoIP call, for tests of the IM's calls: another user's phone that calls,
 * answers, rejects or cancels over the IM stand-in (the audio messages as the client sends them,
 * routed by ImServer.send), and what the audio messages to a user said. Plain Java types only:
 * tests run in the Robolectric sandbox, this class outside it.
 */
package standin.im.conf;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioCancelCallContent;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import standin.im.ImServer;
import standin.im.ImState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CallPeer {
    private static final AtomicInteger msgId = new AtomicInteger(70000);

    private CallPeer() {
    }

    /** from's phone calls to: a call conference of from, and the invitation to to; returns the call id. */
    public static String call(int from, int to) {
        ConfStore st = ConfStore.get();
        ConfStore.CallConf c = st.newCall(from, 0);
        st.join(c, from);
        AudioInviteContent content = new AudioInviteContent();
        content.confId = String.valueOf(c.tempConferenceId);
        content.hostId = from;
        content.phoneNum = "";
        UcMessageBody body = new UcMessageBody();
        body.setAudioInvite(content);
        send(from, to, AudioChatMessageId.AudioInvite, body, true);
        return content.confId;
    }

    /** from answers to's call: an acceptance (and from joins the call) or a rejection. */
    public static void answer(int from, int to, String callId, boolean accept) {
        UcMessageBody body = new UcMessageBody();
        if (accept) {
            ConfStore st = ConfStore.get();
            ConfStore.CallConf c = st.calls.get(Integer.parseInt(callId));
            if (c != null) {
                st.join(c, from);
            }
            AudioReceiveContent content = new AudioReceiveContent();
            content.confId = callId;
            content.userId = from;
            body.setAudioReceive(content);
            send(from, to, AudioChatMessageId.AudioReceive, body, true);
        } else {
            AudioRejectContent content = new AudioRejectContent();
            content.confId = callId;
            content.userId = from;
            content.reason = "";
            body.setAudioReject(content);
            send(from, to, AudioChatMessageId.AudioReject, body, false);
        }
    }

    /** from stops calling to before the answer. */
    public static void cancel(int from, int to, String callId) {
        AudioCancelCallContent content = new AudioCancelCallContent();
        content.confId = callId;
        content.phoneNum = "";
        UcMessageBody body = new UcMessageBody();
        body.setCallCancel(content);
        send(from, to, AudioChatMessageId.AudioCancelCall, body, false);
    }

    /** The key with which userId's phone joins the call in the conferencing engine stand-in. */
    public static String joinKey(String callId, int userId) {
        ConfStore.CallConf c = ConfStore.get().calls.get(Integer.parseInt(callId));
        return c == null ? null : "confId=" + c.token + "&userName=" + userId;
    }

    /** The users in a call now (joined, not left). */
    public static List<Integer> members(String callId) {
        ConfStore st = ConfStore.get();
        synchronized (st) {
            ConfStore.CallConf c = st.calls.get(Integer.parseInt(callId));
            return c == null ? new ArrayList<Integer>() : new ArrayList<Integer>(c.members.keySet());
        }
    }

    /**
     * The audio messages to userId from fromId, oldest first: "invite <call id>", "accept <call id>",
     * "reject <call id>", "cancel" (the client's cancellation names no call) or "recent".
     */
    public static List<String> noticesTo(int userId, int fromId) {
        List<String> l = new ArrayList<String>();
        for (ImState.Msg m : ImServer.get().state().messagesOf(userId)) {
            if (m.head.appid != AppId.AppAudio.getValue() || m.head.to == null || m.head.to.userID != userId
                    || m.head.fromJid == null || m.head.fromJid.userID != fromId) {
                continue;
            }
            String notice = describe(m.body);
            if (notice != null) {
                l.add(notice);
            }
        }
        return l;
    }

    /** How the notice lists name an audio message (null for another kind). */
    public static String describe(UcMessageBody b) {
        if (b.audioInvite != null) {
            return "invite " + b.audioInvite.confId;
        } else if (b.audioReceive != null) {
            return "accept " + b.audioReceive.confId;
        } else if (b.audioReject != null) {
            return "reject " + b.audioReject.confId;
        } else if (b.callCancel != null) {
            return b.callCancel.confId == null ? "cancel" : "cancel " + b.callCancel.confId;
        } else if (b.callRecent != null) {
            return "recent";
        }
        return null;
    }

    private static void send(int from, int to, AudioChatMessageId id, UcMessageBody body, boolean needsAck) {
        sendAudio(from, to, id, body, AudioChatMessageType.DefaultType, needsAck ? 9 : 1, 15);
    }

    /** Hands the server an audio message from from to to (a user, or a group when pri has its bit). */
    public static void sendAudio(int from, int to, AudioChatMessageId id, UcMessageBody body,
            AudioChatMessageType type, int pri, int controlPri) {
        ImServer s = ImServer.get();
        UcMessageHead h = new UcMessageHead();
        h.setId(msgId.incrementAndGet());
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppAudio.getValue());
        h.setProtocoltype((byte) type.getValue());
        h.setProtocolid((short) id.getValue());
        h.setPri((byte) pri);
        h.setControlPri((byte) controlPri);
        h.setChannelPri((short) 1);
        h.setFromJid(ImState.jid(from, s.state().siteId));
        h.setTo(ImState.jid(to, s.state().siteId));
        h.setTimestamp(System.currentTimeMillis());
        s.send(h, body);
    }
}
