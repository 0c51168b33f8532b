/*
 * Shows a fixed contact page in a ProgressWebView under a TabBarView. The bar's back and close
 * buttons, and the hardware back key, each finish the activity.
 */
package cn.dranevex.mobileoa.ui.acttivity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.view.ProgressWebView;
import cn.dranevex.mobileoa.view.TabBarView;

public class ContactUsActivity extends BaseActivity {



    @BindView(R.id.activity_contact_us_wv)
    ProgressWebView mWebView;
    @BindView(R.id.tbv_activity_browser_bar)
    TabBarView mTbvBar;

    private WebSettings mWebSettings;
    private String CONTACT_URL;

    private static final String PHONE_NUM = "tel";
    private static final String EMAIL_ADDRES = "mailto";


    private View.OnClickListener _browserBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ButterKnife.bind(this); //绑定
        initView();
    }

    @Override
    public void loadDataAndShowUi() {

    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initView() {
        initBtnListenser();
        // The page address is fixed. Nothing is read from the Intent, so every launch shows the
        // same page.
        mWebView.loadUrl("https://oa.example/email.html");
    }

    private void initBtnListenser() {
        // findViewById returns the same view that ButterKnife already bound to this field, so the
        // title and listeners below apply to that bar.
        mTbvBar = (TabBarView) findViewById(R.id.tbv_activity_browser_bar);
        mTbvBar.setTitle("联系我们");
        mTbvBar.setBackListener(_browserBack);
        mTbvBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the whole activity instead of stepping back through the web view's
        // history. The super call still runs for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
