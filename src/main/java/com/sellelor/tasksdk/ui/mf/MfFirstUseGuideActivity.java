/*
 * Shows a guide screen on first use, with the window behind it dimmed, that the back key cannot
 * dismiss. One button opens MFCreateActivity and the other only closes the guide. Both paths set
 * the user preference u_key_already_guide_first_use to true before finishing, so the flag is
 * recorded whichever button is pressed.
 */
package com.sellelor.tasksdk.ui.mf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.core.CacheManager;

/**
 * Function: 首次使用引导界面
 */
public class MfFirstUseGuideActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MfFirstUseGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims whatever lies behind this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.ts_mf_first_use_guide);
        initView();
        LogUtil.i(TAG, "onCreate");
    }

    private void initView() {
        findViewById(R.id.ts_firstuse_create_btn).setOnClickListener(this);
        findViewById(R.id.ts_common_close_btn).setOnClickListener(this);
    }

    /**
     * Leaving out the super call keeps Back from finishing the activity, so only the two buttons
     * can close it.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键, 只能通过按钮关闭引导页面
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ts_firstuse_create_btn) { // 创建清单
            startCreateMf();
        } else if (v.getId() == R.id.ts_common_close_btn) { // 关闭引导界面
            closeGuideUI();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 进入创建清单界面
     */
    private void startCreateMf() {
        // The create screen is started before finish, so it opens while this guide is removed from
        // the back stack.
        startActivity(new Intent(this, MFCreateActivity.class));
        updateFirstUseFlag();
        finish();
    }

    private void closeGuideUI() {
        updateFirstUseFlag();
        finish();
    }

    /**
     * 更新已经首次引导使用标记
     */
    private void updateFirstUseFlag() {
        // The key is written to the per-user preferences, so the flag is kept separately for each
        // user.
        CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_first_use", true);
    }
}
