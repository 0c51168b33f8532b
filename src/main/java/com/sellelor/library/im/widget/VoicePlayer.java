/*
 * Plays chat voice messages through one reused MediaPlayer and keeps the matching message view in
 * step. A voice is played from an absolute local path, from a cached file named from its URL, or
 * after a download. Preparation is asynchronous, and the player's prepared, completion and error
 * listeners start playback, end it in the UI, and on completion go on to the next unplayed
 * incoming voice. curPlayVoice holds the message being loaded or played; stop, completion, errors
 * and download failures clear it. Earphone mode routes audio to the voice-call stream with
 * speakerphone off, and volume keys adjust whichever stream is in use.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.SecurityUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.VoiceUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.holder.BaseHolder;
import com.sellelor.library.im.holder.VoiceViewHolder;
import com.sellelor.library.im.listener.IOnKeyDownListener;
import com.sellelor.library.im.listener.OnVoicePlayListener;
import com.sellelor.library.im.ui.IChatDataCache;

import java.io.File;

public class VoicePlayer implements IOnKeyDownListener {
    private static final String TAG = "VoicePlayer";
    private Context context;

    private IChatDataCache dataCache;
    /**
     * The message being downloaded, prepared or played, or null when idle; isPlaying(),
     * isPlaying(VoiceData) and playOrPauseMessage all compare against it.
     */
    private VoiceData curPlayVoice;
    private AudioManager am;
    private MediaPlayer mPlayer;

    private boolean mEarPhoneMode = false;
    /**
     * True only from onPrepared until completion, error or stop(), so it stays false while a file
     * downloads or prepares, unlike isPlaying().
     */
    private boolean isPlaying = false;
    private OnVoicePlayListener playListener;

    /**
     * Creates the single MediaPlayer and attaches its listeners once; every later playback calls
     * reset() and reuses this instance.
     */
    private VoicePlayer(Context context) {
        this.context = context;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initMediaPlayer();
    }

    public AudioManager getAudioManager() {
        return am;
    }

    /**
     * Only stores the message; nothing plays until start() is called.
     */
    public VoicePlayer(Context context, IChatDataCache dataCache, VoiceData data) {
        this(context);
        setData(context, dataCache, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // -1 and 1 are AudioManager.ADJUST_LOWER and ADJUST_RAISE, so volume down keeps the
        // default. Mute leaves consumed false, so that key is passed on unhandled.
        int direction = -1;
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                consumed = true;
                direction = 1;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                consumed = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                break;
            default:
                break;
        }

        // The stream chosen here matches the one setStreamType selected for the current mode, so
        // the keys change the volume the user actually hears.
        if (consumed) {
            if (mEarPhoneMode && isPlaying) {
                // MODE_IN_CALL will use STREAM_VOICE_CALL(see:am.setMode(XX))
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
            } else if (isPlaying) {
                // MODE_NORMAL will use STREAM_MUSIC(see:am.setMode(XX))
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            } else {
                // for other case volume keys should control ringer volume.
                am.adjustStreamVolume(AudioManager.STREAM_RING, direction, AudioManager.FLAG_SHOW_UI);
            }
        }
        return consumed;
    }


    /**
     * Replaces context and cache as well as the message, but starts nothing and leaves any current
     * playback running.
     */
    public void setData(Context context, IChatDataCache dataCache, VoiceData data) {
        this.context = context;
        this.dataCache = dataCache;
        this.curPlayVoice = data;
        LogUtil.d(TAG, "setData");
    }

    public void start() {
        playVoice(mPlayer, curPlayVoice);
    }

    public void start(View view) {
        playVoice(mPlayer, curPlayVoice, view);
    }

    /**
     * onPlayEnd runs first because it needs curPlayVoice and dataCache to find the view to reset.
     * Removing the download callback by local key keeps a pending download from starting playback
     * after the stop.
     */
    public void stop() {
        LogUtil.i(TAG, "stop");
        onPlayEnd();

        if (curPlayVoice != null) {
            FileTransportManager.instance().removeDownloadCallBack(curPlayVoice.getLocalKey());
            curPlayVoice = null;
            restoreAudioMode();
        }
        isPlaying = false;

        if (null == mPlayer) {
            LogUtil.w(TAG, "MediaPlayer is null.");
            return;
        }

        // A playing player is stopped; otherwise it is reset. IllegalStateException is only
        // logged, because the player may be in a state where neither call is allowed.
        try {
            if (mPlayer.isPlaying()) {
                LogUtil.i(TAG, "stop -> the voice is playing.");
                mPlayer.stop();
            } else {
                LogUtil.w(TAG, "stop -> the voice maybe play completed.");
                mPlayer.reset();
            }
        } catch (IllegalStateException e) {
            LogUtil.w(TAG, "stop->exception: %s", e.getMessage());
        }
    }


    /**
     * Releases the given player or, when it is null, mPlayer. A released MediaPlayer cannot be
     * prepared again.
     */
    public synchronized void release(MediaPlayer player) {
        LogUtil.d(TAG, "release->player = %s", player);

        if (null != player) {
            player.release();
        } else if (null != mPlayer) {
            mPlayer.release();
        }

        curPlayVoice = null;
    }

    /**
     * Runs stop() before nulling the fields, since stop() uses dataCache and curPlayVoice to end
     * the view's play state. Afterwards mPlayer and context are null.
     */
    public void clear() {
        stop();
        release(null);
        playListener = null;
        dataCache = null;
        context = null;
        mPlayer = null;
    }

    public boolean isPlaying() {
        if (null == mPlayer) {
            return false;
        }
        if (mPlayer.isPlaying()) {
            return true;
        }
        // Stays true from playVoice until stop(), release(), completion or an error clears curPlayVoice, including the
        // time spent downloading or preparing.
        return null != curPlayVoice;  // 防止缓冲过程中再次播放
    }

    public VoiceData getCurrentPlaying() {
        return curPlayVoice;
    }

    /**
     * voiceData must be non-null, since equals is called on it. Tapping the message that is
     * playing stops it. Any other message stops the current one, which clears curPlayVoice, and
     * then becomes the new current voice and starts.
     */
    public void playOrPauseMessage(VoiceData voiceData) {
        if (voiceData.equals(curPlayVoice)) {   // 若点击的语音对应的消息正在播放语音，则停止播放
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]", curPlayVoice.getLocalKey());
            stop();
        } else {
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = %d] so that start play new voice[new msgId = %d],",
                    curPlayVoice != null ? curPlayVoice.getLocalKey() : null, voiceData.getLocalKey());
            stop();
            setData(context, dataCache, voiceData);
            start();
        }
    }

    /**
     * When audio is already playing, the stream type and audio mode are applied again at once
     * instead of waiting for the next play.
     */
    public void setEarphoneMode(boolean earPhoneMode) {
        LogUtil.d(TAG, "setEarphoneMode->mode = %b", earPhoneMode);
        this.mEarPhoneMode = earPhoneMode;
        if (isPlaying) { // 播放语音期间切换模式，重置流
            setStreamType(mPlayer);
        }
    }

    public void setPlayListener(OnVoicePlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * The listeners hold the playback lifecycle: prepareAsync leads to onPrepared, and after that
     * comes either onCompletion or onError.
     */
    private void initMediaPlayer() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtil.i(TAG, "onPrepared -> audio ready to play");
                isPlaying = true;
                onVoicePrepared(mp);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.i(TAG, "onCompletion -> audio complete play");
                isPlaying = false;
                onPlayCompleted(mp);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.w(TAG, "onError -> audio play error");
                isPlaying = false;
                return onPlayError(mp);
            }
        });
    }

    /**
     * Reached only after prepareAsync finishes; the view animation starts right after the player
     * does.
     */
    private void onVoicePrepared(MediaPlayer mp) {
        mp.start();
        onPlayStart();
    }

    private void onPlayStart() {
        if (null == dataCache) {
            LogUtil.w(TAG, "onPlayStart-> dataCache is null");
            return;
        }
        if (null == curPlayVoice) {
            LogUtil.w(TAG, "onPlayStart-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }
        BaseHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceViewHolder) {
            LogUtil.i(TAG, "onPlayStart -> ready to start audio animation which msgId = %d ", curPlayVoice.getLocalKey());
            ((VoiceViewHolder) viewHolder).handlePlayStart();
        } else {
            LogUtil.d(TAG, "onPlayStart->unknown viewHolder type:%s", viewHolder);
        }
    }

    /**
     * Runs right after prepareAsync, before the audio actually starts. An incoming message whose
     * msgState is not 4 is set to 4, and the listener hears onPlayStart once for it. The view
     * comes from the cache holder first and from the passed ChatRecordMsgView only when no
     * VoiceViewHolder exists.
     */
    public void updateVoiceMsgState(View view) {
        if (null == curPlayVoice) {
            LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }

        if (!curPlayVoice.isFromMe && curPlayVoice.msgState != 4) {
            curPlayVoice.msgState = 4;
            if (playListener != null) {
                playListener.onPlayStart(curPlayVoice);
            }
        }


        if (null == dataCache) {
            LogUtil.w(TAG, "onPlayEnd-> dataCache is null");
            return;
        }

        BaseHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceViewHolder) {
            ((VoiceViewHolder) viewHolder).playStateIV.setVisibility(View.GONE);
        } else if (null != view && view instanceof ChatRecordMsgView) {
            ((ChatRecordMsgView) view).startPlay();
        } else {
            LogUtil.d(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }


    /**
     * Returns without notifying anyone if dataCache or curPlayVoice is null. Callers therefore
     * call it before they clear curPlayVoice.
     */
    private void onPlayEnd() {
        if (null == dataCache) {
            LogUtil.w(TAG, "onPlayEnd-> dataCache is null");
            return;
        }
        if (null == curPlayVoice) {
            LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }
        if (playListener != null) {
            playListener.onPlayFinish(curPlayVoice);
        }

        BaseHolder viewHolder = dataCache.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceViewHolder) {
            LogUtil.i(TAG, "onPlayEnd -> ready to stop audio animation which msgId = %d ", curPlayVoice.getLocalKey());
            ((VoiceViewHolder) viewHolder).handlePlayEnd();
        } else {
            LogUtil.i(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }

    /**
     * Plays the end prompt, then looks for the next item. Example: a voice at position 3 finishes,
     * so item 4 is checked and played only if it is an incoming VoiceData whose msgState is not 4.
     * Each such play ends here again, so a run of unplayed incoming voices plays one after
     * another. A negative position stops the chain.
     */
    private void onPlayCompleted(MediaPlayer mp) {
        VoiceUtil.playShortPrompt(context, R.raw.play_completed, mEarPhoneMode);    // 播放结束提示音
        restoreAudioMode();
        if (null != curPlayVoice && null != dataCache) {
            onPlayEnd();
            int position = dataCache.getPosition(curPlayVoice);
            curPlayVoice = null;
            if (position >= 0) {
                int index = position + 1;
                BaseData data = dataCache.getItem(index);
                if (data != null && data instanceof VoiceData && data.msgState!= 4 &&!data.isFromMe()) {
                    playVoice(mp, (VoiceData) data);
                }
            }
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    private boolean onPlayError(MediaPlayer mp) {
        onPlayEnd();
        curPlayVoice = null;
        restoreAudioMode();
        prompt(R.string.chat_voice_playfail_msg);
        return true;
    }


    /**
     * Earphone mode uses STREAM_VOICE_CALL with MODE_IN_CALL and the speakerphone off. Otherwise
     * it uses STREAM_MUSIC with MODE_NORMAL and the speakerphone on. playVoice calls this before
     * prepareAsync, as the stream type must be set before preparing.
     */
    @SuppressWarnings("deprecation")
    private void setStreamType(MediaPlayer player) {
        if (mEarPhoneMode) {
            if (player != null) {
                player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            am.setMode(AudioManager.MODE_IN_CALL);
            am.setSpeakerphoneOn(false);
        } else {
            if (player != null) {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }

    /**
     * Only earphone mode changed the mode to MODE_IN_CALL, so normal mode has nothing to undo; the
     * speakerphone setting is left as it is.
     */
    private void restoreAudioMode() {
        if (mEarPhoneMode) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void playVoice(final MediaPlayer player, VoiceData data) {
        playVoice(player, data, null);
    }

    /**
     * An empty URL shows a toast and leaves curPlayVoice unchanged. A URL starting with
     * File.separator is played directly as a local file. Any other URL maps to a cached file path
     * and is downloaded only if that file is missing.
     */
    private void playVoice(final MediaPlayer player, VoiceData data, View view) {
        LogUtil.i(TAG, "playVoice->localId = %s", data.localId);
        // 判断是否已经下载至本地，已下载则直接播放本地文件
        String downUrl = data.mediaDownUrl;
        if (TextUtils.isEmpty(downUrl)) {
            LogUtil.w(TAG, "playVoice->downUrl is null, msg = %s", data);
            prompt(R.string.chat_voice_playfail_msg);
            return;
        }

        // Set before the reset and any download, so isPlaying() reports true during buffering and
        // a second tap can stop this voice. reset() returns the player to the idle state that
        // setDataSource requires.
        curPlayVoice = data;
        player.reset();
        if (downUrl.startsWith(File.separator)) {
            LogUtil.i(TAG, "playVoice -> the downUrl is exist in local", downUrl);
            Uri uri = Uri.fromFile(new File(downUrl));
            playVoice(player, uri, view);
        } else {
            String fileName = data.mediaFileName;
            if (TxtUtil.isEmpty(fileName)) {
                // With no stored file name, the cache name is the MD5 of the download URL plus
                // ".amr", so the same URL always maps to the same file.
                fileName = SecurityUtil.generateMD5(data.mediaDownUrl) + ".amr";
            }
            String filePath = UrlPathHelper.getUrlPath(fileName, downUrl);
            if (FileUtil.fileExists(filePath)) {
                Uri uri = Uri.fromFile(new File(filePath));
                playVoice(player, uri, view);
            } else {
                LogUtil.i(TAG, "playVoice -> the downUrl isn't exist in local, start load from server.", downUrl);
                downloadVoice(player, data.getLocalKey(), downUrl, filePath, view);
            }
        }
    }

    /**
     * The order setDataSource, setStreamType, prepareAsync follows the player's state rules. Any
     * exception undoes the start: the view ends, curPlayVoice is cleared, the audio mode is
     * restored and a failure toast is shown.
     */
    private void playVoice(final MediaPlayer player, Uri uri, View view) {
        LogUtil.i(TAG, "playVoice->uri = %s", uri);
        try {
            player.setDataSource(context, uri);
            setStreamType(player);  // 设置扬声器模式
            player.prepareAsync();
            updateVoiceMsgState(view);
        } catch (Exception e) {
            LogUtil.e(TAG, "playVoice->play voice failed, uri = %s, error = %s", uri, e.getLocalizedMessage());
            onPlayEnd();
            curPlayVoice = null;
            restoreAudioMode();
            prompt(R.string.chat_voice_playfail_msg);
        }
    }


    /**
     * The download result may arrive off the UI thread, so both outcomes are posted with
     * TimerUtil.executeOnUI before the player or the views are touched. The callback is registered
     * under localKey, which is the key stop() uses to remove it.
     */
    private void downloadVoice(final MediaPlayer player, Object localKey, String downUrl, String savePath, final View view) {
        DownloadCallBack callBack = new DownloadCallBack() {
            @Override
            public void onResultCallBack(Object key, String downURL, final String localPath,
                                         int result) {
                // 0 means the download succeeded
                if (result == 0) {
                    LogUtil.i(TAG, "downloadVoice->callBack->result = %d, downURL: %s", result, downURL);
                    // Plays from the localPath the download reports rather than from savePath.
                    TimerUtil.executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.fromFile(new File(localPath));
                            playVoice(player, uri, view);
                        }
                    });
                } else {
                    // On failure, the view ends, curPlayVoice is cleared and a download-failure
                    // toast is shown.
                    TimerUtil.executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            onPlayEnd();
                            curPlayVoice = null;
                            prompt(R.string.chat_voice_downfail_msg);
                        }
                    });
                    LogUtil.e(TAG, "downloadVoice->callBack->download failed, result = %d, downURL: %s", result, downURL);
                }
            }

            @Override
            public void onPercentCallBack(Object object, int percent) {
                LogUtil.d(TAG, "onPercentCallBack->localKey: %s, percent= %d", object, percent);
            }
        };
        FileTransportManager.instance().fsDownload(downUrl, null, savePath, localKey, callBack);
    }

    private void prompt(int resid) {
        ToastUtil.showToast(context, context.getString(resid), false);
    }

    /**
     * True only while the player is busy with this exact message, including while it is still
     * downloading or preparing.
     */
    public boolean isPlaying(VoiceData voiceData) {
        if (!isPlaying()) {
            return false;
        }

        if (!voiceData.equals(curPlayVoice)) {
            return false;
        }
        return true;
    }

}
