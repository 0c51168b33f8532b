package com.sellelor.uc;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.im.ImServer;
import standin.im.ImState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import standin.StandInRunner;

/**
 * User 1001 (the app) and user 1002 (through the stand-in) exchange messages: the
 * channel delivers 1002's message and 1001's read and play acks go back to 1002; 1001's reply
 * goes out and its ack completes the send, and 1002's read ack reaches 1001.
 */
@RunWith(StandInRunner.class)
public class ImMessageTest {
    @Test
    public void exchange() {
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        ImKit.startChannel();
        ImKit.await("channel", () -> ImServer.get().state().channel(1001).connected());

        // receive
        long seq = ImKit.peerSendText(1002, 1001, "你好，我是李四");
        ImKit.await("received message", () -> ImKit.stored(seq) != null);
        Message in = ImKit.stored(seq);
        assertEquals(1002, in.from.userID);
        assertEquals("你好，我是李四", ((TextContent) in.getChatContent()).text);

        // user 1001 reads it (the chat screen) and plays it (the voice player): the acks go back to 1002
        MessageDeliver.sendAckMessage(in, AckMessageID.AckRead);
        MessageDeliver.sendAckMessage(in, AckMessageID.AckPlay);
        ImKit.await("acks at the server", () -> ImServer.get().state().acksFrom(1001).size() == 2);
        for (ImState.Msg ack : ImServer.get().state().acksFrom(1001)) {
            assertEquals(1002, ack.head.to.userID);
            assertEquals(seq, ack.head.seq);
        }
        assertEquals(AckMessageID.AckPlay.getValue(), ImServer.get().state().acksFrom(1001).get(1).head.protocolid);
        assertFalse(ImServer.get().state().unreadSince(1001, in.conversation, seq));

        // send, acknowledged by the server
        // (after the session sync that the first connection starts)
        ImKit.await("session sync", () -> ImServer.get().hits("/uccserver/uccapi/message/sessions") > 0);
        TextContent reply = new TextContent((byte) TextContentType.PlainText.getValue(), "收到");
        Message msg = MessageBuilder.buildChatMessage(ChatSession.fromContacter(ContacterMgr.getInstance().getContacter(1002)), reply);
        AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);
        MessageSender.deliverMessage(msg);
        ImKit.await("message at the server", () -> !ImKit.serverMessages(1001, 1002).isEmpty());
        List<ImState.Msg> out = ImKit.serverMessages(1001, 1002);
        ImState.Msg sent = out.get(out.size() - 1);
        assertEquals("收到", sent.body.text.text);
        ImKit.await("ack of the send", () -> ImKit.stored(sent.head.seq) != null);
        assertEquals(2, ImKit.stored(sent.head.seq).state);

        // the read ack of user 1002 comes back
        ImKit.peerAckRead(1002, 1001, sent.head.id, sent.head.seq, sent.head.conversation);
        ImKit.await("read state", () -> ImKit.stored(sent.head.seq).state == 4);
    }
}
