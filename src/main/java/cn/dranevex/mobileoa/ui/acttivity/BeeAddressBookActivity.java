package cn.dranevex.mobileoa.ui.acttivity;

import android.content.Intent;
import android.os.Bundle;

import cn.dranevex.mobileoa.ui.BaseActivity;

/**
 * The IM's address book (HoneyBee is the IM): opens the IM library's address book screen.
 */
public class BeeAddressBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClassName(this, "com.sellelor.uc.activity.contact.AddressBookActivity"));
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
