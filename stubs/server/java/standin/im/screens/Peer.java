/*
 * The other users of the IM stand-in, as the IM screens' tests use them: messages that another
 * user sends, built and routed on the server side (plain arguments, so that a test in the
 * Robolectric sandbox can call them).
 */
package standin.im.screens;

import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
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
     * User from sends a text to user (or group, with group true) to, mentioning the users at;
     * returns its seq.
     */
    public static long sendText(int from, int to, boolean group, String text, int... at) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) (group ? ChatMessageType.DiscussionChat : ChatMessageType.NormalChat).getValue());
        h.setProtocolid((short) (group ? GroupMessageId.TextContent.getValue() : ChatMessageId.TextContent.getValue()));
        h.setPri((byte) (group ? 1 | PriType.group_type.getValue() : 1));
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        if (at.length > 0) {
            java.util.List<JID> mentioned = new java.util.ArrayList<JID>();
            for (int id : at) {
                mentioned.add(new JID(id, 1, 0));
            }
            h.setGroupAtUsers(mentioned);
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
}
