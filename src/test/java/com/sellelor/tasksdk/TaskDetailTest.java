package com.sellelor.tasksdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;

import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.ui.view.RelevanceDialog;
import org.robolectric.shadows.ShadowDialog;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.task.TaskFileListActivity;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task screen (from 张三's to-do session of 产品发布, its task list): title, and its chat tab (history, sending a text). */
@RunWith(StandInRunner.class)
public class TaskDetailTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = TaskTests.shell("zhangsan@example.com");
        // 李四's new task gives 张三 the to-do session of 产品发布
        TaskTests.lisiAdds("准备发布会场地");
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void showTaskOpensTitleAndDetail() {
        waitTitle(open("完成需求文档"), "完成需求文档");
    }

    /** The chat tab shows the task's history, and a typed text goes to the server. */
    @Test
    public void chatTabShowsHistoryAndSendsText() throws Exception {
        // 王五 writes in the chat of 完成需求文档 (产品发布) from his own client
        String session = TaskTests.session(1003);
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -1).put("target_id", 1101).put("msg_type", 1)
                .put("data", new JSONObject().put("text_type", 1).put("text", "海报初稿已上传")))));

        TaskContentActivity screen = open("完成需求文档");
        final ListView list = (ListView) screen.findViewById(com.sellelor.library.im.R.id.chat_room_list_view);
        TaskTests.waitFor("chat history", () -> hasText(list, "海报初稿已上传", false));

        ((EditText) screen.findViewById(com.sellelor.library.im.R.id.chat_text_tv)).setText("明天下午评审");
        screen.findViewById(com.sellelor.library.im.R.id.common_send_btn).performClick();
        TaskTests.waitFor("sent text", () -> hasText(list, "明天下午评审", true));

        // 王五 sees the answer
        JSONArray msgs = TaskTests.call("/msg/listbytaskid", session, new JSONObject().put("task_id", 1101).put("seq", 0)
                .put("end_time", 0).put("count", 20).put("is_asc", 0)).getJSONArray("data");
        assertTrue(msgs.toString(), msgs.toString().contains("明天下午评审"));
    }

    /** Attachments: a file 王五 sends in the task's chat is listed in the task's files. */
    @Test
    public void fileSentInTheChatIsListedAmongTheTasksFiles() throws Exception {
        String session = TaskTests.session(1003);
        TaskTests.call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -2).put("target_id", 1101).put("msg_type", 5)
                .put("data", new JSONObject().put("file_name", "场地报价单.xlsx").put("file_size", 24576)
                        .put("file_info", "fs/quote-1101").put("file_type", 3).put("file_suffix", "xlsx")))));

        TaskTests.taskMenu(open("完成需求文档"), "文件");
        TaskFileListActivity files = TaskTests.next(TaskFileListActivity.class);
        TaskTests.waitFor("file listed", () -> ScreensTest.shows(files.getWindow().getDecorView(), "场地报价单.xlsx"));
    }

    /** A completed task (its box checked in the list) keeps its name: a tap on the name's tag opens no rename box. */
    @Test
    public void tagOfACompletedTasksNameOpensNoRenameBox() {
        final ListView list = (ListView) TaskTests.taskList(main).findViewById(R.id.ts_common_list_view);
        final String name = "设计评审 #评审";
        ((CheckBox) shownRow(list, name).findViewById(R.id.ts_task_item_complete_box)).performClick();
        TaskTests.waitFor("completion synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(1102L).getData();
            return t.isComplete && t.syncState == 0;
        });
        // the "show completed" header, then the task's row
        String done = "[" + list.getContext().getString(R.string.ts_task_list_toto_done_msg) + "]";
        list.performItemClick(shownRow(list, done), position(list, done), 0);
        list.performItemClick(shownRow(list, name), position(list, name), 0);
        TaskContentActivity screen = TaskTests.next(TaskContentActivity.class);
        waitTitle(screen, "设计评审 #评审");

        // a finger on the tag (#评审)
        TextView title = (TextView) screen.findViewById(R.id.ts_action_bar_title_tv);
        float x = title.getTotalPaddingLeft() + title.getLayout().getPrimaryHorizontal(6);
        float y = title.getTotalPaddingTop() + title.getLayout().getLineBaseline(0) / 2f;
        long t = SystemClock.uptimeMillis();
        title.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse("rename box shown", shown != null && shown.isShowing()
                && shown.findViewById(com.sellelor.base.R.id.base_dialog_input_et) != null);
    }

    /** The executor: picked from the manifest's members (MFMemberSelectActivity), shown in the title bar and synced up. */
    @Test
    public void executorPickedFromTheMembersIsShownAndSyncedUp() {
        TaskContentActivity screen = openNew("联调接口");
        MFMemberSelectActivity picker = executorPicker(screen);
        TaskTests.ownToolbar(picker, picker.getString(R.string.ts_mem_select_title), R.mipmap.ts_common_close_icon);
        // nobody picked yet: 未分配 bears the check mark
        assertTrue("未分配 marked", noAssignMarked(picker));
        final ListView members = (ListView) picker.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("members listed", () -> row(members, 1002L) >= 0);
        int row = row(members, 1002L);
        members.performItemClick(members.getChildAt(row - members.getFirstVisiblePosition()), row, 0);
        assertTrue(picker.isFinishing());
        executorReturned(screen, picker, "李四", 1002L);
        // the picker again, with 李四 picked: 未分配 bears no check mark
        assertFalse("未分配 marked with 李四 picked", noAssignMarked(executorPicker(screen)));
    }

    /** Whether the executor picker's 未分配 row (found by its word) shows the check mark's image. */
    private static boolean noAssignMarked(MFMemberSelectActivity picker) {
        final View screen = picker.getWindow().getDecorView();
        final String word = picker.getString(R.string.ts_task_executor_empty_title);
        TaskTests.waitFor("未分配 shown", () -> ImFlow.onScreen(screen, word) != null);
        View row = ImFlow.onScreen(screen, word);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return TaskTests.image(row, R.mipmap.ts_mf_toassign_select_icon) != null;
    }

    /**
     * The executor from the company contacts: the member picker's organisation row asks the host's
     * contact picker by its action (UCExtAPI.selectExecutor); the contact picked there (王五) comes
     * back through the member picker to the task screen.
     */
    @Test
    public void executorPickedFromTheCompanyContactsComesBackToTheTask() {
        TaskContentActivity screen = openNew("对接渠道商");
        MFMemberSelectActivity picker = executorPicker(screen);
        // its first row: from the company contacts
        ImFlow.tap(picker.getWindow().getDecorView(), picker.getString(R.string.ts_member_add_from_oranization_label));

        // the system resolves the action to the host's picker
        Intent ask = shadowOf(picker).getNextStartedActivity();
        ResolveInfo host = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(ask, 0);
        assertTrue("no screen for " + ask.getAction(), host != null);
        assertTrue("an implicit intent reaches only an exported screen", host.activityInfo.exported);
        SelectContacterActivity contacts = TaskTests.buildActivity(SelectContacterActivity.class,
                new Intent(ask).setClassName(host.activityInfo.packageName, host.activityInfo.name)).setup().get();
        ListView list = (ListView) contacts.findViewById(com.sellelor.uc.R.id.addressbook_contacter_select_list_view);
        TaskTests.waitFor("contacts listed", () -> contact(list, "王五") >= 0);
        int row = contact(list, "王五");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(contacts.isFinishing());
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

        TaskTests.waitFor("member picker returns", picker::isFinishing);
        executorReturned(screen, picker, "王五", 1003L);
    }

    /** Taps the task's executor area and opens the member picker it asks for. */
    private static MFMemberSelectActivity executorPicker(TaskContentActivity screen) {
        // a second after the tap that opened the task (the title bar ignores quicker taps)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(R.id.ts_action_bar_executor_area).performClick();
        return TaskTests.next(MFMemberSelectActivity.class);
    }

    /** The member picker's result back to the task screen: the executor is shown there and synced up. */
    private static void executorReturned(TaskContentActivity screen, MFMemberSelectActivity picker, String name, final long userId) {
        final String uid = screen.getIntent().getStringExtra("extra_task_uid");
        shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        final TextView executor = (TextView) screen.findViewById(R.id.ts_common_item_from_tv);
        TaskTests.waitFor("executor shown", () -> String.valueOf(executor.getText()).contains(name));
        TaskTests.waitFor("executor synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.executorId == userId && t.syncState == 0;
        });
    }

    /** Copy from the task's menu, keeping the relation: the relevance mark opens the copy's manifest. */
    @Test
    public void copyKeptRelatedIsShownInTheRelevanceDialog() {
        TaskContentActivity screen = openNew("整理发布清单");
        screen.startCopySelectManifest();
        Manifest market = DBManager.instance().getMfDAO().querySingle(102L).getData();
        shadowOf(screen).receiveResult(ImFlow.nextIntent(MFSelectActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra_manifest", market).putExtra("task_copy_relevance", true));
        final View mark = screen.findViewById(R.id.ts_task_item_relevance_icon);
        TaskTests.waitFor("relevance mark", mark::isShown);
        // the relation is asked of the server once the copy is synced up
        TaskTests.waitFor("relevance dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof RelevanceDialog && dialog.isShowing()) {
                return true;
            }
            mark.performClick();
            return false;
        });
        TextView mf = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ts_relevance_mf_tv);
        assertEquals(screen.getString(R.string.ts_relevance_mf_label, "市场活动"), String.valueOf(mf.getText()));
    }

    /** Move from the task's menu: the task goes to the chosen manifest, at the server too. */
    @Test
    public void movedTaskGoesToTheChosenManifest() throws Exception {
        TaskContentActivity screen = openNew("预约场地");
        final String uid = screen.getIntent().getStringExtra("extra_task_uid");
        screen.startSelectManifest();
        Manifest market = DBManager.instance().getMfDAO().querySingle(102L).getData();
        shadowOf(screen).receiveResult(ImFlow.nextIntent(MFSelectActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra_manifest", market));
        TaskTests.waitFor("moved and synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.internalMfId == 102 && t.syncState == 0;
        });
        long id = ((TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData()).internalId;
        JSONObject info = TaskTests.call("/task/info", TaskTests.session(1001), new JSONObject().put("task_id", id));
        assertEquals(102, info.getJSONObject("data").getLong("mf_id"));
    }

    /** Followers: a member picked from the followers bar's picker follows the task, at the server too. */
    @Test
    public void followerPickedFromTheBarIsSyncedUp() throws Exception {
        TaskContentActivity screen = openNew("发布会彩排");
        final String uid = screen.getIntent().getStringExtra("extra_task_uid");
        screen.findViewById(R.id.ts_task_attention_bar).performClick();
        MFMemberSelectActivity picker = TaskTests.next(MFMemberSelectActivity.class);
        final ListView members = (ListView) picker.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("members listed", () -> row(members, 1003L) >= 0);
        int row = row(members, 1003L);
        members.performItemClick(members.getChildAt(row - members.getFirstVisiblePosition()), row, 0);
        picker.findViewById(R.id.confirm_btn).performClick();
        shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        final long id = ((TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData()).internalId;
        TaskTests.waitFor("follower synced up", () -> DBManager.instance().getAttenDAO().querySingle(id, 1003L).isOK()
                && DBManager.instance().getAttenDAO().getUnSyncedList(1001L, 20).getData().isEmpty());
        JSONObject sync = TaskTests.call("/mf/sync", TaskTests.session(1001), new JSONObject().put("start_time", 0)
                .put("count", 200).put("data_type", 16).put("is_first_sync", 1));
        JSONArray followers = sync.getJSONObject("data").getJSONArray("data_list");
        boolean found = false;
        for (int i = 0; i < followers.length(); i++) {
            JSONObject f = followers.getJSONObject(i);
            found |= f.getLong("task_id") == id && f.getLong("member_id") == 1003 && f.optInt("is_deleted") == 0;
        }
        assertTrue(sync.toString(), found);
    }

    /** A task's checklist is found by the task's uid as by its internal id. */
    @Test
    public void subTasksAreFoundByTheTasksUid() {
        final String uid = open("完成需求文档").getIntent().getStringExtra("extra_task_uid");
        final long id = ((TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData()).internalId;
        TaskTests.waitFor("sub-tasks stored", () -> DBManager.instance().getSubTaskDAO().getSubTaskList(id).getData().size() == 2);
        assertEquals(2, DBManager.instance().getSubTaskDAO().getSubTaskList(uid).getData().size());
    }

    /** A new task of 产品发布, open on its screen. */
    private TaskContentActivity openNew(String name) {
        TaskTests.createTask(name, 101);
        TaskContentActivity screen = open(name);
        waitTitle(screen, name);
        return screen;
    }

    private static void waitTitle(TaskContentActivity screen, final String name) {
        final TextView title = (TextView) screen.findViewById(R.id.ts_action_bar_title_tv);
        TaskTests.waitFor("task shown", () -> name.equals(String.valueOf(title.getText())));
    }

    private TaskContentActivity open(String name) {
        return TaskTests.openTask(main, name);
    }

    /** The list position of a task (by its name) or of a header ("[title]"), or -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Task ? name.equals(((Task) item).taskName)
                    : item instanceof Category && name.equals("[" + ((Category) item).catTitle + "]")) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a task or header, once listed and scrolled to. */
    private static View shownRow(final ListView list, final String name) {
        TaskTests.waitFor(name + " listed", () -> position(list, name) >= 0);
        list.setSelection(position(list, name));
        TaskTests.waitFor(name + " shown", () -> list.getChildAt(position(list, name) - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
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

    /** The list position of a contact's row in the host's picker, or -1. */
    private static int contact(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.sellelor.uc.biz.contact.Contacter && name.equals(((com.sellelor.uc.biz.contact.Contacter) item).realName)) {
                return i;
            }
        }
        return -1;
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
