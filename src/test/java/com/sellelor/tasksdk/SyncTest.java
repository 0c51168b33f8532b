package com.sellelor.tasksdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.view.View;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;


import standin.task.TaskServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync: uploads of local edits, the scheduled and network-change syncs, the relogin after a session timeout. */
@RunWith(StandInRunner.class)
public class SyncTest {

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void createdTaskIsSyncedUpAndGetsTheServersId() {
        TaskTests.login(1001);
        Task task = new Task();
        task.taskName = "撰写发布说明";
        task.mfId = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
        final ReturnData<?>[] created = {null};
        ServiceFactory.instance().getTaskListener().registerEvent(new TaskEvent.ITaskCreateEvent() {
            @Override
            public void onTaskCreate(int callId, ReturnData<Task> result) {
                created[0] = result;
            }
        });
        ServiceFactory.instance().getTaskService().createTask(task);
        TaskTests.waitFor("task created", () -> created[0] != null);
        final String uid = ((Task) created[0].getData()).uid;
        // the local id (negative) is replaced by the server's once /batch/sync answers
        TaskTests.waitFor("task synced up", () -> {
            TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            return t.internalId > 0 && t.syncState == 0;
        });
    }

    /** 产品发布 pulled at sign-in keeps the server's task order (0), not its manager's id (张三, 1001). */
    @Test
    public void pulledManifestKeepsItsTaskOrder() {
        TaskTests.login(1001);
        String uid = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
        assertEquals(0, DBManager.instance().getMfDAO().querySingle(uid).getData().taskOrderBy);
    }

    @Test
    public void sessionTimeoutLogsInAgainAndResendsTheRequest() {
        TaskTests.login(1001);
        TaskServer.expireSessions();
        String oldSession = CacheManager.instance().getSessionId();
        // a relogin within 30 s of the last login is skipped
        CacheManager.instance().getUser().lastLoginTime -= 60 * 1000;
        final ReturnData<?>[] loaded = {null};
        ServiceFactory.instance().getTaskListListener().registerEvent(new TaskListEvent.ITaskListByTimeEvent() {
            @Override
            public void onTimeTaskListLoad(int callId, ReturnData<Map<Category, List<Task>>> result) {
                loaded[0] = result;
            }
        });
        ServiceFactory.instance().getTaskListService().queryTaskListByTime(0L, Long.MAX_VALUE, 20, 0L, 0, null);
        TaskTests.waitFor("task list by time", () -> loaded[0] != null);
        assertTrue("code " + loaded[0].getCode(), loaded[0].isOK());
        assertTrue(!oldSession.equals(CacheManager.instance().getSessionId()));
    }

    @Test
    public void scheduledSyncPullsAChangeMadeOnAnotherClient() throws Exception {
        TaskTests.login(1001);
        // 王五 adds a task to 市场活动 from his own client
        String session = TaskTests.session(1003);
        JSONObject job = new JSONObject().put("job_id", 1).put("data_id", -7).put("action", 1).put("data_type", 5)
                .put("data", new JSONObject().put("task_id", -7).put("mf_id", 102).put("task_name", "预订展位")
                        .put("creator_id", 1003).put("executor_id", 1003).put("is_complete", 0));
        JSONObject reply = TaskTests.call("/batch/sync", session, new JSONObject().put("data_list", new JSONArray().put(job)));
        final long taskId = reply.getJSONArray("success_data").getJSONObject(0).getLong("data_id");

        // the 5-minute alarm set at login fires the sync broadcast
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        TaskTests.waitFor("task of the other client", () -> DBManager.instance().getTaskDAO().querySingle(taskId).isOK());
        assertEquals("预订展位", ((Task) DBManager.instance().getTaskDAO().querySingle(taskId).getData()).taskName);
    }

    /**
     * A change on another client reaches the open list at once: the task stand-in tells the other
     * members by the IM's to-do message, which the IM start hands to the task SDK (no alarm, no
     * new sign-in, no screen opened again).
     */
    @Test
    public void changeOnAnotherClientReachesTheOpenListOverTheIm() throws Exception {
        // 张三's IM start up to his shell; 产品发布's list from its to-do session (李四's new task gives it)
        com.sellelor.uc.activity.MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("确认发布日期");
        final View screen = TaskTests.taskList(main).getWindow().getDecorView();
        TaskTests.waitFor("list shown", () -> ScreensTest.shows(screen, "完成需求文档"));

        // 李四 renames a task of 产品发布 and adds one from his own client
        JSONArray jobs = new JSONArray()
                .put(new JSONObject().put("job_id", 1).put("data_id", 1101).put("action", 3).put("data_type", 5)
                        .put("data", new JSONObject().put("task_id", 1101).put("task_name", "完成需求文档（终稿）")))
                .put(new JSONObject().put("job_id", 2).put("data_id", -8).put("action", 1).put("data_type", 5)
                        .put("data", new JSONObject().put("task_id", -8).put("mf_id", 101).put("task_name", "补充验收标准")
                                .put("creator_id", 1002).put("executor_id", 1002).put("is_complete", 0)));
        TaskTests.call("/batch/sync", TaskTests.session(1002), new JSONObject().put("data_list", jobs));
        TaskTests.waitFor("changes shown", () -> ScreensTest.shows(screen, "完成需求文档（终稿）") && ScreensTest.shows(screen, "补充验收标准"));
    }

    @Test
    public void taskMadeOfflineIsUploadedWhenTheNetworkComesBack() {
        TaskTests.login(1001);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            Task task = new Task();
            task.taskName = "离线记录的任务";
            task.mfId = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
            final ReturnData<?>[] created = {null};
            ServiceFactory.instance().getTaskListener().registerEvent(new TaskEvent.ITaskCreateEvent() {
                @Override
                public void onTaskCreate(int callId, ReturnData<Task> result) {
                    created[0] = result;
                }
            });
            ServiceFactory.instance().getTaskService().createTask(task);
            TaskTests.waitFor("task created", () -> created[0] != null);
            final String uid = ((Task) created[0].getData()).uid;
            TaskTests.settle();
            TaskInternal offline = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
            assertTrue("not uploaded without a network", offline.internalId < 0 && offline.syncState == 1);

            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TaskTests.waitFor("task uploaded", () -> {
                TaskInternal t = (TaskInternal) DBManager.instance().getTaskDAO().querySingle(uid).getData();
                return t.internalId > 0 && t.syncState == 0;
            });
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }
}
