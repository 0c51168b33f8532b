package com.tang.gnettangsdkui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * Call tones, made with the tone generator: 1 ring-back (the caller waits), 2 busy, 3 a short beep
 * (someone joined, the call connected or ended). One tone plays at a time; a new one stops the last.
 */
public class SoundUtil {
    private static final int RING_PERIOD_MS = 4000;
    private static SoundUtil instance;
    private ToneGenerator toneGenerator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable loop;

    public static synchronized SoundUtil getInstance() {
        if (instance == null) {
            instance = new SoundUtil();
        }
        return instance;
    }

    public void init(Context context) {
        if (toneGenerator != null) {
            return;
        }
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        } catch (RuntimeException e) {
            LogUtil.info("SoundUtil", "no tone generator: " + e.getMessage());
        }
    }

    /**
     * loop -1 repeats the tone until stopLoopPlay or the next tone; 0 plays it once.
     */
    public void playSound(int sound, int loop) {
        stopLoopPlay();
        final int tone;
        final int duration;
        switch (sound) {
            case 1:
                tone = ToneGenerator.TONE_SUP_RINGTONE;
                duration = 2000;
                break;
            case 2:
                tone = ToneGenerator.TONE_SUP_BUSY;
                duration = 3000;
                break;
            default:
                tone = ToneGenerator.TONE_PROP_BEEP;
                duration = 200;
                break;
        }
        if (toneGenerator == null) {
            return;
        }
        toneGenerator.startTone(tone, duration);
        if (loop < 0) {
            this.loop = new Runnable() {
                @Override
                public void run() {
                    if (toneGenerator != null) {
                        toneGenerator.startTone(tone, duration);
                    }
                    handler.postDelayed(this, RING_PERIOD_MS);
                }
            };
            handler.postDelayed(this.loop, RING_PERIOD_MS);
        }
    }

    public void stopLoopPlay() {
        if (loop != null) {
            handler.removeCallbacks(loop);
            loop = null;
        }
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }
}
