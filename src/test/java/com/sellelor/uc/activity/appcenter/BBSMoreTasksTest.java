package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConfTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.Microphone;
import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task post's audio, long-text and file sub-tasks (8, 9 and 10 of post 201), and the task search. */
@RunWith(StandInRunner.class)
public class BBSMoreTasksTest {

    private static final String SAVE = "/bbsapp/bbs/bbstask/reply_save.json";

    /** Lets the screens' requests end before the next test's start resets the server. */
    @After
    public void settle() {
        ConfTestSupport.settle(1500);
    }

    /** An audio answer: recorded on the panel, uploaded to the file server, kept by "next". */
    @Test
    public void recordingIsUploadedAndKept() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 8);
        BBSAudioTaskActivity audio = ImFlow.next(BBSAudioTaskActivity.class);
        assertTrue(ConfTestSupport.texts(audio), ConfTestSupport.texts(audio).contains("拜访录音"));
        View panel = audio.findViewById(R.id.audio_panel);
        panel.findViewById(R.id.ic_start_rec).performClick();
        panel.findViewById(R.id.ic_save).performClick();
        TextView state = (TextView) audio.findViewById(R.id.tv_state);
        ConfTestSupport.await("the recording uploaded", () -> state.getVisibility() == View.VISIBLE
                && audio.getString(R.string.uc_common_saved).contentEquals(state.getText()), () -> ConfTestSupport.texts(audio));

        audio.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the answer saved", () -> ImServer.get().hits(SAVE) == 1);
        String src = answer(8).getJSONObject(0).getString("src");
        assertArrayEquals(Microphone.RECORDED, ImServer.get().state().files.get(src.substring(src.indexOf("fid=") + 4)).data);
    }

    /** A long-text answer in plain text: "next" keeps it as the page's text parts and opens the file sub-task. */
    @Test
    public void longTextIsKept() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.openSubTask(page, 201, 9);
        BBSLongTxtTaskActivity summary = ImFlow.next(BBSLongTxtTaskActivity.class);
        assertTrue(ConfTestSupport.texts(summary), ConfTestSupport.texts(summary).contains("拜访总结"));
        ((EditText) summary.findViewById(R.id.et_info)).setText("三家客户均有意向，下周复访。");
        assertEquals("14/500", ((TextView) summary.findViewById(R.id.tv_txt_num)).getText().toString());
        summary.findViewById(R.id.btn_next).performClick();
        ConfTestSupport.await("the next sub-task", () -> shadowOf(summary).peekNextStartedActivity() != null);
        ImFlow.next(BBSFileTaskActivity.class);
        JSONArray parts = new JSONArray(answer(9).getJSONObject(0).getString("content"));
        assertEquals(1, parts.length());
        assertEquals("三家客户均有意向，下周复访。", parts.getJSONObject(0).getJSONObject("data").getString("text"));
    }

    /** A file answer the user gave on the task page: the file sub-task lists it with its size and the limit; answered, it takes no more. */
    @Test
    public void savedFilesAreListed() throws Exception {
        WebViewUi page = BoardTestSupport.openTaskPost();
        BoardTestSupport.saveAnswer(201, 10, new JSONArray().put(new JSONObject().put("file_name", "拜访报告.pdf")
                .put("src", ImServer.get().baseUrl() + "/files/report.pdf").put("size", 2048).put("type", "cloud")));
        BoardTestSupport.openSubTask(page, 201, 10);
        BBSFileTaskActivity files = ImFlow.next(BBSFileTaskActivity.class);
        ConfTestSupport.await("the file listed", () -> ConfTestSupport.texts(files).contains("拜访报告.pdf"),
                () -> ConfTestSupport.texts(files));
        String shown = ConfTestSupport.texts(files);
        assertTrue(shown, shown.contains(files.getString(R.string.bbs_file_task_num_tip, 3)));
        assertTrue(shown, shown.contains(com.sellelor.uc.base.util.StringUtil.getFileLength(2048)));
        assertEquals(View.GONE, files.findViewById(R.id.rl_empty).getVisibility());
    }

    /** The task feed's search: a keyword no task holds shows the empty view, one in the task's text lists it. */
    @Test
    public void searchFindsTasksByKeyword() {
        BBSMsgListActivity board = BoardTestSupport.taskBoard("销售任务");
        board.findViewById(R.id.bbs_msg_list_task_tv).performClick();
        FeedListActivity feed = ImFlow.next(FeedListActivity.class);
        feed.findViewById(R.id.common_search_bar).performClick();
        BBSSearchActivity search = ImFlow.next(BBSSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.layer_search_et);
        View noData = search.findViewById(R.id.no_search_layout);
        box.setText("年会");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ConfTestSupport.await("nothing found", () -> noData.getVisibility() == View.VISIBLE);
        box.setText("拜访");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ConfTestSupport.await("the task found", () -> BoardTestSupport.pages(search).contains("请填写本周拜访"),
                () -> ConfTestSupport.texts(search));
        assertEquals(View.GONE, noData.getVisibility());
    }

    private static JSONArray answer(int subTaskId) throws Exception {
        return BoardTestSupport.taskInfo(201).getJSONObject("reply_info").getJSONObject("sub_reply_list")
                .getJSONObject(String.valueOf(subTaskId)).getJSONArray("data");
    }
}
