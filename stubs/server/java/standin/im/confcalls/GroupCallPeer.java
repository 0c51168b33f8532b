/*
 * The other members' phones in a group (discussion) call, for tests of the IM's group calls: they
 * answer, reject and leave over the IM stand-in (the audio messages to the group, as the client
 * sends them in a group call, routed by ImServer.send to the group's members), and what the audio
 * messages in a group said. Plain Java types only: tests run in the Robolectric sandbox, this
 * class outside it.
 */
package standin.im.confcalls;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.UcMessageBody;

import standin.im.ImServer;
import standin.im.ImState;
import standin.im.conf.CallPeer;
import standin.im.conf.ConfStore;

import java.util.ArrayList;
import java.util.List;

public final class GroupCallPeer {
    private GroupCallPeer() {
    }

    /** from's phone calls the discussion: a call conference of the group, and one invitation to it; returns the call id. */
    public static String call(int from, int groupId) {
        String callId = start(from, groupId);
        UcMessageBody body = new UcMessageBody();
        body.setAudioInvite(new AudioInviteContent(callId, from, ""));
        send(from, groupId, AudioChatMessageId.AudioInvite, body);
        return callId;
    }

    /** from's phone starts a call conference of the group and is in it (no invitation); returns the call id. */
    public static String start(int from, int groupId) {
        ConfStore st = ConfStore.get();
        ConfStore.CallConf c = st.newCall(from, groupId);
        st.join(c, from);
        return String.valueOf(c.tempConferenceId);
    }

    /** from answers the call in the discussion: an acceptance (and from joins the call) or a rejection. */
    public static void answer(int from, int groupId, String callId, boolean accept) {
        UcMessageBody body = new UcMessageBody();
        if (accept) {
            ConfStore st = ConfStore.get();
            ConfStore.CallConf c = st.calls.get(Integer.parseInt(callId));
            if (c != null) {
                st.join(c, from);
            }
            body.setAudioReceive(new AudioReceiveContent(callId, from));
            send(from, groupId, AudioChatMessageId.AudioReceive, body);
        } else {
            AudioRejectContent content = new AudioRejectContent(callId, from);
            content.reason = "";
            body.setAudioReject(content);
            send(from, groupId, AudioChatMessageId.AudioReject, body);
        }
    }

    /** from hangs up: its phone leaves the call conference (/call/leaveCallConference). */
    public static void leave(int from, String callId) {
        ConfStore st = ConfStore.get();
        synchronized (st) {
            ConfStore.CallConf c = st.calls.get(Integer.parseInt(callId));
            if (c != null) {
                c.members.remove(from);
                if (c.members.isEmpty()) {
                    st.calls.remove(c.tempConferenceId);
                }
            }
        }
    }

    /** The group a call belongs to at the server (0 for a call of two, or none). */
    public static int groupOf(String callId) {
        ConfStore.CallConf c = ConfStore.get().calls.get(Integer.parseInt(callId));
        return c == null ? 0 : c.groupId;
    }

    /**
     * The audio messages that fromId sent to the group, oldest first: "invite <call id>",
     * "accept <call id>", "reject <call id>", "cancel" or "recent" (as CallPeer.describe names them).
     */
    public static List<String> noticesIn(int groupId, int fromId) {
        List<String> l = new ArrayList<String>();
        ImState state = ImServer.get().state();
        List<ImState.Msg> all;
        synchronized (state) {
            all = new ArrayList<ImState.Msg>(state.messages);
        }
        for (ImState.Msg m : all) {
            if (m.head.appid != AppId.AppAudio.getValue() || (m.head.pri & PriType.group_type.getValue()) == 0
                    || m.head.to == null || m.head.to.userID != groupId
                    || m.head.fromJid == null || m.head.fromJid.userID != fromId) {
                continue;
            }
            String notice = CallPeer.describe(m.body);
            if (notice != null) {
                l.add(notice);
            }
        }
        return l;
    }

    private static void send(int from, int groupId, AudioChatMessageId id, UcMessageBody body) {
        CallPeer.sendAudio(from, groupId, id, body, AudioChatMessageType.DiscussionType,
                1 | PriType.group_type.getValue(), 0);
    }
}
