package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.IOnKeyDownListener;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

public class VoicePlayer implements IOnKeyDownListener
{
    private static final String TAG = "VoicePlayer";
    
    private static VoicePlayer instance = null;
    private MediaPlayer mPlayer;
    // 用户标记是否处于听筒模式
    private boolean mEarPhoneMode = false;
    // 用来维护当前音频播放状态
    private boolean isPlaying = false;
    
    private View view;
    private ChatRoomAdapter adapter;
    private Context context;
    private Message curPlayVoice;
    private AudioManager am;
    
    public AudioManager getAudioManager() {
		return am;
	}

	private VoicePlayer(Context context) {
        this.context = context;
        // The most recently built player becomes the shared instance that isPlaying(Message) and
        // stopAll() use; release() clears it again.
        instance = this;
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(context instanceof ChatRoomActivity) {
            ((ChatRoomActivity)context).setOnKeyDownListener(this);
        }
        initMediaPlayer();
    }
    
    public VoicePlayer(Context context, ChatRoomAdapter adapter, Message curPlayVoice) {
        this(context);
        setData(context, adapter, curPlayVoice);
    }
    
    public VoicePlayer(Context context, ChatRoomAdapter adapter, Message curPlayVoice, View view) {
        this(context, adapter, curPlayVoice);
        this.view = view;
    }
    
