/*
 * Bound Android service that wraps one MediaPlayer and reports playback events to a single
 * listener. A client binds, takes the instance from LocalBinder, calls initSettings to register
 * the listener and progress option, then calls play with a Uri. play resets the player and
 * prepares it asynchronously; onPrepared then starts playback, notifies the listener and starts a
 * repeating progress task. Completion, errors, reset and destroy each cancel that task, and errors
 * or resets clear dataInited so the player must be prepared again. The progress task and the
 * public controls share the mp, listener and needProgressCallBack fields.
 */
package com.sellelor.uc.base.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.TimerUtil;

public class MediaService extends Service implements OnCompletionListener, OnErrorListener, OnPreparedListener {
    private static final String TAG = "MediaService";
    private LocalBinder mBinder = new LocalBinder();
    private MediaPlayer mp;
    private boolean dataInited;// When setDataSource(Uri uri), mp needs to prepare first.
    private OnPlayStateChangeListener listener;
    /**
     * Gates both scheduling and cancelling of progressTask, so when it is false no progress
     * updates are ever sent.
     */
    private boolean needProgressCallBack;


    /**
     * Gives a client in the same process a direct reference to the service, so it can call play,
     * pause and the other methods without IPC.
     */
    public class LocalBinder extends Binder {
        private LocalBinder() {
        }

        public MediaService getService() {
            return MediaService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        initMediaPlayer();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand->");
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "onUnbind->");
        // Stopping here ends the service, which then runs onDestroy and releases the player, once
        // the client unbinds, even if the service was also started.
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // The progress task is cancelled and the listener dropped before the player is released,
        // so a tick that still runs finds a null listener and only logs instead of reporting.
        stopProgressTask();
        listener = null;
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onPlayComplete();
            stopProgressTask();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.w(TAG, "onError->what = %d, extra = %d", what, extra);
        // Resetting returns the player to its idle state and clears dataInited, so the client must
        // call play again. Returning true marks the error as handled, so MediaPlayer does not
        // follow it with onCompletion.
        resetMediaPlayer();
        if (listener != null) {
            listener.onPlayError();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dataInited = true;
        mp.start();
        if (listener != null) {
            listener.onPlayStart();
        }
        startProgressTask();
    }

    private void initMediaPlayer() {
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
    }

    /**
     * The player is reset before setDataSource because MediaPlayer accepts a new source only in
     * its idle state. Any exception from reset, setDataSource or prepareAsync is logged and
     * reported through onPlayError instead of being thrown.
     */
    public void play(Uri uri) {
        if (mp == null) {
            initMediaPlayer();
        }
        if (mp.isPlaying()) {
            mp.stop();
        }

        try {
            resetMediaPlayer();
            mp.setDataSource(this, uri);
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "setPath->exception: %s", e.getMessage());
            if (listener != null) {
                listener.onPlayError();
            }
        }
    }

    public void pause() {
        if (mp != null) {
            mp.pause();
            stopProgressTask();
        } else {
            LogUtil.w(TAG, "pause->invalid variable of mp null");
        }
    }

    public void seekTo(int position) {
        if (mp != null) {
            mp.seekTo(position);
        } else {
            LogUtil.w(TAG, "seekTo->invalid variable of mp null");
        }
    }

    public void resume() {
        if (mp != null) {
            if (!mp.isPlaying()) {
                mp.start();
                startProgressTask();
            } else {
                LogUtil.i(TAG, "start->mp is already in playing state");
            }
        } else {
            LogUtil.w(TAG, "start->invalid variable of mp null");
        }
    }

    /**
     * Returns -1 when no player exists; otherwise the MediaPlayer position in milliseconds.
     */
    public int getPosition() {
        if (mp != null) {
            return mp.getCurrentPosition();
        }
        LogUtil.w(TAG, "getPosition->invalid variable of mp null");
        return -1;
    }

    public int getDuration() {
        if (mp != null) {
            return mp.getDuration();
        }
        LogUtil.w(TAG, "getDuration->invalid variable of mp null");
        return -1;
    }

    /**
     * With reset true the player goes back to idle and dataInited is cleared, so play must be
     * called again before anything plays.
     */
    public void stop(boolean reset) {
        if (mp != null) {
            mp.stop();
            if (reset) {
                resetMediaPlayer();
            }
        } else {
            LogUtil.w(TAG, "stop->invalid variable of mp null");
        }
    }

    public boolean isDataInited() {
        return dataInited;
    }

    /**
     * Gathers the three steps every reset needs: player back to idle, dataInited cleared and
     * progress ticks cancelled.
     */
    private void resetMediaPlayer() {
        if (mp != null) {
            mp.reset();
            dataInited = false;
            stopProgressTask();
        }
    }

    /**
     * Should run before play, because the callbacks and the progress option are read only when
     * events fire or ticks are scheduled.
     */
    public void initSettings(OnPlayStateChangeListener listener, boolean needProgressCallBack, boolean isInCall) {
        this.listener = listener;
        this.needProgressCallBack = needProgressCallBack;
        setStreamType(isInCall);
    }

    /**
     * Each run reports the current position and then resubmits itself through startProgressTask.
     * The updates form a chain that ends when stopProgressTask cancels it or when mp or listener
     * is null.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mp != null && listener != null) {
                listener.onPlayProgressUpdate(mp.getCurrentPosition());
                startProgressTask();
            } else {
                LogUtil.w(TAG, "progressRun->invalid mp[%s] or listener[%s] null", mp, listener);
            }
        }
    };

    private void startProgressTask() {
        if (needProgressCallBack) {
            TimerUtil.execute(progressTask, 1000);
        }
    }

    private void stopProgressTask() {
        if (needProgressCallBack) {
            TimerUtil.cancelTask(progressTask);
        }
    }

    /**
     * When the phone is in a call, you need to set the player's play mode for
     * {@link AudioManager#MODE_IN_CALL}, otherwise set to {@link AudioManager#MODE_NORMAL}.
     */
    public void setStreamType(boolean isInCall) {
        // AudioManager.setMode changes the audio mode for the whole device, not just for this
        // player.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (isInCall) {
            am.setMode(AudioManager.MODE_IN_CALL);
        } else {
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * onPlayProgressUpdate receives the MediaPlayer position in milliseconds, and only while
     * needProgressCallBack is set.
     */
    public interface OnPlayStateChangeListener {
        void onPlayStart();

        void onPlayError();

        void onPlayComplete();

        void onPlayProgressUpdate(int position);
    }

}
