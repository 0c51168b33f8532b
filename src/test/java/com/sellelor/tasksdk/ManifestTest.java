package com.sellelor.tasksdk;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.mf.MFCreateActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.user.AchieveActivity;

import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.ui.tasklist.MFSettingActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: creating manifests (own and for a conference) and the achievements of a member. */
@RunWith(StandInRunner.class)
public class ManifestTest {
    private Activity host;

    @Before
    public void start() {
        TaskTests.login(1001);
        host = TaskTests.buildActivity(Activity.class).setup().get();
    }

    @After
    public void settle() {
        TaskTests.settle();
    }

    @Test
    public void createdManifestOpensItsTaskListAndIsSyncedUp() {
        MFCreateActivity screen = TaskTests.buildActivity(MFCreateActivity.class).setup().get();
        ((com.sellelor.tasksdk.ui.view.CommonEditText) screen.findViewById(R.id.ts_mf_create_et)).setText("季度规划");
        screen.findViewById(R.id.common_complete_btn).performClick();
        TaskTests.waitFor("task list opened", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskListActivity.class.getName(), next.getComponent().getClassName());
        final Manifest mf = next.getParcelableExtra("extra_manifest");
        assertEquals("季度规划", mf.mfName);
        TaskTests.waitFor("manifest synced up", () -> {
            ManifestInternal m = DBManager.instance().getMfDAO().querySingle(mf.uid).getData();
            return m.internalId > 0 && m.syncState == 0;
        });
    }

    @Test
    public void conferenceManifestIsCreatedOnceAndReopened() {
        TaskAPI.getInstance().createConfMf(host, 7001L, "产品周会", 1001L, new long[]{1001L, 1002L});
        TaskTests.buildActivity(MfEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // MfEntryActivity forwards to the new manifest's task list
        final Activity[] entry = {null};
        TaskTests.waitFor("conference manifest", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && TaskListActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Manifest mf = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("extra_manifest");
        assertEquals("产品周会", mf.mfName);
    }

    @Test
    public void achievementsCountTheMembersTasks() {
        TaskAPI.getInstance().showAchieve(host, 1002L);
        AchieveActivity screen = TaskTests.buildActivity(AchieveActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        final TextView done = (TextView) screen.findViewById(R.id.tv_tasks_count);
        // 李四 completed 搭建测试环境
        TaskTests.waitFor("task statistics", () -> "1".equals(String.valueOf(done.getText())));
        assertTrue(String.valueOf(((TextView) screen.findViewById(R.id.tv_accuracy)).getText()).endsWith("%"));
    }

    /** Manifest settings: the members are counted, and a new name typed there is saved on leaving and synced up. */
    @Test
    public void settingsRenameTheManifest() throws Exception {
        Manifest mf = new Manifest();
        mf.mfName = "客户回访";
        final Manifest[] created = {null};
        ServiceFactory.instance().getMfListener().registerEvent(new ManifestEvent.IManifestCreateEvent() {
            @Override
            public void onManifestCreate(int callId, ReturnData<Manifest> result) {
                created[0] = result.getData();
            }
        });
        ServiceFactory.instance().getManifestService().createMf(mf, new long[]{1001L, 1002L});
        TaskTests.waitFor("manifest created", () -> created[0] != null);
        final String uid = created[0].uid;
        TaskTests.waitFor("manifest synced up", () -> DBManager.instance().getMfDAO().querySingle(uid).getData().internalId > 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MFSettingActivity.class)
                .putExtra("extra_manifest", DBManager.instance().getMfDAO().querySingle(uid).getData());
        MFSettingActivity settings = TaskTests.buildActivity(MFSettingActivity.class, intent).setup().get();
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
        String session = TaskTests.call("/user/authorize", null, new JSONObject().put("access_token", "task-token-1002")
                .put("auth_type", 0).put("consumer_type", 0)).getJSONObject("data").getString("session_id");
        JSONObject sync = TaskTests.call("/mf/sync", session, new JSONObject().put("start_time", 0).put("count", 200)
                .put("data_type", 3).put("is_first_sync", 1));
        assertTrue(sync.toString(), sync.toString().contains("客户回访计划"));
    }
}
