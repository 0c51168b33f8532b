package com.sellelor.tasksdk;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.base.TaskEntryActivity;
import com.sellelor.tasksdk.ui.task.SubTaskCreatePopUI;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskCreateActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import standin.im.screens.Peer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Creating tasks (TaskCreateActivity, and a chat message's 创建任务 through TaskEntryActivity). */
@RunWith(StandInRunner.class)
public class TaskCreateTest {
    private final List<Task> created = new ArrayList<>();
    private MainActivity main;

    @Before
    public void start() {
        main = TaskTests.shell("zhangsan@example.com");
        ServiceFactory.instance().getTaskListener().registerEvent(new TaskEvent.ITaskCreateEvent() {
            @Override
            public void onTaskCreate(int callId, ReturnData<Task> result) {
                if (result.isOK()) {
                    created.add(result.getData());
                }
            }
        });
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    private static void awaitSynced(final String uid) {
        TaskTests.waitFor("task synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.internalId > 0 && t.syncState == 0;
        });
    }

    @Test
    public void createScreenIgnoresAnEmptyTitleAndCreatesANamedTask() throws Exception {
        // the add button of 产品发布's task list (张三's to-do session)
        TaskTests.lisiAdds("准备发布会场地");
        TaskListActivity list = TaskTests.taskList(main);
        Manifest mf = list.getIntent().getParcelableExtra("extra_manifest");
        list.findViewById(R.id.ts_common_global_add_btn).performClick();
        TaskCreateActivity screen = TaskTests.next(TaskCreateActivity.class);
        EditText name = (EditText) screen.findViewById(R.id.ts_common_input_et);

        name.setText("   ");
        screen.findViewById(R.id.tv_create).performClick();
        TaskTests.waitFor("idle", () -> true);
        assertTrue("a blank title creates nothing", created.isEmpty());

        name.setText("准备发布会");
        screen.findViewById(R.id.tv_create).performClick();
        TaskTests.waitFor("task created", () -> !created.isEmpty());
        assertEquals("准备发布会", created.get(0).taskName);
        assertEquals(mf.uid, created.get(0).mfId);
        awaitSynced(created.get(0).uid);
    }

    /** The keyboard's next action creates the task and leaves the screen open with an empty name for the next one. */
    @Test
    public void nextActionCreatesATaskAndEmptiesTheNameForTheNext() throws Exception {
        TaskTests.lisiAdds("准备发布会场地");
        TaskTests.taskList(main).findViewById(R.id.ts_common_global_add_btn).performClick();
        TaskCreateActivity screen = TaskTests.next(TaskCreateActivity.class);
        EditText name = (EditText) screen.findViewById(R.id.ts_common_input_et);
        name.setText("预订会议室");
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        TaskTests.waitFor("task created", () -> !created.isEmpty());
        assertEquals("预订会议室", created.get(0).taskName);
        assertFalse("the screen stays for the next task", screen.isFinishing());
        assertEquals("the name is emptied for the next task", "", name.getText().toString());
        awaitSynced(created.get(0).uid);
    }

    @Test
    public void createTaskFromAChatGoesToTheToAssignList() {
        // 李四 writes in the project group; 张三 makes a task of it from the chat's message menu
        Peer.sendText(1002, 5001, true, "整理会议纪要");
        SessionListActivity sessions = ImFlow.tab(main, com.sellelor.uc.R.id.home_message_radiobtn, SessionListActivity.class);
        ImFlow.click(sessions.getWindow().getDecorView(), "项目讨论组");
        ImFlow.menu(ImFlow.next(ChatRoomActivity.class), "整理会议纪要", com.sellelor.uc.R.string.msg_text_menu_create_task);
        TaskTests.next(TaskEntryActivity.class);
        TaskTests.waitFor("task created", () -> !created.isEmpty());
        Task task = created.get(0);
        assertEquals("整理会议纪要", task.taskName);
        assertEquals("待分配", DBManager.instance().getMfDAO().querySingle(task.mfId).getData().mfName);
        awaitSynced(task.uid);
    }

    /** The checklist: a sub-task added from the task's panel (SubTaskCreatePopUI) reaches the server. */
    @Test
    public void subTaskAddedToTheChecklistIsSyncedUp() throws Exception {
        // the checklist's add bar of 完成需求文档 (张三's to-do session of 产品发布)
        TaskTests.lisiAdds("准备发布会场地");
        ListView checklist = (ListView) TaskTests.openTask(main, "完成需求文档").findViewById(R.id.lv_sub_task);
        checklist.getAdapter().getView(checklist.getAdapter().getCount() - 1, null, checklist).performClick();
        SubTaskCreatePopUI screen = TaskTests.next(SubTaskCreatePopUI.class);
        ((EditText) screen.findViewById(R.id.ts_common_input_et)).setText("整理竞品分析");
        screen.findViewById(R.id.ts_common_complete_btn).performClick();
        TaskTests.waitFor("sub-task saved", screen::isFinishing);

        String session = TaskTests.session(1002);
        final String[] synced = {""};
        TaskTests.waitFor("sub-task on the server", () -> {
            try {
                synced[0] = TaskTests.call("/mf/sync", session, new JSONObject().put("start_time", 0).put("count", 200)
                        .put("data_type", 6).put("is_first_sync", 1)).toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return synced[0].contains("整理竞品分析");
        });
        assertTrue(synced[0], synced[0].contains("\"task_id\":1101"));
    }

    /** The checklist's 完成 tapped twice quickly saves the sub-task once. */
    @Test
    public void subTaskTappedTwiceIsCreatedOnce() throws Exception {
        TaskTests.lisiAdds("准备发布会场地");
        TaskContentActivity task = TaskTests.openTask(main, "完成需求文档");
        ListView checklist = (ListView) task.findViewById(R.id.lv_sub_task);
        checklist.getAdapter().getView(checklist.getAdapter().getCount() - 1, null, checklist).performClick();
        SubTaskCreatePopUI screen = TaskTests.next(SubTaskCreatePopUI.class);
        ((EditText) screen.findViewById(R.id.ts_common_input_et)).setText("汇总用户反馈");
        screen.findViewById(R.id.ts_common_complete_btn).performClick();
        screen.findViewById(R.id.ts_common_complete_btn).performClick();
        TaskTests.waitFor("sub-task saved", screen::isFinishing);
        long taskId = ((TaskInternal) DBManager.instance().getTaskDAO().querySingle(task.getIntent().getStringExtra("extra_task_uid")).getData()).internalId;
        final int[] saved = {0, 0};
        // a second save, if one went out, lands within these rounds
        TaskTests.waitFor("saves answered", () -> {
            saved[0] = 0;
            for (SubTask s : DBManager.instance().getSubTaskDAO().getSubTaskList(taskId).getData()) {
                saved[0] += "汇总用户反馈".equals(s.subtaskName) ? 1 : 0;
            }
            return ++saved[1] > 20;
        });
        assertEquals(1, saved[0]);
    }
}
