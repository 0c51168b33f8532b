package com.sellelor.uc;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The failed acks of a group send (AckProcessTask): the server refuses a message to a group the
 * user has left (10450), and the app drops the membership; and to a group that has ended (10243),
 * and the app marks it ended.
 */
@RunWith(StandInRunner.class)
public class ImSendFailTest {
    @Test
    public void leftAndEndedGroups() {
        ImKit.fresh();
        assertEquals("ok", ImKit.login("1001"));
        ImKit.startChannel();
        ImKit.await("channel", () -> ImServer.get().state().channel(1001).connected());
        assertTrue(DiscussionMgr.getInstance().syncDiscussionList().isSuccessFul());

        synchronized (ImServer.get().state()) {
            ImServer.get().state().group(5002).members.remove(1001);
        }
        sendToGroup(5002);
        ImKit.await("membership dropped", () -> !DiscussionMgr.getInstance().getDiscussionFromLocal(5002).joinState);

        synchronized (ImServer.get().state()) {
            ImServer.get().state().group(5001).ended = true;
        }
        sendToGroup(5001);
        ImKit.await("group ended", () -> DiscussionMgr.getInstance().getDiscussionFromLocal(5001).isEnd());
        assertFalse(DiscussionMgr.getInstance().getDiscussionFromLocal(5002).isEnd());
        assertTrue(ImKit.serverMessages(1001, 5001).isEmpty());
    }

    private static void sendToGroup(int groupId) {
        ChatSession session = ChatSession.fromDiscussion(DiscussionMgr.getInstance().getDiscussionFromLocal(groupId));
        Message msg = MessageBuilder.buildChatMessage(session, new TextContent((byte) TextContentType.PlainText.getValue(), "大家好"));
        AppFactory.getMessageDAO().saveOrUpdateTempMsg(msg);
        MessageSender.deliverMessage(msg);
    }
}
