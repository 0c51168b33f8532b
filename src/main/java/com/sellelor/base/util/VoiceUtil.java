package com.sellelor.base.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.sellelor.base.log.LogUtil;

/**
 * 语音消息相关工具
 */
public class VoiceUtil {
    private static final String TAG = "VoiceUtil";

    /** 语音气泡最短和最长宽度(dp), 最长对应60秒 */
    private static final int MIN_CONTENT_WIDTH_DP = 70;
    private static final int MAX_CONTENT_WIDTH_DP = 200;
    private static final int MAX_DURATION = 60;

    /**
     * 语音气泡的宽度随时长(秒)增加
     */
    public static void setContentBgLength(View contentView, int duration) {
        if (contentView == null) {
            return;
        }
        Context context = contentView.getContext();
        int seconds = Math.max(0, Math.min(duration, MAX_DURATION));
        int widthDp = MIN_CONTENT_WIDTH_DP + (MAX_CONTENT_WIDTH_DP - MIN_CONTENT_WIDTH_DP) * seconds / MAX_DURATION;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp != null) {
            lp.width = DimenUtil.dip2px(context, widthDp);
            contentView.setLayoutParams(lp);
        }
    }

    /**
     * 播放提示音; 听筒模式时从听筒播放
     */
    public static void playShortPrompt(Context context, int resId, boolean earPhoneMode) {
        MediaPlayer player = new MediaPlayer();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resId);
            player.setAudioStreamType(earPhoneMode ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.w(TAG, "playShortPrompt->exception: %s", e.getMessage());
            player.release();
        }
    }
}
