package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.ui.contact.TaskMemListActivity;
import com.sellelor.tasksdk.ui.search.GlobalSearchActivity;
import com.sellelor.tasksdk.ui.task.TaskCalendarListActivity;
import com.sellelor.tasksdk.ui.time.TaskTimeListActivity;
import com.sellelor.tasksdk.ui.user.InboxRuleSettingActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.settings.MeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other list screens: tasks by time, by member and by tag, global search, calendar events, settings. */
@RunWith(StandInRunner.class)
public class ScreensTest {
    private MainActivity main;

    @Before
    public void start() {
        main = TaskTests.shell("zhangsan@example.com");
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return TaskTests.buildActivity(screen, intent).setup().get();
    }

    /** Whether a text view or an adapter item (a task by its name) under the view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) {
            return true;
        }
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListAdapter a = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < a.getGroupCount(); g++) {
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    if (matches(a.getChild(g, c), text)) {
                        return true;
                    }
                }
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                if (matches(a.getItem(i), text)) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(Object item, String text) {
        return item instanceof Task ? text.equals(((Task) item).taskName) : item != null && String.valueOf(item).contains(text);
    }

    private static void waitShows(final Activity screen, final String text) {
        TaskTests.waitFor(text, () -> shows(screen.getWindow().getDecorView(), text));
    }

    @Test
    public void tasksByTimeListTheTasksDueInTheRange() {
        // 2025-12-30 .. 2026-01-02: 完成需求文档 is due on 12-31, 设计评审 on 01-01
        Intent intent = intent(TaskTimeListActivity.class).putExtra("extra_time_from_type", 1)
                .putExtra("extra_start_time", 1767052800000L).putExtra("extra_end_time", 1767312000000L - 1);
        TaskTimeListActivity screen = open(TaskTimeListActivity.class, intent);
        waitShows(screen, "完成需求文档");
        waitShows(screen, "设计评审 #评审");
    }

    @Test
    public void tasksOfAMemberListWhatTheMemberExecutes() {
        Intent intent = intent(TaskMemListActivity.class).putExtra("extra_member", DBManager.instance().getUserDAO().queryMember(1002L).getData());
        TaskMemListActivity screen = open(TaskMemListActivity.class, intent);
        waitShows(screen, "完成需求文档");
    }

    @Test
    public void tagListShowsTheTaggedTasks() {
        // a tag (the "#name " form) searched from the global search lists the tasks carrying it
        GlobalSearchActivity screen = open(GlobalSearchActivity.class, intent(GlobalSearchActivity.class).putExtra("tag", "#评审 "));
        waitShows(screen, "设计评审 #评审");
    }

    @Test
    public void globalSearchFindsATaskByName() {
        GlobalSearchActivity screen = open(GlobalSearchActivity.class, intent(GlobalSearchActivity.class).putExtra("tag", "宣传"));
        waitShows(screen, "准备宣传材料");
    }

    @Test
    public void calendarEventsOfATask() throws Exception {
        // the menu of 完成需求文档 (张三's to-do session of 产品发布), 日程
        TaskTests.lisiAdds("准备发布会场地");
        TaskTests.taskMenu(TaskTests.openTask(main, "完成需求文档"), "日程");
        waitShows(TaskTests.next(TaskCalendarListActivity.class), "需求评审会");
    }

    /** Settings: an inbox rule made in the settings (王五's manifests go to 工作) is listed and synced up. */
    @Test
    public void inboxRuleMadeInTheSettingsIsListedAndSyncedUp() throws Exception {
        // Me, 任务设置
        main.findViewById(com.sellelor.uc.R.id.userIconEntry).performClick();
        ImFlow.next(MeActivity.class).findViewById(com.sellelor.uc.R.id.tudou_setting_layout).performClick();
        SettingActivity settings = TaskTests.next(SettingActivity.class);
        settings.findViewById(R.id.ts_setting_inbox_create_area).performClick();
        InboxRuleSettingActivity rule = open(InboxRuleSettingActivity.class, shadowOf(settings).getNextStartedActivity());

        // from whom: the member picker opens once the existing rules are loaded
        rule.findViewById(R.id.ts_setting_inbox_rule_from_who_area).performClick();
        final Intent[] picker = {null};
        TaskTests.waitFor("member picker", () -> (picker[0] = shadowOf(rule).getNextStartedActivity()) != null);
        shadowOf(rule).receiveResult(picker[0], Activity.RESULT_OK,
                new Intent().putExtra("extra_member", CacheManager.instance().getMember(1003)));
        // to where: the folder picker
        rule.findViewById(R.id.ts_setting_inbox_rule_to_where_area).performClick();
        Folder work = DBManager.instance().getFolderDAO().querySingle(21L).getData();
        shadowOf(rule).receiveResult(shadowOf(rule).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_folder", work));
        rule.findViewById(R.id.tv_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ts_task_transfer_manager_positive_btn).performClick();
        TaskTests.waitFor("rule saved", rule::isFinishing);

        waitShows(settings, "工作");
        TaskTests.waitFor("rule synced up", () -> {
            List<?> rules = DBManager.instance().getInboxRuleDAO().getUnSyncedList(0, 20).getData();
            return rules == null || rules.isEmpty();
        });
        String session = TaskTests.session(1001);
        JSONObject sync = TaskTests.call("/mf/sync", session, new JSONObject().put("start_time", 0).put("count", 200)
                .put("data_type", 19).put("is_first_sync", 1));
        assertTrue(sync.toString(), sync.toString().contains("\"from_manager_id\":1003"));
    }
}
