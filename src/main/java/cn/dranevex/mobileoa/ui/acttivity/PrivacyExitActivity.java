/*
 * Shows the privacy layout and finishes the activity when its launch_iv_privacy view is tapped.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.view.View;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;

public class PrivacyExitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_privacy);
        // Called directly because nothing else here calls it; the other two lifecycle hooks are
        // empty.
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.launch_iv_privacy).setOnClickListener(v -> finish());
    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }
}
