package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.ui.mf.MFTransferManagerActivity;
import org.json.JSONArray;
import org.robolectric.shadows.ShadowDialog;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.mf.MFCreateActivity;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.user.AchieveActivity;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.settings.MeActivity;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.ui.tasklist.MFSettingActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manifests (create, settings, transfer; the conference manifest) and the achievements of a member. */
@RunWith(StandInRunner.class)
public class ManifestTest {

    @After
    public void settle() {
        TaskTests.settle();
    }

    /** A manifest made from a task's 移动 picker (新建清单, from 张三's to-do session): handed back to the picker, and synced up. */
    @Test
    public void manifestCreatedFromATasksMovePickerIsSyncedUp() throws Exception {
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("准备发布会场地");
        TaskTests.taskMenu(TaskTests.openTask(main, "准备发布会场地"), "移动");
        ImFlow.click(TaskTests.next(MFSelectActivity.class).getWindow().getDecorView(), "新建清单");
        MFCreateActivity screen = TaskTests.next(MFCreateActivity.class);
        ((com.sellelor.tasksdk.ui.view.CommonEditText) screen.findViewById(R.id.ts_mf_create_et)).setText("季度规划");
        screen.findViewById(R.id.common_complete_btn).performClick();
        TaskTests.waitFor("manifest handed back", screen::isFinishing);
        final Manifest mf = shadowOf(screen).getResultIntent().getParcelableExtra("extra_manifest");
        assertEquals("季度规划", mf.mfName);
        TaskTests.waitFor("manifest synced up", () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(mf.uid).getData();
            return m.internalId > 0 && m.syncState == 0;
        });
    }

    /** 新建清单 from the task main screen: its 完成 tapped twice quickly makes one manifest. */
    @Test
    public void manifestTappedTwiceIsCreatedOnce() {
        TaskTests.login(1001);
        Activity host = TaskTests.buildActivity(Activity.class).setup().get();
        TaskAPI.getInstance().showMainUI(host);
        com.sellelor.tasksdk.ui.base.MainActivity home = TaskTests.buildActivity(com.sellelor.tasksdk.ui.base.MainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.ts_common_create_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ts_main_list_bottom_create_mf).performClick();
        MFCreateActivity screen = TaskTests.next(MFCreateActivity.class);
        ((com.sellelor.tasksdk.ui.view.CommonEditText) screen.findViewById(R.id.ts_mf_create_et)).setText("年度总结");
        screen.findViewById(R.id.common_complete_btn).performClick();
        screen.findViewById(R.id.common_complete_btn).performClick();
        TaskTests.waitFor("manifest created", screen::isFinishing);
        final int[] made = {0, 0};
        // a second create, if one went out, lands within these rounds
        TaskTests.waitFor("creates answered", () -> {
            made[0] = 0;
            for (Manifest m : DBManager.instance().getMfDAO().getManifestList(1001L, false).getData()) {
                made[0] += "年度总结".equals(m.mfName) ? 1 : 0;
            }
            return ++made[1] > 20;
        });
        assertEquals(1, made[0]);
    }

    /** 张三's weekly meeting (会议 tab, its detail): he creates its task group there, and the detail opened again enters it. */
    @Test
    public void conferenceDetailCreatesItsTaskGroupAndThenEntersIt() {
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        ConferenceCalendarActivity calendar = ImFlow.tab(main, com.sellelor.uc.R.id.home_conf_radiobtn, ConferenceCalendarActivity.class);
        taskGroup(calendar, "创建会议任务群").performClick();
        TaskTests.next(MfEntryActivity.class);
        Manifest mf = TaskTests.next(TaskListActivity.class).getIntent().getParcelableExtra("extra_manifest");
        assertEquals("项目周会", mf.mfName);

        taskGroup(calendar, "进入会议任务群").performClick();
        TaskTests.next(MfEntryActivity.class);
        assertEquals(mf.uid, ((Manifest) TaskTests.next(TaskListActivity.class).getIntent().getParcelableExtra("extra_manifest")).uid);
    }

    /** The weekly meeting's detail opened from the tab; its task group row once the task server has answered (the local answer comes first). */
    private static View taskGroup(ConferenceCalendarActivity calendar, String shown) {
        final boolean[] answered = {false};
        BroadcastReceiver server = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answered[0] |= !intent.getBooleanExtra("mf_is_local", true);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(server, new IntentFilter("com.sellelor.uc.action.updateTudouConfMf"));
        ImFlow.click(calendar.getWindow().getDecorView(), "项目周会");
        View group = ImFlow.next(ConferenceMsgActivity.class).findViewById(com.sellelor.uc.R.id.conf_mf_layout);
        ImFlow.waitFor(() -> answered[0]);
        broadcasts.unregisterReceiver(server);
        assertEquals(shown, ImFlow.text(group).trim());
        return group;
    }

    @Test
    public void achievementsCountTheMembersTasks() {
        // 李四's IM start, his achievements from Me (任务)
        MainActivity main = TaskTests.shell("lisi@example.com");
        main.findViewById(com.sellelor.uc.R.id.userIconEntry).performClick();
        ImFlow.next(MeActivity.class).findViewById(com.sellelor.uc.R.id.todo_achieve_layout).performClick();
        AchieveActivity screen = TaskTests.next(AchieveActivity.class);
        final TextView done = (TextView) screen.findViewById(R.id.tv_tasks_count);
        // 李四 completed 搭建测试环境
        TaskTests.waitFor("task statistics", () -> "1".equals(String.valueOf(done.getText())));
        assertTrue(String.valueOf(((TextView) screen.findViewById(R.id.tv_accuracy)).getText()).endsWith("%"));
    }

    /** 清单设置 (产品发布's list, its more menu): the members are counted, and a new name typed there is saved on leaving and synced up. */
    @Test
    public void settingsRenameTheManifest() throws Exception {
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("确认发布日期");
        final String uid = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
        TaskListActivity list = TaskTests.taskList(main);
        MFSettingActivity settings = settings(list);
        TaskTests.ownToolbar(settings, settings.getString(R.string.ts_task_list_setting), R.drawable.ts_common_back_btn);
        final TextView members = (TextView) settings.findViewById(R.id.ts_task_setting_all_member_num);
        TaskTests.waitFor("member count", () -> String.valueOf(members.getText()).contains("3"));
        final com.sellelor.tasksdk.ui.view.CommonEditText name = (com.sellelor.tasksdk.ui.view.CommonEditText) settings.findViewById(R.id.ts_task_setting_name);
        name.setText("产品发布计划");
        final String typed = name.getText();
        settings.onBackPressed();
        TaskTests.waitFor("renamed and synced up", () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(uid).getData();
            return "产品发布计划".equals(m.mfName) && m.syncState == 0;
        }, () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(uid).getData();
            return m.mfName + " syncState " + m.syncState + " id " + m.internalId + ", typed " + typed + ", field " + name.getText();
        });

        // 李四, a member, gets the new name
        String session = TaskTests.session(1002);
        JSONObject sync = TaskTests.call("/mf/sync", session, new JSONObject().put("start_time", 0).put("count", 200)
                .put("data_type", 3).put("is_first_sync", 1));
        assertTrue(sync.toString(), sync.toString().contains("产品发布计划"));

        // 产品发布 named back (the stand-in serves the class's other tests, whose to-do row is 产品发布)
        settings = settings(list);
        ((com.sellelor.tasksdk.ui.view.CommonEditText) settings.findViewById(R.id.ts_task_setting_name)).setText("产品发布");
        settings.onBackPressed();
        TaskTests.waitFor("named back", () -> "产品发布".equals(DBManager.instance().getMfDAO().querySingle(uid).getData().mfName)
                && DBManager.instance().getMfDAO().querySingle(uid).getData().syncState == 0);
    }

    /** 清单设置 of 产品发布: its manager 张三 hands it to a member picked in MFTransferManagerActivity. */
    @Test
    public void managementTransferredToAMemberIsSyncedUp() throws Exception {
        MainActivity main = TaskTests.shell("zhangsan@example.com");
        TaskTests.lisiAdds("确认发布日期");
        final String uid = DBManager.instance().getMfDAO().queryUidByInternalId(101).getData();
        MFSettingActivity settings = settings(TaskTests.taskList(main));
        settings.findViewById(R.id.ts_mf_transfer_manager_btn).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        MFTransferManagerActivity picker = TaskTests.buildActivity(MFTransferManagerActivity.class, pick).setup().get();
        final ListView members = (ListView) picker.findViewById(R.id.ts_common_list_view);
        TaskTests.waitFor("members listed", () -> row(members, 1002L) >= 0);
        int row = row(members, 1002L);
        members.performItemClick(members.getChildAt(row - members.getFirstVisiblePosition()), row, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ts_task_transfer_manager_positive_btn).performClick();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TaskTests.waitFor("transferred and synced up", () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(uid).getData();
            return m.getManagerId() == 1002L && m.syncState == 0;
        });
        long id = DBManager.instance().getMfDAO().querySingle(uid).getData().internalId;
        JSONObject sync = TaskTests.call("/mf/sync", TaskTests.session(1002), new JSONObject().put("start_time", 0).put("count", 200)
                .put("data_type", 3).put("is_first_sync", 1));
        // 李四 hands 产品发布 back from his own client (the stand-in serves the class's other tests)
        JSONObject back = new JSONObject().put("job_id", 1).put("data_id", id).put("action", 3).put("data_type", 3)
                .put("data", new JSONObject().put("mf_id", id).put("manager_id", 1001));
        TaskTests.syncedDownAfter("manager back", () -> TaskTests.call("/batch/sync", TaskTests.session(1002),
                new JSONObject().put("data_list", new JSONArray().put(back))));
        JSONArray mfs = sync.getJSONObject("data").getJSONArray("data_list");
        for (int i = 0; i < mfs.length(); i++) {
            if (mfs.getJSONObject(i).getLong("mf_id") == id) {
                assertEquals(1002L, mfs.getJSONObject(i).getLong("manager_id"));
                return;
            }
        }
        throw new AssertionError(sync.toString());
    }

    /** 清单设置 from the list: its toolbar's 更多, the menu's 清单设置. */
    private static MFSettingActivity settings(TaskListActivity list) {
        TaskTests.toolbarWord(list, R.string.ts_tasklist_more_title);
        ImFlow.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.ts_task_list_setting));
        return TaskTests.next(MFSettingActivity.class);
    }

    /** The list position of a member's row (headers included), or -1. */
    private static int row(ListView list, long userId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Member && ((Member) item).userId == userId) {
                return i;
            }
        }
        return -1;
    }
}
