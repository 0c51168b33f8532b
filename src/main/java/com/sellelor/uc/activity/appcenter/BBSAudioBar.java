/*
 * A custom view that plays one audio clip from either a local path or a remote address. It shows a
 * play/stop toggle, a time label and a progress bar. A click on the play icon goes to playVoice,
 * which switches to the playing look and then plays a local file directly, reuses a cached copy,
 * or starts a download whose callback begins playback when it finishes. Playback uses a single
 * MediaPlayer held in a field. Once it is prepared, two java.util.Timer tasks post messages to a
 * Handler, which updates the views. stopVoice, reset and destroy cancel both timers and release
 * the player.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VoiceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BBSAudioBar
 * @Description: 音频播放控件
 */
public class BBSAudioBar extends LinearLayout implements View.OnClickListener
{

    private static final String TAG = "BBSAudioBar";

    /**
     * Message codes posted by the two timer tasks and dispatched in handler.handleMessage; they
     * only need to differ from each other.
     */
    private static final int VOICE_PLAY_TIME_UPDATE = 1;  //更新播放时间
    private static final int PROGRESS_UPDATE = 2;  //更新进度条进度

    private LinearLayout llBg;
    private ImageView icPlay;
    private ImageView icStop;
    private TextView tvTime;
    private ProgressBar proBar;

    private OnAudioBarListener onAudioBarListener;

    private String url;  //音频播放地址
    /**
     * Whole seconds shown in the idle label; setDuration gives the initial value, and onPrepared
     * overwrites it with the player's real length, truncated, e.g. 65,400 ms becomes 65.
     */
    private int second;  //音频播放时长

    private MediaPlayer player;  //音频播放器
    /**
     * Holds the last download popup and is not cleared after dismissal, so dismissPop may call
     * dismiss on an already closed popup.
     */
    private PopupWindow pop;  //进度弹窗
    private Timer playTimer;  //音频播放时长刷新定时器
    private Timer proTimer;  //进度条刷新定时器
    /**
     * Read only when initProTimer schedules its task, so a change made through setProUpdatePeriod
     * applies from the next playback on; java.util.Timer rejects a period of zero or less with
     * IllegalArgumentException.
     */
    private int proUpdatePeriod = 100;  //进度条刷新时间间隔，默认100ms

    public BBSAudioBar(Context context)
    {
        this(context, null);
    }

    public BBSAudioBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BBSAudioBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Attaching to this view makes the inflated children its own, which is what lets initView
        // find them with findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.bbs_audio_bar, this, true);

