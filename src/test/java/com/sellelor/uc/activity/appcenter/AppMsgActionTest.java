package com.sellelor.uc.activity.appcenter;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.conf.ConfTestSupport;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.confcalls.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An approval made with the buttons of an app message (a class of its own: one IM start a JVM). */
@RunWith(StandInRunner.class)
public class AppMsgActionTest {

    /**
     * 张三 approves a pending request with its button, which asks for an opinion and a signature:
     * the opinion window first shows the text field, as wide as its panel, with its cancel word and
     * no signature pad, then the pad to sign on; the approval app decides it, the message shows it
     * approved without its buttons, and the new status is kept here and at the server.
     */
    @Test
    public void approvedWithItsButton() throws Exception {
        SessionListActivity sessions = AppMsgStatusTest.sessions();
        String approve = ImServer.get().baseUrl() + "/oaapp/approve?id=7&result=";
        long seq = AppMsgStatusTest.sendOa(11, new JSONArray()
                .put(new JSONObject().put("type", "text").put("content", "差旅报销 1200 元"))
                .put(new JSONObject().put("type", "action").put("status", 11).put("buttons", new JSONArray()
                        .put(new JSONObject().put("title", "同意").put("url", approve + 1).put("needSuggestion", 1)
                                .put("suggestionName", "opinion").put("needSignature", 1).put("signatureName", "sign"))
                        .put(new JSONObject().put("title", "驳回").put("url", approve + 2)))).toString());
        long sid = Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, AppMsgStatusTest.APP);
        ConfTestSupport.await("the app's session", () -> SessionMgr.getInstance().getSessionInfoFromLocal(sid) != null);
        AppMsgListActivity list = AppMsgStatusTest.open(sessions);
        ConfTestSupport.await("the request pending", () -> ConfTestSupport.texts(list).contains("待审批")
                && ConfTestSupport.texts(list).contains("同意"), () -> ConfTestSupport.texts(list));

        ConfTestSupport.click(list.getWindow().getDecorView(), "同意");
        PopupWindow[] opinion = new PopupWindow[1];
        ConfTestSupport.await("the opinion window", () -> (opinion[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null && opinion[0].isShowing());
        View window = opinion[0].getContentView();
        View field = window.findViewById(R.id.editValue);
        View pad = window.findViewById(R.id.signature_view);
        ConfTestSupport.await("the opinion's field, as wide as its panel", () -> field.isShown() && field.getHeight() > 0
                && field.getWidth() == window.findViewById(R.id.editPanel).getWidth());
        assertFalse("no signature pad while the opinion is written", pad.isShown());
        TextView cancel = (TextView) window.findViewById(R.id.editCancel);
        assertTrue(cancel.isShown() && cancel.getWidth() > 0);
        assertEquals("取消", cancel.getText().toString());
        ((EditText) field).setText("同意报销");
        ConfTestSupport.click(window, "下一步");
        ConfTestSupport.await("the signature pad", () -> pad.isShown() && pad.getHeight() > 0);
        assertFalse(field.isShown());
        sign(pad);
        ConfTestSupport.click(window, "完成");
        ConfTestSupport.await("the message shown approved", () -> ConfTestSupport.texts(list).contains("已同意")
                && !ConfTestSupport.texts(list).contains("驳回"), () -> ConfTestSupport.texts(list));
        ConfTestSupport.await("the approval kept", () -> AppMsgStatusTest.storedStatus(seq) == 1, () -> "stored " + AppMsgStatusTest.storedStatus(seq));
        ConfTestSupport.await("the approval at the server", () -> Routes.statusOf(1001, AppMsgStatusTest.APP, seq) == 1);
    }

    /** A finger's stroke across the pad. */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, y + 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, pad.getWidth() - 10f, y, 0));
    }
}
