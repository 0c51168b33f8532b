/*
 * Lets the user enter a login domain, prefilled from the stored preference "advanced_domain_name".
 * The complete button trims the text and checks it is not empty. It then saves it back to that
 * preference and returns it to the caller under "extra_advanced_domain" with RESULT_OK. The
 * title-bar back button and the system back key both return RESULT_CANCELED with no data. onCreate
 * binds views, then listeners, then data, so the edit field exists before the stored value is
 * written into it.
 */
package com.sellelor.uc.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;

public class AdvancedOptionsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the Context for toasts; set to null in onDestroy.
     */
    Context activityContext;
    EditText domainInputET; //domain输入框

    ImageView optionBtn;
    ImageView backBtn;
    TextView titleTV;
    TextView domainInstructTV;

    /**
     * Read from the launching intent's "extra_user_account" extra; null when the caller did not
     * set it.
     */
    String userAccount;
    /**
     * Holds the stored value after initData, then the trimmed input each time the complete button
     * is pressed.
     */
    String domainName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_advanced_options);
        activityContext = this;
        initView();
        initListener();
        initData();

    }

    private void initView() {
        domainInstructTV = (TextView) findViewById(R.id.init_domain_instruct_tv);
        domainInputET = (EditText) findViewById(R.id.init_domain_tv);
        optionBtn = (ImageView) findViewById(R.id.common_option_btn);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.login_advanced_title));
        optionBtn.setImageResource(R.drawable.btn_complete_selector);
        optionBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
    }

    private void initListener() {
        optionBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initData() {
        userAccount = getIntent().getStringExtra("extra_user_account");
        domainName = PreferenceMgr.getInstance().getStringConfigValue("advanced_domain_name");//使用SharedPreferences数据中的'advanced_domain_name'对应的值

        // An empty or missing stored value leaves the field with its layout default.
        if (!TextUtils.isEmpty(domainName)) {
            domainInputET.setText(domainName);
        }
    }

    @Override
    protected void onStart() {
        LogUtil.d("AdvancedOptionsActivity", "onStart");
        // Focus is requested in onStart rather than onCreate, so it is applied again whenever the
        // screen comes back into view.
        domainInputET.requestFocus();
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d("AdvancedOptionsActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("AdvancedOptionsActivity", "onDestroy");
        activityContext = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("AdvancedOptionsActivity", "onBackPressed");
        // The title-bar back button routes here too, so both ways out report a cancel rather than
        // a saved domain.
        setResult(RESULT_CANCELED);//点击手机back按钮时直接返回上一界面
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.common_option_btn://‘完成’按钮点击事件
                // Trimming means " abc " is saved as "abc", while input of only spaces becomes ""
                // and is rejected by verifyDomain.
                domainName = domainInputET.getText().toString().trim();//要将空格去掉
                if (verifyDomain(domainName)) {//Notes：验证'domain'输入框中的内容是否有效
                    // Saved before finishing so the next visit to this screen shows it; the same
                    // value is handed back in the result intent.
                    PreferenceMgr.getInstance().setStringConfigValue("advanced_domain_name", domainName);//保存domain
                    Intent intent = new Intent();
                    intent.putExtra("extra_advanced_domain", domainName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            default:
                break;
        }
    }

    /**
     * Only emptiness is checked, so any non-empty text passes; on failure the user gets a toast
     * and the cursor is put back in the domain field.
     */
    private boolean verifyDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            PromptUtil.showToastMessage(getString(R.string.login_advanced_domain_empty_msg), activityContext, true);
            requestViewFocus(domainInputET);
            return false;
        }

        return true;
    }
}
