package com.sellelor.uc.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.SystemInit;

/***
 * 关于界面
 */
public class AboutGnetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutGnetActivity";

    private TextView titleTV;

    private TextView recordTV;

    private TextView versionTV;

    private ImageView backBtn;

    /***
     * 版权
     */
    private RelativeLayout copyrightLV;

    /***
     * 隐私策略
     */
    private RelativeLayout privacyLV;

    private RelativeLayout newVersionArea;

    private TextView newVersionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById finds none of these views.
        setContentView(R.layout.setting_about_gnet);
        initView();
        initData();
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        // The option text view in the shared title bar is reused here as the link to the version
        // record screen.
        recordTV = (TextView) findViewById(R.id.common_option_tv);
        versionTV = (TextView) findViewById(R.id.version_number);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);

        titleTV.setText(R.string.setting_base_about_cydelix);
        copyrightLV = (RelativeLayout) findViewById(R.id.copyright);
        privacyLV = (RelativeLayout) findViewById(R.id.privacy);
        newVersionArea = (RelativeLayout) findViewById(R.id.new_version_prompt_area);
        newVersionTV = (TextView) findViewById(R.id.new_version_prompt_tv);

        backBtn.setOnClickListener(this);
        copyrightLV.setOnClickListener(this);
        privacyLV.setOnClickListener(this);
        newVersionTV.setOnClickListener(this);
        recordTV.setOnClickListener(this);

        backBtn.setVisibility(View.VISIBLE);
        recordTV.setVisibility(View.VISIBLE);
        recordTV.setTextColor(getResources().getColor(R.color.base_bg_dark_blue));
        // With the single-argument setTextSize, 15 is read as scaled pixels (sp).
        recordTV.setTextSize(15);
        recordTV.setText(R.string.setting_version_record);
    }

    private void initData() {
        String versionNum = getString(R.string.app_version);
        // The version resource string is inserted into the about-version template as its format
        // argument.
        versionTV.setText(getString(R.string.setting_base_about_cydelix_version, versionNum));
        
        // If the custom_client resource is true, the view with id parent is hidden in this build.
        if (getResources().getBoolean(R.bool.custom_client)) {
            findViewById(R.id.parent).setVisibility(View.GONE);
        }

        if (SystemInit.needUpgrade(Constants.vInfo, false)) {
            newVersionArea.setVisibility(View.VISIBLE);
            String newVersionExist = getString(R.string.setting_new_version_exist);
            String updateNow = getString(R.string.setting_app_update_now);
            SpannableString str = new SpannableString(newVersionExist + updateNow);
            int strLen = str.length();
            // The span starts one character past the end of the first string and stops before the
            // last character. For example, lengths of 5 and 4 give a total of 9 and colour the
            // characters from index 6 to index 7.
            str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.soft_blue)), newVersionExist.length() + 1, strLen - 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            newVersionTV.setText(str);
        } else {
            newVersionArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.copyright:
                intent = new Intent(this, CopyrightAndPrivacyActivity.class);
                intent.putExtra("DESCRIPTION:", 1);
                startActivity(intent);
                break;
            case R.id.privacy:
                intent = new Intent(this, CopyrightAndPrivacyActivity.class);
                intent.putExtra("DESCRIPTION:", 2);
                startActivity(intent);
                break;
            case R.id.new_version_prompt_tv:
                LogUtil.i(TAG, "start update");
                SystemInit.tryUpgrade(AboutGnetActivity.this, true, false);
                break;
            case R.id.common_back_btn :
                // The title-bar back icon behaves the same as the system back key.
                onBackPressed();
                break;
            case R.id.common_option_tv :
                intent = new Intent(this, VersionRecordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
