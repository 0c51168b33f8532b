package com.sellelor.tasksdk;

import android.app.Application;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.SystemInit;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.StandInRunner;
import standin.task.TaskServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-in, sync down, sync up of local edits, and the relogin after a session timeout. */
@RunWith(StandInRunner.class)
@Config(application = Application.class)
public class SyncTest {

    @Before
    public void start() {
        ContextHolder.init(RuntimeEnvironment.getApplication());
        SystemInit.init(RuntimeEnvironment.getApplication());
        TaskTests.login(1001);
    }

    @Test
    public void loginSyncsDownTheUsersManifestsAndTasks() {
        List<String> open = new java.util.ArrayList<>();
        for (Task t : DBManager.instance().getTaskDAO().queryTaskList(101).getData()) {
            open.add(t.taskName);
        }
        assertTrue(open.toString(), open.contains("完成需求文档") && open.contains("设计评审 #评审"));
        assertTrue(!open.contains("搭建测试环境"));
        assertEquals("产品发布", DBManager.instance().getMfDAO().querySingle(101L).getData().mfName);
    }

    @Test
    public void createdTaskIsSyncedUpAndGetsTheServersId() {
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

    @Test
    public void sessionTimeoutLogsInAgainAndResendsTheRequest() {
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
}
