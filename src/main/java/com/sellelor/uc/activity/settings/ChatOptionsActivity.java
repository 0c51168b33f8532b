package com.sellelor.uc.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;

/**
 * 聊天设置：聊天字体大小（在 ChatFontSizeOptionsActivity 中选择）和语音消息用听筒播放。
 */
public class ChatOptionsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final int REQUEST_FONT_SIZE = 1;

    private TextView fontSizeTV;
    private Switch earphoneSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_chat_options);

        ImageView backBtn = (ImageView) findViewById(R.id.common_back_btn);
        TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
        RelativeLayout fontSizeLayout = (RelativeLayout) findViewById(R.id.chat_fontsize_layout);
        fontSizeTV = (TextView) findViewById(R.id.chat_fontsize_tv);
        earphoneSwitch = (Switch) findViewById(R.id.chat_earphone_switch);

        titleTV.setText(R.string.chat_setting_label);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        fontSizeTV.setText(getFontSizeLabel(Constants.CHAT_TEXTSIZE_RESID));
        earphoneSwitch.setChecked(Constants.CHATVOICE_EARPHONE_SWITCH);
        earphoneSwitch.setOnCheckedChangeListener(this);
    }

    private String getFontSizeLabel(int textSizeResId) {
        if (textSizeResId == R.dimen.ChatLargeTextSize) {
            return getString(R.string.setting_chatsetting_fontsize_big);
        } else if (textSizeResId == R.dimen.ChatMiddleTextSize) {
            return getString(R.string.setting_chatsetting_fontsize_middle);
        }
        return getString(R.string.setting_chatsetting_fontsize_small);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.chat_fontsize_layout) {
            Intent intent = new Intent(this, ChatFontSizeOptionsActivity.class);
            intent.putExtra(ChatOptionsActivity.class.getSimpleName(), fontSizeTV.getText().toString());
            startActivityForResult(intent, REQUEST_FONT_SIZE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!AppFactory.getSettingsMgr().updateEarphoneState(isChecked).isSuccessFul()) {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FONT_SIZE) {
            // 字体选择页在完成时已更新 Constants.CHAT_TEXTSIZE_RESID，返回时未改变
            fontSizeTV.setText(getFontSizeLabel(Constants.CHAT_TEXTSIZE_RESID));
        }
    }
}
