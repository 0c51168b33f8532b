package com.sellelor.tasksdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import org.json.JSONObject;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.tasklist.TaskArchiveListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskSmartListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The task lists of a manifest (产品发布, from 张三's to-do session) and of a smart list; completing and archiving a task from the list. */
@RunWith(StandInRunner.class)
public class TaskListTest {

    private com.sellelor.uc.activity.MainActivity main;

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

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Task ? ((Task) item).taskName : item instanceof Category ? "[" + ((Category) item).catTitle + "]" : "?");
        }
        return names;
    }

    @Test
    public void manifestListShowsOpenTasksAndCompletedOnDemand() {
        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("open tasks", () -> names(list).contains("完成需求文档"));
        assertTrue(names(list).toString(), !names(list).contains("搭建测试环境"));
        // the "show completed" header loads the completed tasks from the server
        int header = names(list).indexOf("[" + screen.getString(R.string.ts_task_list_toto_done_msg) + "]");
        list.performItemClick(list.getChildAt(header), header, 0);
        TaskTests.waitFor("completed tasks", () -> names(list).contains("搭建测试环境"));
        TaskTests.ownToolbar(screen, "产品发布", R.drawable.ts_common_back_btn);
        // the toolbar's back button closes the list
        TaskTests.tapImage(screen.findViewById(R.id.ts_common_tool_bar), R.drawable.ts_common_back_btn);
        assertTrue("the list is closed", screen.isFinishing());
    }

    @Test
    public void completingATaskInTheListSyncsItUp() {
        final String uid = TaskTests.createTask("确认发布渠道", 101);

        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("new task listed", () -> names(list).contains("确认发布渠道"));
        int row = names(list).indexOf("确认发布渠道");
        View item = list.getChildAt(row - list.getFirstVisiblePosition());
        ((CheckBox) item.findViewById(R.id.ts_task_item_complete_box)).performClick();
        TaskTests.waitFor("completion synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.isComplete && t.internalId > 0 && t.syncState == 0;
        });
    }

    @Test
    public void smartListShowsTheTasksItsRuleSelects() {
        SmartManifest mine = null;
        for (SmartManifest s : DBManager.instance().getSmartMfDAO().getSmartManifestList().getData()) {
            if (s.mfType == 6) {
                mine = s;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskSmartListActivity.class).putExtra("extra_smart_manifest", mine);
        TaskSmartListActivity screen = TaskTests.buildActivity(TaskSmartListActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("smart list", () -> names(list).contains("准备宣传材料"));
        // 张三 executes 设计评审 and 准备宣传材料; 完成需求文档 is 李四's
        assertTrue(names(list).toString(), !names(list).contains("完成需求文档"));
    }

    @Test
    public void starringATaskInTheListSyncsItUp() {
        final String uid = TaskTests.createTask("更新官网文案", 101);
        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("task listed", () -> names(list).contains("更新官网文案"));
        View row = list.getChildAt(names(list).indexOf("更新官网文案") - list.getFirstVisiblePosition());
        ((CheckBox) row.findViewById(R.id.ts_task_item_star_box)).performClick();
        TaskTests.waitFor("star synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.isStar && t.syncState == 0;
        });
    }

    /** Batch edit (more menu, 编辑): the checked rows are completed together and synced up. */
    @Test
    public void checkedTasksAreCompletedTogetherInBatchEdit() {
        final String a = TaskTests.createTask("核对物料清单", 101);
        final String b = TaskTests.createTask("确认嘉宾名单", 101);
        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("tasks listed", () -> names(list).contains("核对物料清单") && names(list).contains("确认嘉宾名单"));
        moreMenu(screen, 0);
        TaskTests.waitFor("edit mode", () -> true);
        for (String name : new String[]{"核对物料清单", "确认嘉宾名单"}) {
            View row = list.getChildAt(names(list).indexOf(name) - list.getFirstVisiblePosition());
            ((CheckBox) row.findViewById(R.id.ts_task_item_complete_box)).performClick();
        }
        screen.findViewById(R.id.ll_done).performClick();
        TaskTests.waitFor("both completed and synced up", () -> {
            TaskInternal ta = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(a).getData();
            TaskInternal tb = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(b).getData();
            return ta.isComplete && tb.isComplete && ta.syncState == 0 && tb.syncState == 0;
        });
    }

    /** Swiping a row aside and tapping its delete button moves the task to the archive list, which can be cleared. */
    @Test
    public void swipedAwayTaskGoesToTheArchiveList() throws Exception {
        final String uid = TaskTests.createTask("旧版兼容测试", 101);

        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("task listed", () -> names(list).contains("旧版兼容测试"));
        View row = list.getChildAt(names(list).indexOf("旧版兼容测试") - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y, 0));
        TaskTests.waitFor("idle", () -> true);
        View delete = find(row, screen.getString(R.string.ts_common_delete));
        assertTrue("menu button", delete != null && delete.isShown());
        delete.performClick();
        TaskTests.waitFor("archived and synced up", () -> {
            TaskInternal a = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return a.isArchived && a.syncState == 0;
        });
        TaskTests.waitFor("row gone", () -> !names(list).contains("旧版兼容测试"));

        // the archive (more menu) lists it; clearing the archive empties it, at the server too
        moreMenu(screen, 2);
        TaskArchiveListActivity archive = TaskTests.buildActivity(TaskArchiveListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TaskTests.waitFor("archive list", () -> ScreensTest.shows(archive.getWindow().getDecorView(), "旧版兼容测试"));
        archive.findViewById(R.id.common_complete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TaskTests.waitFor("archive cleared", () -> !ScreensTest.shows(archive.getWindow().getDecorView(), "旧版兼容测试"));
        JSONObject left = TaskTests.call("/task/archivelist", TaskTests.session(1001), new JSONObject().put("mf_id", 101).put("count", 20));
        assertTrue(left.toString(), !left.toString().contains("旧版兼容测试"));
    }

    /**
     * Dragging (hold a row, move it, let go): 设计评审 dropped on the first row goes before the
     * manifest's newest task, in the list that is opened again and at the server too.
     */
    @Test
    public void taskDraggedToTheTopKeepsItsPlace() throws Exception {
        final String newest = TaskTests.createTask("整理用户反馈", 101);
        TaskListActivity screen = TaskTests.taskList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("tasks listed", () -> names(list).indexOf("设计评审 #评审") > names(list).indexOf("整理用户反馈"));
        assertTrue(names(list).toString(), names(list).indexOf("整理用户反馈") == 0);
        View row = list.getChildAt(names(list).indexOf("设计评审 #评审") - list.getFirstVisiblePosition());
        View first = list.getChildAt(0);
        float x = list.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
        TaskTests.waitFor("drag started", () -> screen.findViewById(R.id.move_layout).isShown());
        float y = first.getTop() + first.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("设计评审 #评审", names(list).get(0));

        final String uid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(1102).getData();
        TaskTests.waitFor("order synced up", () -> {
            TaskInternal t1102 = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t1102.syncState == 0 && t1102.orderNum > ((Task) DBManager.instance().getTaskDAO().querySingle(newest).getData()).orderNum;
        });
        ListView again = (ListView) TaskTests.taskList(main).findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("list again", () -> names(again).contains("整理用户反馈"));
        assertEquals(names(again).toString(), "设计评审 #评审", names(again).get(0));
        JSONObject info = TaskTests.call("/task/info", TaskTests.session(1001), new JSONObject().put("task_id", 1102));
        assertEquals(((TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData()).orderNum,
                info.getJSONObject("data").getLong("order_num"));
    }

    /** Taps an item of the list's more menu (0 编辑, 1 清单设置, 2 已删除任务). */
    private static void moreMenu(TaskListActivity screen, int item) {
        TaskTests.toolbarWord(screen, R.string.ts_tasklist_more_title);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.base_bottom_menu_lv);
        menu.performItemClick(menu.getChildAt(item), item, 0);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
