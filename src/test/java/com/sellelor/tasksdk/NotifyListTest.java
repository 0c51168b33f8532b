package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the notification list of a manifest (TaskAPI.showNotifyList / the IM's task session). */
@RunWith(StandInRunner.class)
public class NotifyListTest {

    @Before
    public void start() {
        TaskTests.login(1001);
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void notifyListShowsEachTasksLatestMessage() {
        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putLong("extra_mf_id", 101);
        extras.putString("extra_mf_name", "产品发布");
        TaskAPI.getInstance().showNotifyList(host, extras);
        Intent intent = shadowOf(host).getNextStartedActivity();
        TaskNotifyActivity screen = TaskTests.buildActivity(TaskNotifyActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("notifications", () -> find(list, "完成需求文档") != null);
        TaskNotify notify = find(list, "完成需求文档");
        assertTrue(notify.dataContent, notify.dataContent.contains("请确认一下截止时间"));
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
