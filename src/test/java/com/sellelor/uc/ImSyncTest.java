package com.sellelor.uc;

import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.PresenceType;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import standin.StandInRunner;

/**
 * What user 1002 wrote while 1001 was away arrives by the session list, the history and
 * the offline list; contacts, organisation, groups and presence come from the stand-in; an ended
 * session (10101) logs in again and the request is sent again.
 */
@RunWith(StandInRunner.class)
public class ImSyncTest {
    @Test
    public void syncAndSessionTimeout() {
        ImKit.fresh();
        long first = ImKit.peerSendText(1002, 1001, "在吗？");
        long second = ImKit.peerSendText(1002, 1001, "明天上午开会");
        assertEquals("ok", ImKit.login("1001"));
        ImKit.startChannel();

        // session list: the latest message of the session, with its unread count (the channel
        // hands on the same two messages; neither way counts them twice)
        ImKit.await("session list", () -> PreferenceMgr.getUserInstance().getLongConfigValue("last_sessionsync_time") > 0
                && ImKit.stored(second) != null && unread(second) == 2);

        // history of the conversation and the offline list
        Message last = ImKit.stored(second);
        assertTrue(SessionMgr.getInstance().pullUpdateMsgById(1001, 1002, 0, 0, 0, 1, 12).isSuccessFul());
        assertNotNull(ImKit.stored(first));
        assertTrue(SessionMgr.getInstance().syncOfflineMsgList(0).isSuccessFul());

        // contacts, organisation, groups, presence (the heartbeat: ImBackgroundTest)
        assertEquals("李四", ContacterMgr.getInstance().getContacter(1002).realName);
        ReturnMessage org = ContacterMgr.getInstance().getOrgListFromServer(1, true);
        assertTrue(org.isSuccessFul());
        assertTrue(DiscussionMgr.getInstance().syncDiscussionList().isSuccessFul());
        assertEquals("项目讨论组", DiscussionMgr.getInstance().getDiscussionFromLocal(5001).name);
        ReturnMessage presence = UCClient.getInstance().queryUserstatus(new int[]{1002}, null, null, false);
        assertTrue(presence.isSuccessFul());
        @SuppressWarnings("unchecked")
        List<UserStatusManager.UserStatus> st = (List<UserStatusManager.UserStatus>) presence.body;
        assertEquals(PresenceType.Offline, st.get(0).status);

        // the server ends the session: the next request logs in again and is sent again
        int logins = ImServer.get().hits("/cas/casapi/auth/sdk/login");
        MyApplication.getInstance().getGlobalParams().put("global_user_logintime", System.currentTimeMillis() - 60000);
        ImServer.get().state().expireSessions(1001);
        assertTrue(UCClient.getInstance().getLoginMiscData().isSuccessFul());
        assertEquals(logins + 1, ImServer.get().hits("/cas/casapi/auth/sdk/login"));
        // and the channel comes back with the new session (the login started the channel service again)
        ImKit.startChannel();
        ImKit.await("channel again", () -> com.sellelor.uc.mq.UCACClient.getChannelState() == 2);
        long third = ImKit.peerSendText(1002, 1001, "会议室在三楼");
        ImKit.await("message after the new login", () -> ImKit.stored(third) != null);
        assertTrue(last.seq < third);
    }

    private static int unread(long seq) {
        SessionInfo session = SessionMgr.getInstance().getSessionInfoFromLocal(ImKit.stored(seq).getChatSessionID());
        return session == null ? -1 : session.newMsgNum;
    }
}
