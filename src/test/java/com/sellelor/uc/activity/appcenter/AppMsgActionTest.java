package com.sellelor.uc.activity.appcenter;

import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.confcalls.Routes;

/** An approval made with the buttons of an app message (a class of its own: one IM start a JVM). */
@RunWith(StandInRunner.class)
public class AppMsgActionTest {

    /**
     * 张三 approves a pending request with its button: the approval app decides it, the message
     * shows it approved without its buttons, and the new status is kept here and at the server.
     */
    @Test
    public void approvedWithItsButton() throws Exception {
        SessionListActivity sessions = AppMsgStatusTest.sessions();
        String approve = ImServer.get().baseUrl() + "/oaapp/approve?id=7&result=";
        long seq = AppMsgStatusTest.sendOa(11, new JSONArray()
                .put(new JSONObject().put("type", "text").put("content", "差旅报销 1200 元"))
                .put(new JSONObject().put("type", "action").put("status", 11).put("buttons", new JSONArray()
                        .put(new JSONObject().put("title", "同意").put("url", approve + 1))
                        .put(new JSONObject().put("title", "驳回").put("url", approve + 2)))).toString());
        long sid = Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, AppMsgStatusTest.APP);
        ConfTestSupport.await("the app's session", () -> SessionMgr.getInstance().getSessionInfoFromLocal(sid) != null);
        AppMsgListActivity list = AppMsgStatusTest.open(sessions);
        ConfTestSupport.await("the request pending", () -> ConfTestSupport.texts(list).contains("待审批")
                && ConfTestSupport.texts(list).contains("同意"), () -> ConfTestSupport.texts(list));

        ConfTestSupport.click(list.getWindow().getDecorView(), "同意");
        ConfTestSupport.await("the message shown approved", () -> ConfTestSupport.texts(list).contains("已同意")
                && !ConfTestSupport.texts(list).contains("驳回"), () -> ConfTestSupport.texts(list));
        ConfTestSupport.await("the approval kept", () -> AppMsgStatusTest.storedStatus(seq) == 1, () -> "stored " + AppMsgStatusTest.storedStatus(seq));
        ConfTestSupport.await("the approval at the server", () -> Routes.statusOf(1001, AppMsgStatusTest.APP, seq) == 1);
    }
}
