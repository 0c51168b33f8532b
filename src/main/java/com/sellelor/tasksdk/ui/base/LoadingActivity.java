/*
 * Gate page shown before the SDK's main UI. It reads a target Intent from the extra_intent extra
 * and starts it once the user service reports a login. Until then it shows either progress or an
 * error with a retry button. Login start and result callbacks arrive through TaskListenerAPI,
 * which it registers with in initListener and leaves on success and in onDestroy. Retrying calls
 * UserUtil.retryLogin and waits for onLoginResult.
 */
package com.sellelor.tasksdk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.service.IUserService;
import com.sellelor.tasksdk.util.UserUtil;

/**
 * 初始化页面,用于SDK鉴权，加载任务数据
 *
 */
public class LoadingActivity extends BaseActivity implements TaskListenerAPI.ILoginListener {
    private static final String TAG = LoadingActivity.class.getSimpleName();

    private TextView errorMsgTV;

    private Button retryBtn;

    private View mContentView;

    private Intent targetIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_init_loading);

        // initView must run first because initListener and initData use retryBtn and errorMsgTV.
        initView();
        initListener();
        initData();
        LogUtil.i(TAG, "onCreate");
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);

        TextView titleTV = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        titleTV.setText(R.string.ts_main_ui_title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        errorMsgTV = (TextView) findViewById(R.id.ts_common_desc_tv);
        retryBtn = (Button) findViewById(R.id.ts_common_reload_btn);
        mContentView = findViewById(R.id.ts_common_container);
    }

    private void initListener() {
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retryAuthorize();
            }
        });

        TaskListenerAPI.instance().registerListener(this);
    }

    private void initData() {
        targetIntent = getIntent().getParcelableExtra("extra_intent");
        // With no target there is nothing to forward to, so the page closes at once.
        if(targetIntent == null) {
            LogUtil.e(TAG, "not found parcelable extra_intent");
            finish();
            return;
        }

        LogUtil.i(TAG, "intent.class:%s", targetIntent.getComponent());

        IUserService userService = ServiceFactory.instance().getUserService();
        // Already logged in: forward straight to the target and close without showing the loading
        // state.
        if(userService.isLogined()) {
            gotoTargetUI();
            finish();
            return;
        }

        boolean isLogining = userService.isLogining();
        if(isLogining) {
            // 正在执行鉴权操作，显示Loading动画
            showProgress(true);
        } else {
            // 未开始鉴权操作，或鉴权失败，显示提示信息
            showProgress(false);
            // Neither logged in nor logging in, so the stored login error code picks the message
            // shown.
            int errCode = userService.getLoginErrCode();
            handleErrorCode(errCode);
        }

    }

    private void retryAuthorize() {
        showProgress(true);
        UserUtil.retryLogin();
    }

    private void handleErrorCode(int errCode) {
        // Only 15555 hides the retry button; 13333 and every other code keep it visible, and any
        // unlisted code shows the generic load-failed text.
        switch (errCode) {
            case 13333:
                errorMsgTV.setText(getString(R.string.ts_init_authorize_13333));
                retryBtn.setVisibility(View.VISIBLE);
                break;
            case 15555:
                errorMsgTV.setText(getString(R.string.ts_init_authorize_15555));
                retryBtn.setVisibility(View.GONE);
                break;

            default:
                errorMsgTV.setText(getString(R.string.ts_init_load_failed_msg));
                retryBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoginStart() {
        showProgress(true);
    }

    @Override
    public void onLoginResult(int errorCode, boolean isCache) {
        if(errorCode == 0) {
            gotoTargetUI();

            // Unregistered here as well as in onDestroy so no further login callbacks reach this
            // finishing page.
            TaskListenerAPI.instance().unregisterListener(this);
            finish();
        } else {
            // A nonzero code means failure; clearing progress turns the button back into an
            // enabled retry.
            showProgress(false);
            LogUtil.e(TAG, "onLoginResult->invalid errorCode :%d", errorCode);
            handleErrorCode(errorCode);
        }

    }

    private void gotoTargetUI() {
        startActivity(targetIntent);
    }

    @Override
    protected void onDestroy() {
        TaskListenerAPI.instance().unregisterListener(this);
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Progress is shown on the retry button itself: while loading it shows the loading text and is
     * disabled so a retry cannot be started twice, otherwise it shows the retry label and is
     * enabled.
     */
    private void showProgress(boolean shouldShow) {
        if(shouldShow) {
            retryBtn.setText(R.string.ts_init_loading_msg);
            retryBtn.setEnabled(false);
        } else {
            retryBtn.setText(R.string.ts_init_retry_label);
            retryBtn.setEnabled(true);
        }
    }

}
