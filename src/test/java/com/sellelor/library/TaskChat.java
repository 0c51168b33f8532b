package com.sellelor.library;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.ui.ChatBaseFragment;
import com.sellelor.tasksdk.TaskTests;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.uc.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Predicate;

/**
 * The task chat, the chat kit's user, opened as a user opens it: from 张三's IM start, his to-do
 * session of the task's manifest, its task list, the task's screen with its chat tab. Another
 * member's client talks to the stand-in directly.
 */
final class TaskChat {
    /** 设计评审: 张三 (signed in here), 李四 and 王五 are members of its manifest */
    static final long TASK_ID = 1102;
    static final long LISI = 1002;

    private TaskChat() {
    }

    /** 张三's IM start and the task's screen, chat tab shown */
    static TaskContentActivity open() throws Exception {
        return open(start());
    }

    /** 张三's IM start up to his main shell (the IM stand-in, its file server too, back to its seed); 李四 adds a task to 产品发布, which gives him its to-do session */
    static MainActivity start() throws Exception {
        if (new java.io.File("/tmp/lib-log-on").exists()) { org.robolectric.shadows.ShadowLog.stream = System.out; }
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("准备发布会场地");
        return main;
    }

    /** the task's screen from the shell (the to-do session, its task list), chat tab shown */
    static TaskContentActivity open(MainActivity main) throws Exception {
        TaskContentActivity screen = TaskTests.openTask(main, "设计评审 #评审");
        LibTestUtil.await(() -> ((ListView) screen.findViewById(R.id.chat_room_list_view)).getAdapter() != null);
        return screen;
    }

    static ChatBaseFragment fragment(TaskContentActivity screen) {
        return (ChatBaseFragment) screen.getFragmentManager().findFragmentByTag("task_chat_tab");
    }

    /** the row of the newest message that matches, once the chat list has it (scrolled to it) */
    static View row(TaskContentActivity screen, Predicate<BaseData> which) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.chat_room_list_view);
        final View[] found = new View[1];
        LibTestUtil.await(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                if (adapter.getItem(i) instanceof BaseData && which.test((BaseData) adapter.getItem(i))) {
                    found[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                    if (found[0] == null) {
                        list.setSelection(i);
                    }
                    return found[0] != null;
                }
            }
            return false;
        });
        return found[0];
    }

    /** a member's client sends a message of the given type to the task's chat */
    static void sendAs(long userId, int msgType, JSONObject content) throws Exception {
        TaskTests.call("/msg/send", TaskTests.session(userId), new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -1).put("target_id", TASK_ID).put("msg_type", msgType).put("data", content))));
    }

    /** the task's newest messages as another member's client gets them */
    static JSONArray history(long userId) throws Exception {
        return TaskTests.call("/msg/listbytaskid", TaskTests.session(userId), new JSONObject().put("task_id", TASK_ID).put("seq", 0)
                .put("end_time", 0).put("count", 20).put("is_asc", 0)).getJSONArray("data");
    }

    /** the task's messages that mention the member, as his client gets them */
    static JSONArray atMessages(long userId) throws Exception {
        return TaskTests.call("/msg/atmsglist", TaskTests.session(userId), new JSONObject().put("task_id", TASK_ID)).getJSONArray("data");
    }
}
