package com.sellelor.uc.activity.appcenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(StandInRunner.class)
public class BBSTaskTest {

    private static final String SAVE = "/bbsapp/bbs/bbstask/reply_save.json";

    /** A task from the board's task feed: its page opens the first sub-task, the answer is saved and the next sub-task opens. */
    @Test
    public void textAnswerIsKept() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 1);
        BBSTxtTaskActivity first = ImFlow.next(BBSTxtTaskActivity.class);
        assertTrue(ConfTestSupport.texts(first), ConfTestSupport.texts(first).contains("拜访的客户"));
        ((EditText) first.findViewById(R.id.et_info)).setText("华东客户三家，已签一单");
        first.findViewById(R.id.btn_next).performClick();
        BBSTxtTaskActivity second = awaitNext(first);
        assertTrue(ConfTestSupport.texts(second), ConfTestSupport.texts(second).contains("客户电话"));
        assertEquals(1, ImServer.get().hits(SAVE));
        JSONObject answers = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list");
        assertEquals("华东客户三家，已签一单", answers.getJSONObject("1").getJSONArray("data").getJSONObject(0).getString("content"));
    }

    /** A phone-number sub-task shows a tip for a wrong number and saves nothing. */
    @Test
    public void wrongPhoneIsNotSaved() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 2);
        BBSTxtTaskActivity phone = ImFlow.next(BBSTxtTaskActivity.class);
        ((EditText) phone.findViewById(R.id.et_info)).setText("12ab");
        View tip = phone.findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(ConfTestSupport.texts(phone).contains(phone.getString(R.string.bbs_txt_task_input_not_phone_tip)));
        phone.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.settle(500);
        assertEquals(0, ImServer.get().hits(SAVE));
        assertFalse(BoardTestSupport.taskInfo(201).has("reply_info"));
    }

    /** A single-choice sub-task keeps one option checked; the chosen option is saved and shown checked when the task is opened again. */
    @Test
    public void singleChoiceIsKept() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 5);
        BBSChooseTaskActivity choose = ImFlow.next(BBSChooseTaskActivity.class);
        ConfTestSupport.click(choose.getWindow().getDecorView(), "跟进中");
        ConfTestSupport.click(choose.getWindow().getDecorView(), "已成交");
        assertTrue(((CheckBox) choose.findViewById(1)).isChecked());
        assertFalse(((CheckBox) choose.findViewById(2)).isChecked());
        choose.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the choice saved", choose::isFinishing);
        JSONArray saved = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("5").getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals(1, saved.getJSONObject(0).getInt("value"));

        BoardTestSupport.openSubTask(page, 201, 5);
        BBSChooseTaskActivity again = ImFlow.next(BBSChooseTaskActivity.class);
        assertTrue(((CheckBox) again.findViewById(1)).isChecked());
        assertFalse(((CheckBox) again.findViewById(2)).isChecked());
    }

    /** A score sub-task: the fourth of five stars tapped, "next" keeps the score 4 on the server. */
    @Test
    public void scoreIsKept() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 7);
        BBSScoreTaskActivity score = ImFlow.next(BBSScoreTaskActivity.class);
        ViewGroup stars = (ViewGroup) score.findViewById(R.id.rating_bar);
        assertEquals(5, stars.getChildCount());
        stars.getChildAt(3).performClick();
        score.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the score saved", score::isFinishing);
        JSONArray saved = BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject("7").getJSONArray("data");
        assertEquals(4, saved.getJSONObject(0).getInt("value"));
    }


    private static BBSTxtTaskActivity awaitNext(BBSTxtTaskActivity from) {
        ConfTestSupport.await("the next sub-task", () -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return ImFlow.next(BBSTxtTaskActivity.class);
    }
}
