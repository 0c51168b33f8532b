/*
 * Lets the user pick auto, visible or invisible for one smart folder whose type and current value
 * arrive as intent extras. The toolbar title follows the type, and a mark is shown next to the
 * current choice. A tap sends an update with the type as key and the chosen value as value. The
 * screen changes its mark and closes only when a successful update comes back for that same type.
 */
package com.sellelor.tasksdk.ui.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.event.UserEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;

public class SmartMFSettingActivity extends BaseActivity
        implements
        View.OnClickListener, UserEvent.IUpdateSettingEvent {

    private static final String TAG = "SmartMFSettingActivity";

    private Toolbar toolbar;
    private TextView tvTitle;
    private RelativeLayout rlVisible, rlAuto, rlInvisible;
    private ImageView ivVisible, ivAuto, ivInvisible;

    /**
     * Both are read from the intent in initData and default to -1 when the extra is missing.
     */
    private int mfType;
    private int mfValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_setting_smart_mf);
        LogUtil.i(TAG, "onCreate");
        // initToolBar and initView must run before initData, because setToolbarTitle writes
        // tvTitle and setVisibility writes the three marks.
        initToolBar();
        initView();
        registerEvent();
        initData();
    }

    private void initView() {
        rlVisible = (RelativeLayout) findViewById(R.id.rl_visible);
        ivVisible = (ImageView) findViewById(R.id.iv_visible);

        rlAuto = (RelativeLayout) findViewById(R.id.rl_auto);
        ivAuto = (ImageView) findViewById(R.id.iv_auto);

        rlInvisible = (RelativeLayout) findViewById(R.id.rl_invisible);
        ivInvisible = (ImageView) findViewById(R.id.iv_invisible);

        rlVisible.setOnClickListener(this);
        rlAuto.setOnClickListener(this);
        rlInvisible.setOnClickListener(this);
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        tvTitle = (TextView) findViewById(R.id.ts_common_title_tv);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // With a missing type, no title case matches and titleRes stays 0; with a missing value,
        // setVisibility matches no case and the marks keep their layout visibility.
        mfType = getIntent().getIntExtra("extra_mf_type", -1);
        mfValue = getIntent().getIntExtra("extra_mf_visible_value", -1);

        setToolbarTitle(mfType);
        setVisibility(mfValue);
    }

    private void registerEvent() {
        ServiceFactory.instance().getUserListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getUserListener().unregisterEvent(this);
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();

        // 1 = visible, 0 = auto, 2 = invisible
        if (vID == R.id.rl_visible) {
            mfValue = 1;
        } else if (vID == R.id.rl_auto) {
            mfValue = 0;
        } else if (vID == R.id.rl_invisible) {
            mfValue = 2;
        }

        // mfValue changes before the request, but the marks are not redrawn here; they follow the
        // answer in onUpdateSettingReturn. Both numbers are sent as decimal strings, e.g. choosing
        // invisible sends keyValue "2".
        ServiceFactory.instance().getUserService().updateSetting("smart_mf_visible", "" + mfType, "" + mfValue);
    }

    @Override
    public void onUpdateSettingReturn(int callId, ReturnData<UserSetting> retData) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, retData);

        if (retData.isOK()) {

            UserSetting userSetting = retData.getData();
            if (userSetting != null) {
                // The Integer from valueOf is unboxed for this comparison, so it is a numeric
                // match; an update for another folder type is ignored and the screen stays open. A
                // non-numeric keyName or keyValue throws NumberFormatException.
                if (Integer.valueOf(userSetting.keyName) == mfType) {
                    mfValue = Integer.valueOf(userSetting.keyValue);
                    setVisibility(mfValue);
                    finish();
                }
            }

        } else {
            // On failure only the error is logged; the screen stays open with the old mark, so the
            // user can tap again.
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, retData.getCode());
        }
    }

    private void setToolbarTitle(int mfType) {
        int titleRes = 0;
        switch (mfType) {
            case Constants.SMARTMF_TYPE_ASSIGN_ME:
                titleRes = R.string.ts_mf_assign_me_name;
                break;
            case Constants.SMARTMF_TYPE_STAR:
                titleRes = R.string.ts_mf_star_name;
                break;
            case Constants.SMARTMF_TYPE_TODAY:
                titleRes = R.string.ts_mf_today_name;
                break;
            case Constants.SMARTMF_TYPE_WEEK:
                titleRes = R.string.ts_mf_week_name;
                break;
        }

        tvTitle.setText(titleRes);
    }

    private void setVisibility(int mfValue) {
        switch (mfValue) {
            case 0:
                ivVisible.setVisibility(View.GONE);
                ivAuto.setVisibility(View.VISIBLE);
                ivInvisible.setVisibility(View.GONE);
                break;
            case 1:
                ivVisible.setVisibility(View.VISIBLE);
                ivAuto.setVisibility(View.GONE);
                ivInvisible.setVisibility(View.GONE);
                break;
            case 2:
                ivVisible.setVisibility(View.GONE);
                ivAuto.setVisibility(View.GONE);
                ivInvisible.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Removes the user listener registered in onCreate before the activity is destroyed.
        unregisterEvent();
        super.onDestroy();
    }
}
