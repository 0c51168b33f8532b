/*
 * Chat history search screen that inflates its search layout and lets the cancel text close the
 * screen.
 */
package com.sellelor.uc.activity.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;

public class ChatSearchHistoryActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ChatSearchHistoryActivity";

    private EditText search_edt;
    private TextView cancle_tv;
    private ListView listview;
    private RelativeLayout noResult_rl;
    private ImageView searchClear_iv;
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_history_search);
        findViews();
    }

    /**
     * Binds only the search field and the cancel text, and routes taps on the cancel text to
     * onClick.
     */
    private void findViews(){
        search_edt = (EditText) findViewById(R.id.layer_search_et);
        cancle_tv = (TextView) findViewById(R.id.layer_search_cancel);
        cancle_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel goes through onBackPressed, the same path as the back key.
        if (v.getId() == R.id.layer_search_cancel) {
            // cancel
            onBackPressed();
        }
    }
}
