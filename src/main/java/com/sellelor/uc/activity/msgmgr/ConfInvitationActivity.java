/*
 * Declares an activity whose onCreate only calls the base class and sets no layout, and whose
 * click handler does nothing.
 */
package com.sellelor.uc.activity.msgmgr;

import android.os.Bundle;
import android.view.View;

import com.sellelor.uc.activity.BaseActivity;

public class ConfInvitationActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }
}
