/*
 * Entry page for third-party callers that shows no UI of its own. Given a manifest uid it loads
 * that manifest; otherwise it creates a new manifest from the third-party extras. It registers for
 * manifest events first, stores the call id each request returns and ignores callbacks with any
 * other id. On success it opens TaskListActivity for the manifest and finishes; on failure it just
 * finishes.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;

/**
 * 第三方项目实例化清单入口页面
 *
 */
public class MfEntryActivity extends BaseActivity implements ManifestEvent.IManifestCreateEvent, ManifestEvent.IManifestLoadEvent {
    private static final String TAG = MfEntryActivity.class.getSimpleName();

    /** 清单创建CallID，无等待情况下，跳转到该清单 */
    private int createCallId = 0;

    /**
     * Call id returned by queryManifest and matched in onManifestLoad; it stays 0 when the create
     * path is taken.
     */
    private int loadCallId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_empty);

        // Registration happens before any request is issued, so the listeners are in place when a
        // result is delivered.
        registerListener();

        String mfUid = getIntent().getStringExtra("extra_mf_uid");
        if(TextUtils.isEmpty(mfUid)) {
            // Missing long extras fall back to 0 and a missing member array to null; all are
            // passed to submit unchanged.
            long thirdId = getIntent().getLongExtra("extra_mf_third_third_id", 0L);
            long thirdType = getIntent().getLongExtra("extra_mf_third_third_type", 0L);
            String thirdName = getIntent().getStringExtra("extra_mf_third_third_name");
            long creatorId = getIntent().getLongExtra("extra_mf_creator_id", 0L);
            long[] members = getIntent().getLongArrayExtra("extra_member_ids");
            submit(thirdId,thirdType,thirdName,creatorId,members);
        } else {
            loadCallId = ServiceFactory.instance().getManifestService().queryManifest(mfUid);
        }

    }

    private void registerListener() {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private void unregisterListener() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
    }

    @Override
    protected void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    private void submit(Long thirdId, Long thirdType, String thirdName,long creatorId, long[] members) {
        // thirdName must be non-null; a name that is empty after trimming closes the page without
        // creating anything.
        String trimName = thirdName.trim();
        if(TextUtils.isEmpty(trimName)) {
            // 名称不合法
            submitFailed();
            return;
        }

        final int MF_NAME_LEN_LIMIT = 40;
        // Cut by TxtUtil.subStringChinese to the limit of 40; how that limit counts characters is
        // decided inside TxtUtil.
        final String name = TxtUtil.subStringChinese(trimName, MF_NAME_LEN_LIMIT);

        Manifest mf = new Manifest();
        mf.mfName = name;
        mf.isSystemDefault = false;
        mf.mfType = Constants.MF_TYPE_COMMON;
        mf.creatorId = creatorId;// 没有默认设置为0
        mf.createTime = System.currentTimeMillis();
        // The order number is the creation time in milliseconds, so a later-created manifest gets
        // a larger value.
        mf.orderNum = mf.createTime;

        createCallId = ServiceFactory.instance().getManifestService().createMfByThird(mf, members, thirdId, thirdType);
        LogUtil.i(TAG, "submitCallId: %d", createCallId);
    }

    private void submitFailed() {
        finish();
    }

    @Override
    public void onManifestCreate(int callId, ReturnData<Manifest> result) {
        if(createCallId != callId) return;
        if (!result.isOK()) {
            LogUtil.w(TAG, "onManifestCreate failed, result: %s", result);
            finish();

            return;
        }

        Manifest mf = result.getData();

        long confId = mf.thirdId;
        // Queries the third-party record using the new manifest's thirdId, the literal type 1 and
        // the current user id. Its result is not awaited; the task list opens straight away.
        ServiceFactory.instance().getMfThirdService().getByThird(confId, 1L, CacheManager.instance().getUserId());
        LogUtil.i(TAG, "get conf mf, confId: %d", confId);

        openTaskList(mf);
    }

    @Override
    public void onManifestLoad(int callId, ReturnData<Manifest> result) {
        if(loadCallId != callId) return;
        if (!result.isOK()) {
            LogUtil.w(TAG, "onManifestLoad failed, result: %s", result);
            finish();

            return;
        }

        Manifest mf = result.getData();
        openTaskList(mf);
    }

    private void openTaskList(Manifest manifest) {
        Intent intent = new Intent(this, TaskListActivity.class);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("task_list_disable_move_opy", true);

        startActivity(intent);

        // Finishing after startActivity takes this empty entry page off the back stack, so going
        // back from the task list skips it.
        finish();
    }

}