    public VoicePlayer(Context context, int type) {
        this(context);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        int direction = 0;
        switch(keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            direction = -1;
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            direction = 1;
            break;
        default:
            result = false;
        }
        if(result) {
            if(mEarPhoneMode && isPlaying) {
                am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, AudioManager.FLAG_SHOW_UI);
            } else if(isPlaying) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, AudioManager.FLAG_SHOW_UI);
            } else {
                am.adjustStreamVolume(AudioManager.STREAM_RING, direction, AudioManager.FLAG_SHOW_UI);
            }
        }
        return result;
    }

    public void setData(Context context, ChatRoomAdapter adapter, Message curPlayVoice) {
        this.context = context;
        this.adapter = adapter;
        this.curPlayVoice = curPlayVoice;
        LogUtil.d(TAG, "setData");
    }
    
    public void start() {
        playVoice(mPlayer, curPlayVoice);
    }
    
    public void start(View view) {
        playVoice(mPlayer, curPlayVoice, view);
    }
    
    public void stop() {
        LogUtil.i(TAG, "stop");
        onPlayEnd();
        if(curPlayVoice != null) {
            FileTransportManager.instance().removeFsDownloadTask(curPlayVoice.getLocalKey());
            if(mEarPhoneMode) {
                am.setMode(AudioManager.MODE_NORMAL);
            }
        }
        isPlaying = false;
        if(mPlayer != null) {
            try {
            if(mPlayer.isPlaying()) {
                LogUtil.i(TAG, "stop -> the voice is playing.");
                mPlayer.stop();
            } else {
                LogUtil.w(TAG, "stop -> the voice maybe play completed.");
            }
            } catch(IllegalStateException e) {
                LogUtil.w(TAG, "stop->exception: %s", e.getMessage());
            }
        } else {
            LogUtil.w(TAG, "MediaPlayer is null.");
        }
    }
    
    /**
     * This releases the given player, or the field player if none is given, and clears all
     * playback state. After this the object holds no player, so a new VoicePlayer is needed to
     * play again.
     */
    public synchronized void release(MediaPlayer ma) {
        LogUtil.d(TAG, "release->player = %s", ma);
        if (ma != null) {
            ma.release();
        } else if (mPlayer != null) {
            mPlayer.release();
        }
        instance = null;
        adapter = null;
        curPlayVoice = null;
        mPlayer = null;
    }
    
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        if (mPlayer.isPlaying()) {
            return true;
        }
        // A voice still being downloaded or prepared counts as playing as long as curPlayVoice is
        // set, even if the player is not playing yet.
        return curPlayVoice != null;
    }
    
    public Message getCurrentPlaying() {
        return curPlayVoice;
    }
    
    public void setCurPlayVoice(Message curPlayVoice) {
		this.curPlayVoice = curPlayVoice;
	}

	/**
	 * Tapping the voice that is already current stops and releases the player. Tapping another
	 * voice stops the current one and plays the new one with the same player.
	 */
	public void playOrPauseMessage(Message playMessage) {
        if(playMessage.equals(curPlayVoice)) {
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = new msgId = %d]", curPlayVoice.id);
            stop();
            release(null);
        } else {
            LogUtil.i(TAG, "playOrPauseMessage->stop current playing voice[old msgId = %d] so that start play new voice[new msgId = %d],",
                    curPlayVoice.id, playMessage.id);
            stop();
            setData(context, adapter, playMessage);
            start();
        }
    }

    public void setEarphoneMode(VoiceModeBar voiceModeBar, boolean mode) {
        LogUtil.d(TAG, "setEarphoneMode->mode = %b", mode);
        mEarPhoneMode = mode;
        voiceModeBar.initEarphoneMode(mEarPhoneMode);
        // Switching mode while a voice plays stops it rather than moving it to the new output.
        // When nothing is playing, the new mode takes effect at the next playVoice through
        // setStreamType.
        if(isPlaying) {
            isPlaying = false;
            stop();
            curPlayVoice = null;
            setStreamType(mPlayer);
        }
        LogUtil.d(TAG, "playVoice->earphone mode:true");
    }
    
    private void initMediaPlayer() {
        mPlayer = new MediaPlayer();
        // The isPlaying flag follows these callbacks: it is set when preparing finishes and
        // cleared on completion, error or stop().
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
                LogUtil.w(TAG, "onError -> audio play error " + what + ", " + extra);
                isPlaying = false;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return onPlayError(mp);
            }
        });
    }
    
    private void onVoicePrepared(MediaPlayer player) {
        player.start();
        onPlayStart();
    }
    
    private void onPlayStart() {
    	// A ChatRecordMsgView, when one is set, takes priority over the adapter row for start and
    	// end animations.
    	if(view != null && view instanceof ChatRecordMsgView) {
    		ChatRecordMsgView recordMsgView =(ChatRecordMsgView)view;
    		recordMsgView.startPlay();
            return;
    	}
        
        if(adapter == null) {
            LogUtil.w(TAG, "onPlayStart-> adapter is null");
            return;
        }
        if(curPlayVoice == null) {
            LogUtil.w(TAG, "onPlayStart-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }
        
        // The holder may not be a VoiceMsgHolder, for example when the row is not on screen; then
        // no animation runs.
        MsgHolder.ChatViewHolder viewHolder = adapter.getViewHolder(curPlayVoice.getLocalKey());
        if(viewHolder instanceof VoiceMsgHolder) {
            LogUtil.i(TAG, "onPlayStart -> ready to start audio animation which msgId = %d ", curPlayVoice.id);
            ((VoiceMsgHolder) viewHolder).handlePlayStart();
        } else {
            LogUtil.d(TAG, "onPlayStart->unknown viewHolder type:%s", viewHolder);
        }
    }

    public void updateVoiceMsgState(View v) {

        if (curPlayVoice == null) {
            LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }

        int userId = MyApplication.getInstance().getAppUserId();
        // Only voice from other users that is not yet in state 5 is marked as played: the ack and
        // the database update are sent once per message.
        if ((curPlayVoice.from.userID != userId) && (curPlayVoice.state) != 5) {
            // update msg state
            curPlayVoice.state = 5;
            MessageDeliver.sendAckMessage(curPlayVoice, AckMessageID.AckPlay);
            AppFactory.getMessageDAO().updateState(curPlayVoice.seq, curPlayVoice.state);
        }

        if (adapter == null) {
            LogUtil.w(TAG, "onPlayEnd-> adapter is null");
            return;
        }

        MsgHolder.ChatViewHolder viewHolder = adapter.getViewHolder(curPlayVoice.getLocalKey());
        if (viewHolder instanceof VoiceMsgHolder) {
            VoiceMsgHolder holder = (VoiceMsgHolder) viewHolder;
            holder.msgStateIV.setVisibility(View.GONE);

        } else if(v != null && v instanceof ChatRecordMsgView) {
            ChatRecordMsgView recordMsgView =(ChatRecordMsgView)v;
            recordMsgView.startPlay();

        } else {
            LogUtil.d(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }
    
    private void onPlayEnd() {
    	if(view != null && view instanceof ChatRecordMsgView) {
    		ChatRecordMsgView recordMsgView =(ChatRecordMsgView)view;
            recordMsgView.stopPlay();
            return;
    	}
        if(adapter == null) {
            LogUtil.w(TAG, "onPlayEnd-> adapter is null");
            return;
        }
        if(curPlayVoice == null) {
            LogUtil.w(TAG, "onPlayEnd-> curPlayVoice is null: %s", curPlayVoice);
            return;
        }
        
        MsgHolder.ChatViewHolder viewHolder = adapter.getViewHolder(curPlayVoice.getLocalKey());
        if(viewHolder instanceof VoiceMsgHolder) {
            LogUtil.i(TAG, "onPlayEnd -> ready to stop audio animation which msgId = %d ", curPlayVoice.id);
            ((VoiceMsgHolder) viewHolder).handlePlayEnd();
            
        } else {
            LogUtil.i(TAG, "onPlayEnd->unknown viewHolder type:%s", viewHolder);
        }
    }
    
    // autoplay next unread voice message...
    private void onPlayCompleted(MediaPlayer player) {
        // The completion prompt plays on the earpiece or the speaker, following the current mode.
        VoiceUtil.playShortPrompt(context, R.raw.play_completed, mEarPhoneMode);

		if (curPlayVoice == null || adapter == null) {
			release(player);
			return;
		}

        onPlayEnd();
        
        int userId = MyApplication.getInstance().getAppUserId();
        // find the next voice message
        int position = adapter.getPosition(curPlayVoice);
        // Autoplay moves only to the item right after the finished one, and only if it is an
        // unread audio message from another user; otherwise the player is released.
        if (position >= 0) {
            Message toPlayVoice = adapter.getItem(position + 1);
            if (toPlayVoice != null && toPlayVoice.getChatContent() instanceof MediaContent) {
                // make sure it is audio type and unRead
                MediaContent mediaContent = (MediaContent) toPlayVoice.getChatContent();
                if ((mediaContent.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue())
                        && (toPlayVoice.state != 5) && (toPlayVoice.from.userID != userId)) {

                    MsgHolder.ChatViewHolder chatViewHolder = adapter.getViewHolder(toPlayVoice.getLocalKey());
                    if(chatViewHolder instanceof VoiceMsgHolder) {
                    	// The next row's record view becomes the target view so onPlayStart and
                    	// onPlayEnd animate that row instead of the finished one.
                    	view=((VoiceMsgHolder)chatViewHolder).recordMsgView;
                    }
                    playVoice(player,toPlayVoice);
                    // Auto play next voice message
                } else {
                    release(player);
                }
            } else {
                release(player);
            }
        } else {
            release(player);
        }
    }

    private boolean onPlayError(MediaPlayer player) {
        onPlayEnd();
        prompt(R.string.chat_voice_playfail_msg);
        release(player);
        return true;
    }
    
    private void setStreamType(MediaPlayer player) {
        // Earpiece mode uses the voice call stream and in-call mode with the speaker off, so sound
        // comes from the earpiece. The normal mode uses the music stream with the speaker on.
        if(mEarPhoneMode) {
            if(null != player) {
            	player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            }
            am.setMode(AudioManager.MODE_IN_CALL);// 设为通话模式，声音从听筒里面出来，音量也是电话键控制
            am.setSpeakerphoneOn(false);
        } else {
            if(null != player) {
            	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            am.setMode(AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(true);
        }
    }
    
    private void playVoice(MediaPlayer player, Message message) {
        playVoice(player, message, null);
    }
    
    private void playVoice(MediaPlayer player, Message message, View view) {
        LogUtil.i(TAG, "playVoice->msgId = %s", message.id);

        // The cast assumes the message carries MediaContent; any other content type throws here.
        MediaContent content = (MediaContent) message.getChatContent();
        String downUrl = UCSDK.replaceFsUrl(content.media_down_url);
        // The voice down url is null that indicate that the message is illegal.
        if(TextUtils.isEmpty(downUrl)) {
            LogUtil.w(TAG, "playVoice->downUrl is null, msg = %s", message);
            prompt(R.string.chat_voice_playfail_msg);
            release(player);
            return;
        }
        
        // The message is stored before any download starts so stop() can cancel the download by
        // this message's local key.
        this.curPlayVoice = message;
        // reset() returns the player to the idle state so setDataSource is allowed when it is
        // reused for the next voice.
        player.reset();
        // A URL starting with "/" is a local file path; any other URL is looked up in the voice
        // cache and downloaded if it is not there.
        if(downUrl.startsWith("/")) {
            //audio from local file
            LogUtil.i(TAG, "playVoice -> the downUrl is exist in local", downUrl);
            playVoice(player,Uri.fromFile(new File(downUrl)), view);
        } else {
            //audio from server        
            String voicePath = VoiceUtil.getVoiceLocalPath(downUrl);
            if(FileUtil.fileExists(voicePath)) {
                playVoice(player,Uri.fromFile(new File(voicePath)), view);
            } else {
                LogUtil.i(TAG, "playVoice -> the downUrl isn't exist in local, start load from server.", downUrl);
                downloadVoice(player, message.getLocalKey(), downUrl, voicePath, view);
            }
        }
    }
    
    private void playVoice(MediaPlayer player,Uri uri, View view) {
        LogUtil.i(TAG, "playVoice->uri = %s", uri);
        try {
            player.setDataSource(context, uri);
            setStreamType(player);
            // setStreamType must run after setDataSource and before prepareAsync, because the
            // stream type cannot change once the player is prepared.
            player.prepareAsync();//Prepare async after call setDataSource().Prepare not finished.
            // The message is marked as played here, right after prepareAsync, so it counts as
            // played even if preparing later fails.
            updateVoiceMsgState(view);
            
        } catch (Exception e) {
            // After a failure the animation ends and a toast is shown, but the player is kept and
            // not released.
            LogUtil.e(TAG, "playVoice->play voice failed, uri = %s, error = %s", uri, e.getLocalizedMessage());
            onPlayEnd();
            prompt(R.string.chat_voice_playfail_msg);
        }
    }
    
    private void downloadVoice(final MediaPlayer ma,final long localKey, final String downUrl, final String voicePath, final View view) {
        FileTransportFS.FSDownloadCallBack downloadCallBack = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long localKey, String nodeId, final String localPath, final int result,
                    final int percent) {
                
                if (result == 0) {
                    // The callback may report progress several times; playback starts only on
                    // success at 100 percent, and it uses the path the download reports.
                    if (percent >= 100) {
                        LogUtil.i(TAG, "downloadVoice->callBack->result = %d, percent = %d", result, percent);
                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(new File(localPath));
                                playVoice(ma, uri, view);
                            }
                        });
                    }
                } else {
                    // Download failures end the animation and show the download-failed prompt
                    // instead of the play-failed one.
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            onPlayEnd();
                            prompt(R.string.chat_voice_downfail_msg);
                        }
                    });
                    
                    LogUtil.e(TAG, "downloadVoice->callBack->download failed, result = %d", result);
                }
            }
        };
        FileTransportManager.instance().fsDownload(downUrl, null, voicePath, localKey, downloadCallBack);
    }
    
    private void prompt(int resId) {
        String msg = MyApplication.getInstance().getString(resId);
        PromptUtil.showToastMessage(msg, MyApplication.getInstance(), false);
    }
    
    public static boolean isPlaying(Message message) {
        if (message == null) {
            return false;
        }
        if (instance == null) {
            return false;
        }
        
        // This locks the same monitor as the synchronized release(), so the check cannot overlap
        // with release() on that player.
        synchronized (instance) {
            if (!instance.isPlaying()) {
                return false;
            } else if (message.equals(instance.getCurrentPlaying())) {
                return true;
            }
            return false;
        }
    }
    
    public static void stopAll() {
        if (instance == null) {
            return;
        }
        
        // stop() runs before release() so the animation ends and any pending download is cancelled
        // while the current message is still known.
        instance.stop();
        instance.release(null);
    }
}
