/*
 * Lists the available notification sounds, plays a preview when a row is tapped, and returns the
 * chosen sound. Names and ids come from the sound_name and sound_id resource arrays, and the
 * sounds are loaded from Constants.sound_res_id into a SoundPool keyed from 1. A tap stores the
 * row's id in selectedVoice and redraws the list so the check mark follows it. The complete button
 * saves that id through the settings manager and returns it under "extra_voice" with RESULT_OK.
 * The order in onCreate matters: views come before the adapter that fills listView, and the
 * adapter comes before processData, which reads voiceIds.
 */
package com.sellelor.uc.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 声音提示
 */
public class MsgNoticePromptActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = "MsgNoticePromptActivity";

    /**
     * Set by the adapter's constructor and used by its getView.
     */
    private LayoutInflater inflater;
    private soundAdapter adapter;
    TextView titleView;
    ImageView backButton;
    Button completeButton;
    ListView listView;
    ImageView selectIcon;

    /**
     * Holds a value from the sound_id array, not a row position; getView compares it with each
     * Voice.index.
     */
    int selectedVoice;
    SoundPool soundPool;
    /**
     * Maps keys 1, 2, 3 and so on to the SoundPool ids returned by load, in the order of
     * Constants.sound_res_id.
     */
    SparseIntArray soundIds;

    List<Voice> voices;
    int[] voiceIds;
    private Context instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_voice_list);
        instance = this;
        initView();
        initSounds();
        initAdapter();
        processData();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.common_title_tv);
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        backButton.setVisibility(View.VISIBLE);
        completeButton = (Button) findViewById(R.id.common_complete_btn);
        completeButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.list);
        selectIcon = (ImageView) findViewById(R.id.common_prompt_sel);

        titleView.setText(R.string.setting_base_notice_message_prompt);

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        completeButton.setOnClickListener(this);
    }

    private void processData() {
        // Defaults to the first id in sound_id when the caller passes no "extra_voice".
        selectedVoice = getIntent().getIntExtra("extra_voice", voiceIds[0]);
    }

    private void initAdapter() {
        String[] voiceName = getResources().getStringArray(R.array.sound_name);
        voiceIds = instance.getResources().getIntArray(R.array.sound_id);
        voices = new ArrayList<>();
        // Reads voiceIds at the same index as each name, so sound_id needs at least as many
        // entries as sound_name.
        for (int i = 0, len = voiceName.length; i < len; i++) {
            Voice voice = new Voice();
            voice.index = voiceIds[i];
            voice.voice = voiceName[i];
            voices.add(voice);
        }
        if (voices != null) {
            adapter = new soundAdapter(instance, voices);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void initSounds() {
        // Allows at most 10 sounds to play at once, on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundIds = new SparseIntArray();
        int soundKey = 1;
        for (int resid : Constants.sound_res_id) {
            // Keys start at 1 to line up with the position + 1 that onItemClick passes to
            // playSound.
            soundIds.put(soundKey, soundPool.load(this, resid, 1));
            soundKey++;
        }
    }

    /**
     * Plays a loaded sound at the music stream's current volume ratio; for example, volume 5 of 15
     * plays at about 0.33 on both channels. A loop of 0 plays the sound once, and a rate of 1f
     * keeps normal speed.
     */
    private void playSound(int sound, int loop) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        soundPool.play(soundIds.get(sound), volumnRatio, volumnRatio, 1, loop, 1f);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.common_back_btn) {
            onBackPressed();

        } else if (i == R.id.common_complete_btn) {
            commitNotice();

        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (soundPool != null) {
            // Releases the pool; the fields are cleared after it.
            soundPool.release();
        }
        soundPool = null;
        soundIds = null;
        listView = null;
        instance = null;
        super.onDestroy();
    }

    /**
     * Persists the selection through the settings manager before returning it, so the stored value
     * changes before the caller handles the result.
     */
    public void commitNotice() {
        AppFactory.getSettingsMgr().updateVoicePromptType(selectedVoice);
        Intent data = new Intent().putExtra("extra_voice", selectedVoice);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d", v.getId(), position, id);
        // Row position p plays the sound loaded from entry p of Constants.sound_res_id, which is
        // stored under key p + 1.
        playSound(position + 1, 0);
        // Stores the row's sound_id value; notifyDataSetChanged then redraws the rows so that only
        // the row with that id shows the check icon.
        selectedVoice = voiceIds[position];
        LogUtil.d(TAG, "--selectedVoiceInt= %s", selectedVoice);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the Voice list; each row shows the name, plus a check icon when the row's index
     * equals the activity's selectedVoice.
     */
    public class soundAdapter extends BaseAdapter {

        private List<Voice> list;
        /**
         * When true, every check icon is hidden.
         */
        private boolean checkBtnHidden = false;

        public soundAdapter(Context context, List<Voice> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            checkBtnHidden = false;
        }

        public void setCheckBtnHidden(boolean hidden) {
            checkBtnHidden = hidden;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Searches the list by display name; with no match it logs and returns the last entry.
         */
        public Voice getVoice(String voice) {
            int size = getCount();
            for (int i = 0; i < size; i++) {
                if (voice.equals(list.get(i).voice)) {
                    return list.get(i);
                }
            }
            LogUtil.w(TAG, "getCountryCode-> can't countryCode by %s", voice);
            return list.get(size - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LogUtil.d(TAG, "getView->position = %d", position);
            SoundItem item;
            // Reuses a recycled row and its SoundItem holder when one is passed in; otherwise it
            // inflates a row and attaches a new holder as the view's tag.
            LinearLayout soundLayout = (LinearLayout) convertView;
            if (soundLayout == null) {
                item = new SoundItem();
                soundLayout = (LinearLayout) inflater.inflate(R.layout.setting_notice_message_prompt, null);
                item.nameView = (TextView) soundLayout.findViewById(R.id.settings_sound_name_tv);
                item.checkView = (ImageView) soundLayout.findViewById(R.id.settings_sound_check_btn);
                soundLayout.setTag(item);
            } else {
                item = (SoundItem) soundLayout.getTag();
            }

            Voice voice = list.get(position);
            item.nameView.setText(voice.voice);

            if (checkBtnHidden) {
                item.checkView.setVisibility(View.GONE);
            } else {
                if (selectedVoice == voice.index) {
                    item.checkView.setVisibility(View.VISIBLE);
                } else {
                    item.checkView.setVisibility(View.GONE);
                }
            }

            return soundLayout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row, which BaseAdapter answers
            // with true for every row.
            return false;
        }

        /**
         * Holds a row's views, kept in the row's tag.
         */
        public class SoundItem {
            TextView nameView;
            ImageView checkView; // icon选择按钮
        }
    }

    /**
     * One list entry: index is the value from sound_id and voice is the display name.
     */
    public class Voice implements Serializable {
        private static final long serialVersionUID = 6174546517729742347L;

        public int index;
        public String voice;
    }

}
