package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.ui.dialog.PrivacyDialog;

/**
 * The app's start screen. A user who is not signed in is asked to agree to the privacy policy
 * first (PrivacyDialog): declining leads to PrivacyExitActivity, agreeing to the ad splash
 * NewOpenAdActivity, which counts down and goes on to the guide, the login or, for a signed-in
 * user, the main tabs. A signed-in user, who agreed before, goes to the splash at once.
 */
public class LaunchActivity extends BaseActivity {

    private PrivacyDialog mPrivacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    @Override
    public void initView() {
    }

    @Override
    public void loadDataAndShowUi() {
        if (AppConfig.getInstance(this).isLogin()) {
            toSplash();
            return;
        }
        mPrivacyDialog = new PrivacyDialog(this);
        mPrivacyDialog.show();
    }

    @Override
    public void registerListener() {
        if (mPrivacyDialog == null) {
            return;
        }
        mPrivacyDialog.getTv_cancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyDialog.dismiss();
                startActivity(new Intent(LaunchActivity.this, PrivacyExitActivity.class));
                finish();
            }
        });
        mPrivacyDialog.getTv_confirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyDialog.dismiss();
                toSplash();
            }
        });
    }

    private void toSplash() {
        Intent intent = new Intent(this, NewOpenAdActivity.class);
        intent.putExtra("guanggaoUrl", AppConfig.getInstance(this).getGuanggaoUrl());
        startActivity(intent);
        finish();
    }
}
