package com.sellelor.tasksdk;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The notification list of a manifest. 李四 adds a task to 产品发布 from his own client; 张三's
 * message tab shows the manifest's to-do session (the latest of his tasks, both counted unread),
 * which opens its notification list with the new task and each task's latest message.
 */
@RunWith(StandInRunner.class)
public class NotifyListTest {

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void todoSessionOpensTheNotifyListWithANewTask() throws Exception {
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("准备发布会场地");
        SessionListActivity sessions = ImFlow.tab(main, com.sellelor.uc.R.id.home_message_radiobtn, SessionListActivity.class);
        // the manifest's row tells of the new task; of a second one, with both counted unread
        ImFlow.lineWith(sessions.getWindow().getDecorView(), "准备发布会场地");
        TaskTests.lisiAdds("预订发布会酒店");
        ImFlow.waitFor(() -> rowShows(sessions, 2, "预订发布会酒店"));
        TaskNotifyActivity screen = TaskTests.notifyList(main);
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("notifications", () -> find(list, "准备发布会场地") != null && find(list, "完成需求文档") != null);
        TaskNotify notify = find(list, "完成需求文档");
        assertTrue(notify.dataContent, notify.dataContent.contains("请确认一下截止时间"));
        // each new task is one unread; once 完成需求文档 (its two comments) and the first new task are
        // read, the row keeps the one still unread, and a third new task makes it 2
        assertEquals(1, find(list, "准备发布会场地").unreadCount);
        read(list, "完成需求文档");
        read(list, "准备发布会场地");
        ImFlow.waitFor(() -> rowShows(sessions, 1, "预订发布会酒店"));
        TaskTests.lisiAdds("布置发布会展台");
        ImFlow.lineWith(sessions.getWindow().getDecorView(), "布置发布会展台");
        assertTrue("the stored count and the new task", rowShows(sessions, 2, "布置发布会展台"));
        TaskTests.ownToolbar(screen, "产品发布", R.drawable.ts_common_back_btn);
        // the toolbar's back button closes the list
        TaskTests.tapImage(screen.findViewById(R.id.ts_common_tool_bar), R.drawable.ts_common_back_btn);
        assertTrue("the list is closed", screen.isFinishing());
    }

    /** Whether the message tab's row of 产品发布 shows the unread count and the task as its latest. */
    private static boolean rowShows(SessionListActivity sessions, int unread, String task) {
        return ImFlow.text(sessions.getWindow().getDecorView())
                .matches("(?s).*\n" + unread + "\n[^\n]*\n产品发布\n[^\n]*" + task + ".*");
    }

    /** Opens the task from the notification list and goes back. */
    private static void read(ListView list, String taskName) {
        ImFlow.click(list, taskName);
        TaskTests.next(com.sellelor.tasksdk.ui.task.TaskContentActivity.class).onBackPressed();
    }

    private static TaskNotify find(ListView list, String taskName) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TaskNotify && taskName.equals(((TaskNotify) item).getDataTitle())) {
                return (TaskNotify) item;
            }
        }
        return null;
    }
}