        initView();
    }

    private void initView()
    {
        llBg = (LinearLayout) findViewById(R.id.ll_bg);
        icPlay = (ImageView) findViewById(R.id.iv_play);
        icStop = (ImageView) findViewById(R.id.iv_stop);
        tvTime = (TextView) findViewById(R.id.tv_time);
        proBar = (ProgressBar) findViewById(R.id.progress_bar);

        icPlay.setOnClickListener(this);
        icStop.setOnClickListener(this);
    }

    /**
     * Both icons share this listener and are told apart by id; setPlayUI and resetUI keep only one
     * of them visible at a time.
     */
    @Override public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.iv_play)
        {
            playVoice();
        }
        else if (id == R.id.iv_stop)
        {
            stopVoice();
        }
    }

    /**
     * 设置播放地址
     * @param url
     */
    public void setUrl(String url)
    {
        this.url = url;
    }

    /**
     * 获取播放地址
     * @return
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * 设置音频播放时长
     * @param second
     */
    public void setDuration(int second)
    {
        // Shows the length in the 15sp idle size; during playback the handler shrinks the label to
        // 12sp for the longer current/total text.
        this.second = second;
        tvTime.setTextSize(15);
        tvTime.setText(DateUtil.getDurationTime(second, false));
    }

    /**
     * 设置播放地址并直接播放音频
     * @param url
     */
    public void play(String url)
    {
        // Takes the same path as a click on the play icon; any player already running is released
        // inside startPlay before the new one is created.
        this.url = url;
        playVoice();
    }

    /**
     * 设置音频播放控件监听器
     * @param onAudioBarListener
     */
    public void setOnAudioBarListener(OnAudioBarListener onAudioBarListener)
    {
        this.onAudioBarListener = onAudioBarListener;
    }

    /**
     * 设置播放进度刷新频率
     * @param proUpdatePeriod
     */
    public void setProUpdatePeriod(int proUpdatePeriod)
    {
        this.proUpdatePeriod = proUpdatePeriod;
    }

    /**
     * 播放音频
     * @see -> 1.如果播放地址有问题，报错并返回
     * @see -> 2.确认播放地址，如果是本地路径，直接播放，否则需要先下载然后播放
     */
    private void playVoice()
    {
        //没有播放地址，直接返回报错
        if (TextUtils.isEmpty(url))
        {
            // A null or empty url only produces a failure toast; the UI is left as it was because
            // setPlayUI has not run yet.
            PromptUtil.showToastMessage(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
            LogUtil.e(TAG, "audio url is empty, toast -> audio is broken.");
            return;
        }

        //切换播放UI
        setPlayUI();

        //如果是本地路径
        if (url.startsWith("/"))
        {
            //本地直接播放
            startPlay(url);
        }
        else
        {
            // 从将播放地址转换成本地路径，判断本地是否存在
            String saveAs = VoiceUtil.getVoiceLocalPath(url);
            // A url not starting with "/" is treated as remote and mapped to a local cache path;
            // an existing file there is played at once, otherwise playback waits for the download
            // callback.
            if (FileUtil.fileExists(saveAs))
            {
                //存在，直接开始播放
                startPlay(saveAs);
            }
            else
            {
                //本地不存在，需要从网络下载
                LogUtil.i(TAG, "audio url isn't exist in local, start load from server...");
                downloadVoice(url, saveAs);
            }
        }
    }

    /**
     * 切换播放UI
     */
    private void setPlayUI()
    {
        //初始化进度条
        proBar.setProgress(0);

        //停止按钮显示
        icPlay.setVisibility(GONE);
        icStop.setVisibility(VISIBLE);
        // The blue background marks the playing state; resetUI and the completion listener restore
        // the grey one.
        llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_bg_50dp_corner_no_border));
    }

    /**
     * 下载音频
     * @param downUrl
     * @param localPath
     */
    private void downloadVoice(String downUrl, final String localPath)
    {
        LogUtil.i(TAG, "downloadVoice -> start, downUrl: " + downUrl);
        // A random long in the range 0 to 9999 is passed as the fourth argument, e.g.
        // Math.random() returning 0.12345 gives 1234.
        ReturnMessage fsTaskReturn = FileTransportManager.instance().fsDownload(downUrl, null, localPath, (long) (Math.random() * 10000),
                new FileTransportFS.FSDownloadCallBack()
        {
            @Override
            public void callBack(long taskId, String encodeName, final String localSavePath, int result, int progress)
            {
                // Result 0 with progress below 100 is an intermediate report and is ignored;
                // result 0 at 100 is treated as finished, and any other result as failure.
                if (result == 0)
                {
                    if (progress < 100)
                    {
                        return;
                    }

                    TimerUtil.execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            //下载成功
                            //关闭进度弹窗
                            dismissPop();
                            // dismissPop fires the popup's dismiss listener, which cancels the
                            // task and calls resetUI, so the bar briefly shows the idle look until
                            // onPrepared calls setPlayUI again.
                            LogUtil.i(TAG, "downloadVoice -> success, localSavePath: " + localSavePath);

                            //开始播放
                            startPlay(localSavePath);
                        }
                    });

                }
                else
                {
                    // The failure branch never calls resetUI itself; closing the popup runs the
                    // dismiss listener, which resets the UI.
                    TimerUtil.execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            //下载失败
                            //关闭进度弹窗
                            dismissPop();

                            //提示失败
                            PromptUtil.showToastMessage(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
                        }
                    });

                    // This log call runs right away in the callback, while the toast waits for the
                    // Runnable passed to TimerUtil.execute.
                    LogUtil.e(TAG, "downloadVoice -> failed, toast -> audio is broken, result = %d", result);
                }
            }
        });

        if (fsTaskReturn.isSuccessFul())
        {
            LogUtil.i(TAG, "downloadVoice -> fs task success");
            // The task id comes back in the message body and is kept so the dismiss listener can
            // cancel this exact download.
            final int taskId = StringUtil.parseStringToInt(String.valueOf(fsTaskReturn.body));

            // 显示下载进度弹窗
            pop = PromptUtil.showProgressMsg(getContext(), this, getContext().getString(R.string.bbs_loading));

            //如果用户关闭弹窗，下载直接取消
            pop.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                // This listener runs on every dismissal: when the user closes the popup, and on
                // each dismissPop call from the download callbacks, startPlay or destroy.
                // Cancellation and resetUI therefore happen on a successful download too.
                @Override public void onDismiss()
                {
                    FileTransportManager.instance().cancelFSDownloadByTaskId(taskId);
                    LogUtil.i(TAG, "downloadVoice -> pop dismiss, task has been canceled");
                    resetUI();
                }
            });
        }
        else
        {
            LogUtil.i(TAG, "downloadVoice -> fs task error: %d", fsTaskReturn.errorCode);
            // When the download task cannot be started, no popup is shown, so the UI is reset here.
            ErrorHandler.handleErrorCode(getContext(), fsTaskReturn.errorCode, null);
            resetUI();
        }
    }

    /**
     * 关闭进度弹窗
     */
    private void dismissPop()
    {
        // The null check covers the case where no download has ever started and pop has never been
        // assigned.
        if (pop != null)
        {
            pop.dismiss();
        }
    }

    /**
     *开始播放
     * @param path
     */
    private void startPlay(String path)
    {
        //关闭进度弹窗
        dismissPop();

        // A previous player is stopped and released before a new one is created. If stop throws
        // IllegalStateException, the player is released and the field is cleared.
        if (player != null)
        {
            try
            {
                player.stop();
                player.release();
            }
            catch (IllegalStateException e)
            {
                player.release();
                player = null;
            }
        }

        player = new MediaPlayer();
        try
        {
            // A missing or unreadable file makes setDataSource throw, which lands in the catch
            // below and resets the bar.
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override public void onPrepared(MediaPlayer mediaPlayer)
                {
                    //设置播放UI
                    setPlayUI();

                    mediaPlayer.start();

                    // Integer division truncates, e.g. 3,999 ms gives 3 seconds; the value is
                    // shown once playback completes or is stopped.
                    second = mediaPlayer.getDuration() / 1000;

                    // Both timers are started only after start, with zero delay, so the time label
                    // updates right away.
                    initPlayTimer();
                    initProTimer();

                    if (onAudioBarListener != null)
                    {
                        // (true, false) reports a start; the completion and stop paths report
                        // (false, true).
                        onAudioBarListener.onAudioPlay(true, false);
                    }
                }
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override public void onCompletion(MediaPlayer mediaPlayer)
                {
                    // The player is released here but the field still refers to it; stopping the
                    // timers right after means no further ticks are scheduled.
                    mediaPlayer.release();

                    stopPlayTimer();
                    stopProTimer();

                    if (onAudioBarListener != null)
                    {
                        onAudioBarListener.onAudioPlay(false, true);
                    }

                    // Restores the idle look that resetUI also applies, showing the length taken
                    // from onPrepared.
                    tvTime.setTextSize(15);
                    tvTime.setText(DateUtil.getDurationTime(second, false));
                    proBar.setProgress(0);
                    icPlay.setVisibility(VISIBLE);
                    icStop.setVisibility(GONE);
                    llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_bg_50dp_corner_no_border));
                }
            });

            LogUtil.i(TAG, "startPlay -> audio url = %s", path);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            LogUtil.e(TAG, "startPlay -> exception: %s", e.toString());
            // The player is cleared so later stop or destroy calls skip it, and resetUI undoes the
            // playing look applied by playVoice.
            player.release();
            player = null;
            resetUI();
            PromptUtil.showToastMessage(icPlay.getContext().getString(R.string.chat_voice_playfail_msg), true);
        }
    }

    /**
     * 停止播放
     */
    public void stopVoice()
    {
        // With no url nothing can have been played, so the call changes neither the player, the
        // timers nor the UI.
        if (TextUtils.isEmpty(url))
        {
            return;
        }

        // Timers are cancelled before the player is released, so no further ticks are scheduled
        // against it.
        stopPlayTimer();
        stopProTimer();
        if (player != null)
        {
            try
            {
                player.stop();
                player.release();
            }
            catch (IllegalStateException e)
            {
                player.release();
                player = null;
            }
            // The listener hears about the stop only when a player existed; resetUI below runs in
            // either case.
            if (onAudioBarListener != null)
            {
                onAudioBarListener.onAudioPlay(false, true);
            }
        }

        resetUI();
    }

    /**
     * 页面重置
     */
    private void resetUI()
    {
        // 15sp is the idle text size; handleMessage switches to 12sp while playing.
        tvTime.setTextSize(15);
        tvTime.setText(DateUtil.getDurationTime(second, false));

        icStop.setVisibility(GONE);
        icPlay.setVisibility(VISIBLE);
        proBar.setProgress(0);
        llBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.grey_bg_50dp_corner_no_border));
    }

    /**
     * 播放定时器，每500ms触发一次回调
     */
    private void initPlayTimer()
    {
        // Cancels any earlier timer first, so replaying never leaves two timers posting updates.
        stopPlayTimer();

        playTimer = new Timer();
        playTimer.schedule(new TimerTask()
        {
            @Override public void run()
            {
                Message myMsg = Message.obtain();
                myMsg.what = VOICE_PLAY_TIME_UPDATE;

                if (player != null)
                {
                    try
                    {
                        int length = player.getDuration() / 1000;
                        String slen = DateUtil.getDurationTime(length, false);
                        String scurrentTime = DateUtil.getDurationTime(player.getCurrentPosition() / 1000, false);
                        // Builds "current/total" from whole seconds, e.g. a position of 12,300 ms
                        // and a length of 65,400 ms give 12 and 65, formatted by DateUtil.
                        myMsg.obj = scurrentTime + "/" + slen;
                    }
                    catch (Exception e)
                    {
                        LogUtil.e(TAG, "update time exception: " + e.getMessage());
                    }
                }

                // Timer tasks run on the timer's own thread, so the text goes to the Handler
                // rather than to the view; the message is sent even when obj stayed null.
                handler.sendMessage(myMsg);
            }
        }, 0, 500);
    }

    /**
     * 播放进度初始化，每proUpdatePeriod ms触发一次回调
     */
    private void initProTimer()
    {
        stopProTimer();

        proTimer = new Timer();
        proTimer.schedule(new TimerTask()
        {
            @Override public void run()
            {
                try
                {
                    // Ticks while the player is not playing post nothing, so the bar keeps its
                    // last value.
                    if (player != null && player.isPlaying())
                    {
                        handler.sendEmptyMessage(PROGRESS_UPDATE);
                    }
                }
                catch (Exception e)
                {
                    LogUtil.e(TAG, "progress update exception: ", e);
                }
            }
        }, 0, proUpdatePeriod);
    }

    /**
     * 停止播放定时器
     */
    private void stopPlayTimer()
    {
        if (playTimer != null)
        {
            // Cancelling discards the pending ticks, and clearing the field lets the next init
            // start a fresh timer.
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * 停止进度条定时器
     */
    private void stopProTimer()
    {
        if (proTimer != null)
        {
            proTimer.cancel();
            proTimer = null;
        }
    }

    /**
     * 重置
     */
    public void reset()
    {
        // Clearing url first makes any later stopVoice return at once; destroy then releases the
        // popup, the timers and the player.
        LogUtil.i(TAG, "onReset");

        url = null;
        resetUI();
        destroy();
    }

    /**
     * 释放资源
     */
    public void destroy()
    {
        // Unlike stopVoice, this sends no onAudioPlay callback to the listener.
        LogUtil.i(TAG, "onDestroy");

        dismissPop();
        stopPlayTimer();
        stopProTimer();

        try
        {
            if (player != null)
            {
                player.stop();
                player.release();
                player = null;
            }
        }
        catch (IllegalStateException e)
        {
            LogUtil.w(TAG, "destroy audioBar -> IllegalStateException: ", e);
        }
    }

    /**
     * 更新播放时间及进度条
     */
    private Handler handler = new Handler()
    {
        // The no-argument Handler binds to the looper of the thread that built this view, which is
        // where these view updates run.
        @Override public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case VOICE_PLAY_TIME_UPDATE:
                    //更新播放时间
                    tvTime.setTextSize(12);
                    tvTime.setText((String) msg.obj);
                    break;
                case PROGRESS_UPDATE:
                    //更新进度条
                    if (player != null)
                    {
                        try
                        {
                            int at = player.getCurrentPosition();
                            int length = player.getDuration();
                            int max = proBar.getMax();
                            // Integer math scales the position to the bar's range, e.g. a max of
                            // 100, a position of 12,300 ms and a length of 65,400 ms give
                            // 1,230,000 / 65,400 = 18.
                            proBar.setProgress(max * at / length);

                            if (onAudioBarListener != null)
                            {
                                // Passes the length and position in milliseconds, plus the value
                                // the bar ended up with.
                                onAudioBarListener.onAudioProgressUpdate(length, at, proBar.getProgress());
                            }
                        }
                        catch (IllegalStateException e)
                        {
                            LogUtil.e(TAG, "handler -> progress update exception: ", e);
                        }
                    }
                    else
                    {
                        // With no player the bar is put back to zero.
                        proBar.setProgress(0);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Function:音频播放监听器
     */
    public interface OnAudioBarListener
    {
        /**
         * 音频播放状态变化时的回调
         * @param isStart 音频是否开始播放
         * @param isStop 音频是否停止播放
         */
        void onAudioPlay(boolean isStart, boolean isStop);

        /**
         * 音频播放进度更新时的回调
         * @param duration 音频播放总长度
         * @param pointer 音频已经播放的长度
         * @param progress 音频播放进度，取自进度条
         */
        void onAudioProgressUpdate(int duration, int pointer, int progress);
    }
}
