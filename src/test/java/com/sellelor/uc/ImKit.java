package com.sellelor.uc;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sellelor.uc.sdk.UCError;
import com.sellelor.uc.sdk.UCLoginCallback;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.service.NotifyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.im.ImServer;
import standin.im.ImState;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.AckRead;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the IM tests: the stand-in, the SDK login of user 1001, the message channel. */
final class ImKit {
    private ImKit() {
    }

    static {
        // IMLOG=<file> in the environment copies the app's log there (for looking into a failure)
        String log = System.getenv("IMLOG");
        if (log != null) {
            try {
                org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream(log, true), true);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until cond holds; the background work runs on its own threads. The
     * limit is only there to end a broken run: a loaded machine may take long.
     */
    static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 90000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The stand-in servers live outside the sandbox and outlive each test: set the IM one back to its
     * seed data; and, for a second test in the same JVM, stop a channel left by the first and
     * forget its first-sync marks.
     */
    static void fresh() {
        com.sellelor.uc.activity.ImFlow.forgetUser();
        ImServer.start();
        ImServer.get().reset();
    }

    /** Starts the IM stand-in and logs user 1001 in through UCSDK; returns "ok" or the error. */
    static String login(String userId) {
        ImServer.start();
        AtomicReference<String> result = new AtomicReference<String>();
        UCSDK.login(userId, "host-token-" + userId, new UCLoginCallback() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(UCError error) {
                result.set("error " + error);
            }
        });
        await("login", () -> result.get() != null);
        return result.get();
    }

    /** Runs the NotifyService with each start the app asked for (as the system would); the login's start opens the channel. */
    static NotifyService startChannel() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ServiceController<NotifyService> service = null;
        Intent intent;
        int id = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && NotifyService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(NotifyService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++id);
            }
        }
        if (service == null) {
            throw new AssertionError("NotifyService was not started");
        }
        return service.get();
    }

    /** The other user (server side): sends a text chat message from user from to user to; returns its seq. */
    static long peerSendText(int from, int to, String text) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppChat.getValue());
        h.setProtocoltype((byte) ChatMessageType.NormalChat.getValue());
        h.setProtocolid((short) ChatMessageId.TextContent.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        UcMessageBody b = new UcMessageBody();
        b.setText(new TextContent((byte) TextContentType.PlainText.getValue(), text));
        return ImServer.get().send(h, b).head.seq;
    }

    /** The other user reads message (id, seq) of the conversation: an AckRead to its sender, as the client builds it. */
    static void peerAckRead(int from, int to, int id, long seq, int conversation) {
        UcMessageHead h = new UcMessageHead();
        h.setId(id);
        h.setSeq(seq);
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppAck.getValue());
        h.setProtocoltype((byte) 0);
        h.setProtocolid((short) AckMessageID.AckRead.getValue());
        h.setPri((byte) 1);
        h.setConversation(conversation);
        h.setFromJid(new JID(from, 1, 0));
        h.setTo(new JID(to, 1, 0));
        UcMessageBody b = new UcMessageBody();
        AckRead ack = new AckRead();
        ack.setId(id);
        ack.setSeq(seq);
        b.setAckRead(ack);
        ImServer.get().send(h, b);
    }

    /** The message with this seq in the signed-in user's database, or null. */
    @SuppressWarnings("unchecked")
    static Message stored(long seq) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{seq});
        if (!rm.isSuccessFul() || rm.body == null || ((List<Message>) rm.body).isEmpty()) {
            return null;
        }
        return ((List<Message>) rm.body).get(0);
    }

    /** Messages the server holds from user from to user to, oldest first. */
    static java.util.List<ImState.Msg> serverMessages(int from, int to) {
        java.util.List<ImState.Msg> l = new java.util.ArrayList<ImState.Msg>();
        for (ImState.Msg m : ImServer.get().state().messagesOf(to)) {
            if (m.head.fromJid.userID == from && m.head.to.userID == to) {
                l.add(m);
            }
        }
        return l;
    }
}
