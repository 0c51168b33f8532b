package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskFileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task screen (TaskAPI.showTask): title, and its chat tab (history, sending a text). */
@RunWith(StandInRunner.class)
public class TaskDetailTest {

    @Before
    public void start() {
        TaskTests.login(1001);
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void showTaskOpensTitleAndDetail() {
        String uid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(1101).getData();
        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showTask(host, uid);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final TaskContentActivity screen = TaskTests.buildActivity(TaskContentActivity.class, intent).setup().get();
        final TextView title = (TextView) screen.findViewById(R.id.ts_action_bar_title_tv);
        TaskTests.waitFor("task title", () -> "完成需求文档".equals(String.valueOf(title.getText())));
    }

    /** The chat tab shows the task's history, and a typed text goes to the server. */
    @Test
    public void chatTabShowsHistoryAndSendsText() throws Exception {
        // 王五 writes in the chat of 准备宣传材料 (市场活动) from his own client
        String session = TaskTests.call("/user/authorize", null, new JSONObject().put("access_token", "task-token-1003")
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -1).put("target_id", 1104).put("msg_type", 1)
                .put("data", new JSONObject().put("text_type", 1).put("text", "海报初稿已上传")))));

        TaskContentActivity screen = open(1104);
        final ListView list = (ListView) screen.findViewById(com.sellelor.library.im.R.id.chat_room_list_view);
        TaskTests.waitFor("chat history", () -> hasText(list, "海报初稿已上传", false));

        ((EditText) screen.findViewById(com.sellelor.library.im.R.id.chat_text_tv)).setText("明天下午评审");
        screen.findViewById(com.sellelor.library.im.R.id.common_send_btn).performClick();
        TaskTests.waitFor("sent text", () -> hasText(list, "明天下午评审", true));

        // 王五 sees the answer
        JSONArray msgs = TaskTests.call("/msg/listbytaskid", session, new JSONObject().put("task_id", 1104).put("seq", 0)
                .put("end_time", 0).put("count", 20).put("is_asc", 0)).getJSONArray("data");
        assertTrue(msgs.toString(), msgs.toString().contains("明天下午评审"));
    }

    /** Attachments: a file 王五 sends in the task's chat is listed in the task's files. */
    @Test
    public void fileSentInTheChatIsListedAmongTheTasksFiles() throws Exception {
        String session = TaskTests.call("/user/authorize", null, new JSONObject().put("access_token", "task-token-1003")
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -2).put("target_id", 1105).put("msg_type", 5)
                .put("data", new JSONObject().put("file_name", "场地报价单.xlsx").put("file_size", 24576)
                        .put("file_info", "fs/quote-1105").put("file_type", 3).put("file_suffix", "xlsx")))));

        String uid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(1105).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFileListActivity.class).putExtra("extra_task_uid", uid);
        TaskFileListActivity files = TaskTests.buildActivity(TaskFileListActivity.class, intent).setup().get();
        TaskTests.waitFor("file listed", () -> ScreensTest.shows(files.getWindow().getDecorView(), "场地报价单.xlsx"));
    }

    /** The executor: picked from the manifest's members (MFMemberSelectActivity), shown in the title bar and synced up. */
    @Test
    public void executorPickedFromTheMembersIsShownAndSyncedUp() {
        Task task = new Task();
        task.taskName = "联调接口";
        task.mfId = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
        final Task[] created = {null};
        ServiceFactory.instance().getTaskListener().registerEvent(new TaskEvent.ITaskCreateEvent() {
            @Override
            public void onTaskCreate(int callId, ReturnData<Task> result) {
                created[0] = result.getData();
            }
        });
        ServiceFactory.instance().getTaskService().createTask(task);
        TaskTests.waitFor("task created", () -> created[0] != null);
        final String uid = created[0].uid;
        TaskTests.waitFor("task synced up", () -> ((TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData()).internalId > 0);

        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showTask(host, uid);
        TaskContentActivity screen = TaskTests.buildActivity(TaskContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final TextView title = (TextView) screen.findViewById(R.id.ts_action_bar_title_tv);
        TaskTests.waitFor("task shown", () -> "联调接口".equals(String.valueOf(title.getText())));

        screen.findViewById(R.id.ts_action_bar_executor_area).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        MFMemberSelectActivity picker = TaskTests.buildActivity(MFMemberSelectActivity.class, pick).setup().get();
        final ListView members = (ListView) picker.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("members listed", () -> row(members, 1002L) >= 0);
        int row = row(members, 1002L);
        members.performItemClick(members.getChildAt(row - members.getFirstVisiblePosition()), row, 0);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        final TextView executor = (TextView) screen.findViewById(R.id.ts_common_item_from_tv);
        TaskTests.waitFor("executor shown", () -> String.valueOf(executor.getText()).contains("李四"));
        TaskTests.waitFor("executor synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.executorId == 1002L && t.syncState == 0;
        });
    }

    /** The list position of a member's row (headers included), or -1. */
    private static int row(ListView list, long userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Member && ((Member) item).userId == userId) {
                return i;
            }
        }
        return -1;
    }

    private TaskContentActivity open(long taskId) {
        String uid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(taskId).getData();
        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showTask(host, uid);
        return TaskTests.buildActivity(TaskContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Whether the chat list holds the text; sent = the server has given it a seq. */
    private static boolean hasText(ListView list, String text, boolean sent) {
        if (list.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TextData && text.equals(String.valueOf(((TextData) item).msgContent))
                    && (!sent || ((BaseData) item).seq > 0)) {
                return true;
            }
        }
        return false;
    }
}
