package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.BaseActivity;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.MailNetHttp;

/**
 * The mail application of the home page. The mailbox opens as a web page of the mail system
 * (the setting "mail.server"); before the user's mail password has been kept (MailLoginActivity,
 * result 100) the mail login comes first.
 */
public class CEMailActivity extends BaseActivity {

    private static final int MAIL_LOGIN_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (TextUtils.isEmpty(AppConfig.getInstance(this).pwd())) {
            startActivityForResult(new Intent(this, MailLoginActivity.class), MAIL_LOGIN_REQUEST);
        } else {
            openMailbox();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MAIL_LOGIN_REQUEST && resultCode == 100) {
            openMailbox();
        } else {
            finish();
        }
    }

    private void openMailbox() {
        String mailbox = System.getProperty(MailNetHttp.SERVER_SETTING, "https://mail.corp.example/");
        ActSkip.toWebView(this, getString(R.string.home), "电子邮箱", AppUtil.getUrl(this, mailbox));
        finish();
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
}
