package com.cydelix.tangmeeting.meeting.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.VerifyUtil;

/**
 * The dialler of a phone join: the user types the number the meeting calls (a "#" before an
 * extension). The number comes back as the extra "PhoneNum"; an empty one joins without audio.
 * Extra "TYPE" 2 asks for the number only, without the no-audio choice.
 */
public class PhoneCallActivity extends Activity {
    private EditText numberView;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnet_activity_phone_call);
        numberView = (EditText) findViewById(R.id.gnet_phone_call_number);
        errorView = (TextView) findViewById(R.id.gnet_phone_call_error);
        View noAudio = findViewById(R.id.gnet_phone_call_no_audio);
        noAudio.setVisibility(getIntent().getIntExtra("TYPE", 1) == 2 ? View.GONE : View.VISIBLE);
        findViewById(R.id.gnet_phone_call_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberView.getText().toString().trim();
                String main = number.contains("#") ? number.substring(0, number.indexOf('#')) : number;
                if (VerifyUtil.isPhoneNumValid(PhoneCallActivity.this, main) != 0) {
                    errorView.setVisibility(View.VISIBLE);
                    return;
                }
                finishWith(number);
            }
        });
        noAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith("");
            }
        });
        findViewById(R.id.gnet_phone_call_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void finishWith(String number) {
        Intent data = new Intent();
        data.putExtra("PhoneNum", number);
        setResult(RESULT_OK, data);
        finish();
    }
}
