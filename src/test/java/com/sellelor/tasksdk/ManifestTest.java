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

import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.event.ManifestEvent;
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

/** Job 6: manifests (create, settings, transfer; the conference manifest) and the achievements of a member. */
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

    /** Manifest settings: the members are counted, and a new name typed there is saved on leaving and synced up. */
    @Test
    public void settingsRenameTheManifest() throws Exception {
        TaskTests.login(1001);
        final String uid = createMf("客户回访");
        MFSettingActivity settings = openSettings(uid);
        TaskTests.ownToolbar(settings, settings.getString(R.string.ts_task_list_setting), R.drawable.ts_common_back_btn);
        final TextView members = (TextView) settings.findViewById(R.id.ts_task_setting_all_member_num);
        TaskTests.waitFor("member count", () -> String.valueOf(members.getText()).contains("2"));
        final com.sellelor.tasksdk.ui.view.CommonEditText name = (com.sellelor.tasksdk.ui.view.CommonEditText) settings.findViewById(R.id.ts_task_setting_name);
        name.setText("客户回访计划");
        final String typed = name.getText();
        settings.onBackPressed();
        TaskTests.waitFor("renamed and synced up", () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(uid).getData();
            return "客户回访计划".equals(m.mfName) && m.syncState == 0;
        }, () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(uid).getData();
            return m.mfName + " syncState " + m.syncState + " id " + m.internalId + ", typed " + typed + ", field " + name.getText();
        });

        // 李四, a member, gets the new name
        String session = TaskTests.session(1002);
        JSONObject sync = TaskTests.call("/mf/sync", session, new JSONObject().put("start_time", 0).put("count", 200)
                .put("data_type", 3).put("is_first_sync", 1));
        assertTrue(sync.toString(), sync.toString().contains("客户回访计划"));
    }

    /** Manifest settings: the manager hands the manifest to a member picked in MFTransferManagerActivity. */
    @Test
    public void managementTransferredToAMemberIsSyncedUp() throws Exception {
        TaskTests.login(1001);
        final String uid = createMf("展会筹备");
        MFSettingActivity settings = openSettings(uid);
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
        JSONArray mfs = sync.getJSONObject("data").getJSONArray("data_list");
        for (int i = 0; i < mfs.length(); i++) {
            if (mfs.getJSONObject(i).getLong("mf_id") == id) {
                assertEquals(1002L, mfs.getJSONObject(i).getLong("manager_id"));
                return;
            }
        }
        throw new AssertionError(sync.toString());
    }

    /** A manifest of 张三 and 李四, made through the manifest service and synced up; returns its uid. */
    private static String createMf(String name) {
        Manifest mf = new Manifest();
        mf.mfName = name;
        final Manifest[] created = {null};
        ManifestEvent.IManifestCreateEvent listener = (callId, result) -> created[0] = result.getData();
        ServiceFactory.instance().getMfListener().registerEvent(listener);
        ServiceFactory.instance().getManifestService().createMf(mf, new long[]{1001L, 1002L});
        TaskTests.waitFor("manifest created", () -> created[0] != null);
        ServiceFactory.instance().getMfListener().unregisterEvent(listener);
        final String uid = created[0].uid;
        TaskTests.waitFor("manifest synced up", () -> DBManager.instance().getMfDAO().querySingle(uid).getData().internalId > 0);
        return uid;
    }

    private static MFSettingActivity openSettings(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFSettingActivity.class)
                .putExtra("extra_manifest", DBManager.instance().getMfDAO().querySingle(uid).getData());
        return TaskTests.buildActivity(MFSettingActivity.class, intent).setup().get();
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
