package com.sellelor.sdk.control.main.audio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseActivity;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.util.ActivityUtils;

/**
 * 选择国家/地区区号；选中后以"country_code"返回区号并关闭
 */
public class SelectAreaCodeActivity extends BaseActivity implements ISelectAreaCode {
    private SelectAreaCodePresneter mPresenter;

    @Override
    protected void getViews() {
        setContentView(R.layout.gsdk_control_activity_select_area_code);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        SelectAreaCodeFragment fragment = (SelectAreaCodeFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = SelectAreaCodeFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), fragment, R.id.content_frame);
        }
        mPresenter = new SelectAreaCodePresneter(fragment, this);
        mPresenter.setmListener(this);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected int getPageMode() {
        return 1;
    }

    @Override
    protected IPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected View getReConnectView() {
        return null;
    }

    @Override
    public void selectAreaCode(String areaCode, String areaCodeName) {
        Intent data = new Intent();
        data.putExtra("country_code", areaCode);
        data.putExtra("country_name", areaCodeName);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
