package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.yydcdut.sdlv.expand.DragExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;



import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task main screen (TaskAPI.showMainUI): folders, manifests and smart lists. */
@RunWith(StandInRunner.class)
public class MainScreenTest {

    @Before
    public void start() {
        TaskTests.login(1001);
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void showMainUiListsFoldersManifestsAndSmartLists() {
        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showMainUI(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MainActivity main = TaskTests.buildActivity(MainActivity.class, intent).setup().get();
        final DragExpandableListView list = (DragExpandableListView) main.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("manifest list", () -> list.getExpandableListAdapter() != null
                && list.getExpandableListAdapter().getGroupCount() >= 4);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(String.valueOf(adapter.getGroup(i)));
        }
        String all = names.toString();
        assertTrue(all, all.contains("产品发布") && all.contains("市场活动") && all.contains("我执行的") && all.contains("工作"));
    }
}
