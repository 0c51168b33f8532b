package com.sellelor.tasksdk;

import android.os.Looper;

import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.util.UserUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the task SDK tests: signing in to the task stand-in and waiting for async results. */
final class TaskTests {

    private TaskTests() {
    }

    /** Runs the main looper until the condition holds (services answer from worker threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Signs in with a seed user's access token, as the IM login does, and waits for the data sync. */
    static void login(long userId) {
        TaskListenerAPI.instance();
        final int[] synced = {0};
        ServiceFactory.instance().getSyncListener().registerEvent(new com.sellelor.tasksdk.core.event.SyncEvent.ISyncDownEvent() {
            @Override
            public void onSyncDown(int callId, com.sellelor.tasksdk.common.ReturnData<Integer> result) {
                synced[0]++;
            }
        });
        ServiceFactory.instance().getUserService().login(new AuthorizeInfo("task-token-" + userId, 0, 0,
                UserUtil.getAuthClientInfo(RuntimeEnvironment.getApplication()), null));
        waitFor("login", () -> ServiceFactory.instance().getUserService().isLogined());
        waitFor("sync down", () -> synced[0] > 0);
    }
}
