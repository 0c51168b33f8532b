package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.ImState;

@RunWith(StandInRunner.class)
public class AppMsgListActivityTest {

    /** An app (审批, which takes replies) writes to the user: its session opens the app message list, and a reply reaches the app. */
    @Test
    public void appMessageShownAndReplied() {
        SessionListActivity sessions = AppMsgStatusTest.sessions();
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppAPI.getValue());
        h.setProtocoltype((byte) APIMessageType.AppMsg.getValue());
        h.setProtocolid((short) APIMessageId.Text.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(101, 1, 0));
        h.setTo(new JID(1001, 1, 0));
        UcMessageBody b = new UcMessageBody();
        b.setApiText(new APITextContent("请审批：差旅报销单"));
        ImServer.get().send(h, b);

        long sid = Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, 101);
        ConfTestSupport.await("the app's session", () -> SessionMgr.getInstance().getSessionInfoFromLocal(sid) != null);
        AppMsgListActivity list = AppMsgStatusTest.open(sessions);
        ConfTestSupport.await("the app message shown", () -> ConfTestSupport.texts(list).contains("请审批：差旅报销单"),
                () -> ConfTestSupport.texts(list));

        list.actionBar.getChatMsgEt().setText("已审批");
        list.findViewById(R.id.common_send_btn).performClick();
        ConfTestSupport.await("the reply at the server", () -> {
            synchronized (ImServer.get().state()) {
                for (ImState.Msg m : ImServer.get().state().messages) {
                    if (m.head.fromJid != null && m.head.fromJid.userID == 1001 && m.head.to != null
                            && m.head.to.userID == 101 && m.body != null && m.body.apiText != null
                            && "已审批".equals(m.body.apiText.content)) {
                        return true;
                    }
                }
            }
            return false;
        }, () -> ConfTestSupport.texts(list));
    }
}
