package com.cydelix.tangmeeting.invitation.Dialing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.util.VerifyUtil;

/**
 * Invites someone by typing a phone number (and a name): the number joins the chosen invitees
 * and the page answers with action "dialing".
 */
public class DailingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_dialing);
        final EditText nameView = (EditText) findViewById(R.id.gnet_dialing_name);
        final EditText numberView = (EditText) findViewById(R.id.gnet_dialing_number);
        final TextView errorView = (TextView) findViewById(R.id.gnet_dialing_error);
        findViewById(R.id.gnet_dialing_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberView.getText().toString().trim();
                if (VerifyUtil.isPhoneNumValid(DailingActivity.this, number) != 0) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                String name = nameView.getText().toString().trim();
                BeanCollection contact = new BeanCollection("", TextUtils.isEmpty(name) ? number : name, number, "", "");
                contact.setFrom(2);
                ContactCollection.getInstance().addContact(contact);
                Intent data = new Intent();
                data.putExtra("action", "dialing");
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
