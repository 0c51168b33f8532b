/*
 * Hosts a BTWebView that fills the main layout and loads the page named by the "webViewUrl" extra.
 * The tab bar is hidden, but both its close and back listeners finish the activity. When the
 * "name" extra is "打卡", location permission is requested through PermissionUtils. Activity results
 * are passed on to the web view, and the web view is destroyed together with the activity.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.permission.PermissionUtils;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.TabBarView;

import com.brideria.bluetooth.BTWebView;

/**
 * 办公记录
 */

public class OfficeRecordActivity extends BaseActivity {
    private BTWebView btWebview;


    private TabBarView mTbvBar;
    private LinearLayout layoutMain;


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_record);

        layoutMain = (LinearLayout) findViewById(R.id.activity_office_record_ll_main);

        // Built in code and added with MATCH_PARENT in both directions so it fills layoutMain.
        btWebview = new BTWebView(this);
        LinearLayout.LayoutParams mWebParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutMain.addView(btWebview, mWebParams);

        String  webViewUrl = getIntent().getStringExtra("webViewUrl");
        String name = getIntent().getStringExtra("name");

        // Either extra may be null; string concatenation then logs the text "null".
        Log.d("=====devtag=====",name+"  :  "+webViewUrl);

        btWebview.setData(webViewUrl);

        mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_office_record_bar);
        // The bar starts hidden, yet its listeners are still wired so either button closes the
        // screen if it is shown.
        mTbvBar.setVisibility(View.GONE);
        mTbvBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTbvBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The constant is written first, so a missing name compares false instead of throwing.
        if("打卡".equals(name)){
            PermissionUtils.requstPermission(OfficeRecordActivity.this, PermissionUtils.PermissionEnum.LOCATION);
        }

    }

    @Override
    public void initView() {

    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        btWebview.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the web view with its request code, result code and data
        // unchanged.
        btWebview.setResult(requestCode,resultCode,data);
    }
}
