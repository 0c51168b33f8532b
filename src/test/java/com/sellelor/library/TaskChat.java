package com.sellelor.library;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.base.LibTestUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.ui.ChatBaseFragment;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The task chat, the chat kit's user, opened as the program opens it: the task SDK signs in to the
 * task stand-in (as at the IM login) and TaskAPI.showTask shows the task screen with its chat tab.
 * Another member's client talks to the stand-in directly.
 */
final class TaskChat {
    /** 设计评审: 张三 (signed in here), 李四 and 王五 are members of its manifest */
    static final long TASK_ID = 1102;
    static final long LISI = 1002;

    private TaskChat() {
    }

    /** signs in as 张三 (the calls the IM login makes) and opens the task's screen, chat tab shown */
    static TaskContentActivity open() throws Exception {
        if (new java.io.File("/tmp/lib-log-on").exists()) { org.robolectric.shadows.ShadowLog.stream = System.out; }
        TaskListenerAPI.instance();
        final int[] synced = {0};
        ServiceFactory.instance().getSyncListener().registerEvent(new SyncEvent.ISyncDownEvent() {
            @Override
            public void onSyncDown(int callId, ReturnData<Integer> result) {
                synced[0]++;
            }
        });
        TaskAPI.getInstance().initEnv(0, System.getProperty("task.server"));
        TaskAPI.getInstance().authorizeToken("task-token-1001", 0, 0, null);
        LibTestUtil.await(() -> ServiceFactory.instance().getUserService().isLogined() && synced[0] > 0);

        String uid = (String) DBManager.instance().getTaskDAO().queryUidByInternalId(TASK_ID).getData();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showTask(host, uid);
        TaskContentActivity screen = Robolectric.buildActivity(TaskContentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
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
        String session = call("/user/authorize", null, new JSONObject().put("access_token", "task-token-" + userId)
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        call("/msg/send", session, new JSONObject().put("data_list", new JSONArray().put(new JSONObject()
                .put("data_id", -1).put("target_id", TASK_ID).put("msg_type", msgType).put("data", content))));
    }

    /** the task's newest messages as another member's client gets them */
    static JSONArray history(long userId) throws Exception {
        String session = call("/user/authorize", null, new JSONObject().put("access_token", "task-token-" + userId)
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        return call("/msg/listbytaskid", session, new JSONObject().put("task_id", TASK_ID).put("seq", 0)
                .put("end_time", 0).put("count", 20).put("is_asc", 0)).getJSONArray("data");
    }

    /** the task's messages that mention the member, as his client gets them */
    static JSONArray atMessages(long userId) throws Exception {
        String session = call("/user/authorize", null, new JSONObject().put("access_token", "task-token-" + userId)
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        return call("/msg/atmsglist", session, new JSONObject().put("task_id", TASK_ID)).getJSONArray("data");
    }

    private static JSONObject call(String path, String session, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("task.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (session != null) {
            c.setRequestProperty("Session-Id", session);
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Waits until the task SDK runs no sync: its services outlive a test, and a sync whose result
     * is still queued at a test's end would stay "running" for the next one.
     */
    static void settle() throws Exception {
        final Object sync = ServiceFactory.instance().getSyncService();
        LibTestUtil.await(() -> !flag(sync, "isSyncingUp") && !flag(sync, "isSyncingDown") && !flag(sync, "isSyncingMsg"));
    }

    private static boolean flag(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(target);
    }
}
