package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageHead;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class AppMsgStatusTest {
    static final int APP = 101; // 审批

    /**
     * An approval request reaches 张三 as pending; it is approved on another device of 张三's, whose
     * client reports the new status to the server. The app's message list shows the message
     * approved, with the status it asked the server for, and keeps it.
     */
    @Test
    public void approvalStatusFromTheServer() throws Exception {
        SessionListActivity sessions = sessions();
        long seq = sendOa(11, "[{\"type\":\"text\",\"content\":\"差旅报销 1200 元\"}]");
        long sid = Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, APP);
        ConfTestSupport.await("the app's session", () -> SessionMgr.getInstance().getSessionInfoFromLocal(sid) != null);

        // the other device's client, as AppMsgListActivity reports a status it changed
        JSONArray change = new JSONArray().put(new JSONObject().put("app_id", APP).put("seq", seq).put("status", 1));
        ReturnMessage changed = UCClient.getInstance().updateOaMsgStatus(MyApplication.getInstance().getLoginSessionID(),
                1001, change);
        assertTrue("status change accepted: " + changed.errorCode, changed.isSuccessFul());

        AppMsgListActivity list = open(sessions);
        ConfTestSupport.await("the message shown approved", () -> ConfTestSupport.texts(list).contains("已同意"),
                () -> ConfTestSupport.texts(list));
        ConfTestSupport.await("the approval kept", () -> storedStatus(seq) == 1, () -> "stored " + storedStatus(seq));
    }

    /** Sends an OA message from the app to 张三 with the status; returns its sequence number. */
    static long sendOa(int status, String elements) {
        UcMessageHead h = new UcMessageHead();
        h.setId((int) (System.nanoTime() & 0x7fffffff));
        h.setVersion((short) 256);
        h.setAppid((short) AppId.AppAPI.getValue());
        h.setProtocoltype((byte) APIMessageType.AppMsg.getValue());
        h.setProtocolid((short) APIMessageId.OA.getValue());
        h.setPri((byte) 1);
        h.setControlPri((byte) 15);
        h.setChannelPri((short) 1);
        h.setFromJid(new JID(APP, 1, 0));
        h.setTo(new JID(1001, 1, 0));
        APIOAContent oa = new APIOAContent();
        oa.setTitle("差旅报销审批");
        oa.setColor("blue");
        oa.setElements(elements);
        oa.setTitleElements("[{\"status\":11,\"title\":\"待审批\",\"color\":\"yellow\"},"
                + "{\"status\":1,\"title\":\"已同意\",\"color\":\"green\"}]");
        oa.setStatus((short) status);
        UcMessageBody b = new UcMessageBody();
        b.setApiOA(oa);
        return ImServer.get().send(h, b).head.seq;
    }

    /** 张三's start up to the main shell's messages tab. */
    static SessionListActivity sessions() {
        return ImFlow.tab(AddressBookJobTest.mainShell(), R.id.home_message_radiobtn, SessionListActivity.class);
    }

    /** Opens the app's message list by a tap on its session (the app's name) in the messages tab. */
    static AppMsgListActivity open(SessionListActivity sessions) {
        ImFlow.click(sessions.getWindow().getDecorView(), "审批");
        return ImFlow.next(AppMsgListActivity.class);
    }

    /** The status of the app message in the local message store (-1 when it is not there). */
    static int storedStatus(long seq) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[] {seq});
        if (!rm.isSuccessFul() || !(rm.body instanceof java.util.List) || ((java.util.List<?>) rm.body).isEmpty()) {
            return -1;
        }
        Message m = (Message) ((java.util.List<?>) rm.body).get(0);
        return m.content instanceof APIOAContent ? ((APIOAContent) m.content).status : -1;
    }
}
