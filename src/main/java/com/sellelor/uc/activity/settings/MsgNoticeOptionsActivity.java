/*
 * Shows and edits the message notification settings: vibration on or off, sound on or off, and
 * which notification sound is used. initView reads the stored values from SettingsDAO into the
 * switches and the sound label before it attaches listeners. Each switch change is written through
 * the settings manager and mirrored into static flags in Constants. Tapping the sound row opens
 * MsgNoticePromptActivity with the current selection, and its result updates the label and the
 * sound resource held in Constants.
 */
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
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;

public class MsgNoticeOptionsActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = MsgNoticeOptionsActivity.class.getSimpleName();

    TextView titleView;
    ImageView backButton;
    RelativeLayout voicePromptLayout;

    TextView voiceNameView;
    SettingsDAO settingsDao;

    Switch vibrateSwitch;
    Switch voiceSwitch;
    View hideLine;

    /**
     * Sound number currently shown; getVoiceName maps it to a name.
     */
    public int selectedVoice;

    int initialVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_notice_message);
        initView();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        voicePromptLayout = (RelativeLayout) findViewById(R.id.prompt_voice_RL);
        voiceNameView = (TextView) findViewById(R.id.away_right);
        vibrateSwitch = (Switch) findViewById(R.id.switch_shake);
        voiceSwitch = (Switch) findViewById(R.id.switch_voice);
        hideLine = findViewById(R.id.hide_line);
        settingsDao = AppFactory.getSettingDAO();
        // The initial and the selected sound both start from the stored "msgnotice_sound" value.
        initialVoice = settingsDao.getVoiceValue("msgnotice_sound", true);
        selectedVoice = initialVoice;
        voiceNameView.setText(getVoiceName(selectedVoice));
        vibrateSwitch.setChecked(settingsDao.getValue("msgnotice_vibrate_switch", true));
        voiceSwitch.setChecked(settingsDao.getValue("msgnotice_sound_switch", true));
        // The sound row is shown only when the stored sound switch is on; the divider's visibility
        // is set in onStart.
        if (settingsDao.getValue("msgnotice_sound_switch")) {
            voicePromptLayout.setVisibility(View.VISIBLE);
        } else {
            voicePromptLayout.setVisibility(View.GONE);
        }

        titleView.setText(R.string.setting_base_notice_message);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        voicePromptLayout.setOnClickListener(this);
        // Listeners are attached after the setChecked calls above, so loading the stored states
        // does not trigger writes.
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 设置震动开关
                if (isChecked) {
                    LogUtil.d(TAG, "isChecked=%s", isChecked);
                    // The vibration flag in Constants is set whatever the manager call returns.
                    AppFactory.getSettingsMgr().updateVibratePromptState(isChecked);
                    Constants.CHATNOTICE_VIBRATE_SWITCH = isChecked;
                } else {
                    LogUtil.d(TAG, "isChecked=%s", isChecked);
                    AppFactory.getSettingsMgr().updateVibratePromptState(isChecked);
                    Constants.CHATNOTICE_VIBRATE_SWITCH = isChecked;
                }
            }
        });

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 设置声音开关
                if (isChecked) {
                    voicePromptLayout.setVisibility(View.VISIBLE);
                    hideLine.setVisibility(View.VISIBLE);
                    // The sound flag in Constants changes only when the manager reports success,
                    // while the row and divider visibility follow the switch either way.
                    if (AppFactory.getSettingsMgr().updateVoicePromptState(isChecked).isSuccessFul()) {
                        Constants.CHATNOTICE_SOUND_SWITCH = true;
                    }
                } else {
                    voicePromptLayout.setVisibility(View.GONE);
                    hideLine.setVisibility(View.GONE);
                    if (AppFactory.getSettingsMgr().updateVoicePromptState(isChecked).isSuccessFul()) {
                        Constants.CHATNOTICE_SOUND_SWITCH = false;
                    }
                }

            }
        });
    }

    @Override
    protected void onStart() {
        // Hides the divider when sound is off, because initView sets only the row's visibility and
        // not the divider's.
        if (!voiceSwitch.isChecked()) {
            hideLine.setVisibility(View.GONE);
        }
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        settingsDao = null;
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();

        } else if (id == R.id.prompt_voice_RL) {
            Intent intent = new Intent(this, MsgNoticePromptActivity.class);
            intent.putExtra("extra_voice", selectedVoice);
            // Request code 7 is the one onActivityResult handles.
            startActivityForResult(intent, 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current selection unchanged.
        if (RESULT_OK != resultCode || null == data) {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
            return;
        }

        LogUtil.d(TAG, "onActivityResult->requestCode = %d, resultCode = %d, data = %s", requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                selectedVoice = data.getIntExtra("extra_voice", 0);
                voiceNameView.setText(getVoiceName(selectedVoice));
                // Shifts the sound number down by one before looking up its resource; for example,
                // sound 3 passes 2.
                Constants.CHATNOTICE_SOUND_RESID = Constants.getVoiceResId(selectedVoice - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Sound numbers are 1-based positions in the sound_name array, so 3 gives entry 2; 0 is mapped
     * to entry 10 rather than to an index of -1.
     */
    private String getVoiceName(int voice) {
        String[] voiceName = getResources().getStringArray(R.array.sound_name);
        if (voice == 0) {
            return voiceName[10];
        }
        return voiceName[voice - 1];
    }

}
