/*
 * Shows a bar with an icon and message saying whether voice plays through the earpiece or the
 * speaker, then hides it after a delay. Both mode methods set the icon and text for the mode and
 * call show with the 3000 ms default. show keeps at most one pending hide task and replaces any
 * earlier one, so repeated calls extend the display.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.library.im.R;

/**
 * 耳机提示条
 */
public class VoiceModeBar extends RelativeLayout {
    private static final String TAG = "EarphoneBarWidget";
    private static final int DEFAULT_DISPLAY_TIME = 3000;
    private ImageView modeIcon;
    private TextView modeTV;
    /**
     * The pending hide callback, or null when none is scheduled; it is cleared both when canceled
     * and when it runs.
     */
    private Runnable delayTask;

    public VoiceModeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.im_common_earphone_bar, this, true);
        init();
    }

    public VoiceModeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceModeBar(Context context) {
        this(context, null);
    }

    private void init() {
        modeIcon = (ImageView) findViewById(R.id.common_earphone_bar_iv);
        modeTV = (TextView) findViewById(R.id.common_earphone_bar_tv);
    }

    /**
     * 切换模式
     */
    public void switchEarphoneMode(boolean isEarphoneMode) {
        // Uses the switch message strings, while initEarphoneMode uses the plain mode messages;
        // the icons are the same in both.
        LogUtil.d(TAG, "switchEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
        if (isEarphoneMode) {
            modeIcon.setImageResource(R.mipmap.chat_earphone_icon);
            modeTV.setText(R.string.chat_voice_switch_earphone_msg);
        } else {
            modeIcon.setImageResource(R.mipmap.chat_speaker_icon);
            modeTV.setText(R.string.chat_voice_switch_speaker_msg);
        }
        show(DEFAULT_DISPLAY_TIME);
    }

    /**
     * 初始化模式
     */
    public void initEarphoneMode(boolean isEarphoneMode) {
        LogUtil.d(TAG, "initEarphoneMode->isEarphoneMode = %b", isEarphoneMode);
        if (isEarphoneMode) {
            modeIcon.setImageResource(R.mipmap.chat_earphone_icon);
            modeTV.setText(R.string.chat_voice_earphone_msg);
        } else {
            modeIcon.setImageResource(R.mipmap.chat_speaker_icon);
            modeTV.setText(R.string.chat_voice_speaker_msg);
        }
        show(DEFAULT_DISPLAY_TIME);
    }

    /**
     * Makes the bar visible and cancels any earlier hide task before scheduling a new one; a delay
     * of zero or less keeps the bar visible until something else hides it.
     */
    public void show(int delayMillis) {
        setVisibility(View.VISIBLE);
        if (delayTask != null) {
            TimerUtil.cancelTask(delayTask);
            delayTask = null;
        }
        if (delayMillis > 0) {
            delayTask = new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    delayTask = null;
                }
            };
            // The same Runnable is later given to TimerUtil.cancelTask, which is how a newer show
            // call drops this scheduled hide.
            TimerUtil.executeOnUI(delayTask, delayMillis);
        }
    }
}
