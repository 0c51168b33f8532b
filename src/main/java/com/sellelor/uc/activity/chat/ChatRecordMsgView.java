/*
 * Shows a voice message as a waveform, a duration label, a circular progress ring and a play/stop
 * icon, and animates them during playback. setMsg must come first: it stores the message and its
 * MediaContent, loads the waveform samples and computes peroid, the number of 50 ms ticks in the
 * clip. startPlay schedules a Timer task that posts a message every tick to ChatRecordHandler. The
 * handler advances playTick and redraws through drawRecordView until the count passes peroid, when
 * stopPlay cancels the timer and resets the view to idle.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRecordMsgView extends RelativeLayout {
    private String TAG = ChatRecordMsgView.class.getName();
    private ImageView recordPlayIV;
    private Context context;
    private TextView msgLengthTextView;
    private ChatRecordView chatRecordView;
    private CircleProgressView circleProgressView;
    private MediaContent content;
    private Message msg;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Tick length in milliseconds; peroid, the elapsed time shown and the play point are all
     * derived from it.
     */
    private int delayMills = 50;
    /**
     * Ticks in the clip, set in setMsg; a 3-second clip gives 3000 / 50 = 60.
     */
    private int peroid = 0;
    private String timeString;
    private Handler chatRecordHandler;
    private List<String> sampleBuf = new ArrayList<String>();
    int playTick = 0;
    /**
     * Raised by stopPlay so that handler messages already queued when the timer is cancelled do
     * not redraw progress.
     */
    private boolean stopPlayFlag = false;

    public ChatRecordMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ChatRecordMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatRecordMsgView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.chat_record_msg_view, this, true);
        recordPlayIV = (ImageView) findViewById(R.id.chat_record_play_iv);
        msgLengthTextView = (TextView) findViewById(R.id.chat_msg_length_tv);
        chatRecordView = (ChatRecordView) findViewById(R.id.chat_msg_record_sv);
        circleProgressView = (CircleProgressView) findViewById(R.id.chat_record_progress_bar);
        // Built with the no-argument Handler constructor, so it binds to the looper of the thread
        // building the view; the timer's messages are handled there, not on the Timer thread.
        chatRecordHandler = new ChatRecordHandler();
        playTick = 0;
        stopPlayFlag = false;
    }

    private static String default_media_Thumb =
        "24,30,36,42,48,72,96,93,96,90,85,80,72,65,60,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48";

    /**
     * 创建默认缩略图
     * 
     * @return 缩略图
     */
    private String createMediaThumb() {
        return default_media_Thumb;
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // A cancelled Timer cannot schedule again, so the field is cleared and startPlay makes a
        // new one. This needs content from setMsg, since the idle label is rebuilt from
        // media_duration.
        stopPlayFlag = true;
        if (timerTask != null) {
            timer.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer = null;
        }
        playTick = 0;
        timeString = DateUtil.formatSecondDuration(content.media_duration * 1000);
        drawRecordView(timeString, 0, 0);
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        stopPlayFlag = false;
        if (timer == null) {
            timer = new Timer();
        }
        // A new task is made on each call because a TimerTask can be scheduled only once. It only
        // posts a message, and the first one fires at once, then every delayMills.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                android.os.Message m = new android.os.Message();
                m.what = 0;
                chatRecordHandler.sendMessage(m);
            }
        };
        timer.schedule(timerTask, 0, delayMills);
    }

    /**
     * 设置画笔
     * 
     * @param playPoint
     */
    private void setDrawPaint(int playPoint) {
        // The play point goes to the waveform view, then colours are picked by sender side.
        // Messages from me use the chat background and time colours, and others use white and hint
        // grey; both use the same yellow playing colour.
        chatRecordView.setPlayPoint(playPoint);
        if (msg.isFromMe()) {
            setDrawPaint(context.getResources().getColor(R.color.base_bg_chat),
                context.getResources().getColor(R.color.chat_from_time_color),
                context.getResources().getColor(R.color.mg_text_yellow_color));
        } else {
            setDrawPaint(context.getResources().getColor(R.color.base_bg_white),
                context.getResources().getColor(R.color.base_text_hint_grey_color),
                context.getResources().getColor(R.color.mg_text_yellow_color));
        }
    }

    private void setDrawPaint(int bgColor, int lineColor, int palyingColor) {
        chatRecordView.setPaintBgColor(bgColor);
        chatRecordView.setPaintColor(lineColor);
        chatRecordView.setPlayingColor(palyingColor);
    }

    // 画录音界面
    public int rateX = 0;
    public int rateY = 0;
    int pointSpacing = 10;

    private void drawRecordView(String timeString, int playPoint, int sendCount) {
        LogUtil.d(
            TAG,
            " drawRecordView-> timeString:%s,playPoint:%d,sendCount=%d ",
            timeString,
            playPoint,
            sendCount);
        msgLengthTextView.setText(timeString);
        setDrawPaint(playPoint);
        // Progress is ticks sent over peroid as a percent, clamped at 100; with peroid 60 and
        // sendCount 30 it is 50. For a zero-length clip both are 0 and 0/0 gives NaN, which fails
        // both comparisons below and casts to 0.
        double current = sendCount;
        double total = peroid;
        double rotatePercent = (current * 100) / total;
        if (rotatePercent > 100) {
            rotatePercent = 100;
        }

        // if the play progress not to end or not 0, set stop play icon, else set play icon
        if (rotatePercent > 0 && rotatePercent < 100) {// 在播放中。。。
            if (msg.isFromMe()) {// 自己播放
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.drawable.record_stop_from));
            } else {// 对方播放
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.drawable.record_stop_receive));
            }
        } else {
            if (msg.isFromMe()) {// 自己播放
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.drawable.record_play_from));
            } else {// 对方播放
                recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.drawable.record_play_receive));
            }
        }
        // The ring gets the truncated percent, and invalidate redraws the waveform with the new
        // play point and colours.
        circleProgressView.setProgress((int) rotatePercent);
        chatRecordView.invalidate();

    }

    class ChatRecordHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Ticks 1 to peroid are drawn and the next one stops playback, so a 60-tick clip stops
            // on tick 61. Tick 30 shows 30 * 50 = 1500 ms.
            playTick++;
            if (playTick > peroid) {
                stopPlay();
            } else {
                if (!stopPlayFlag) {
                    int playTime = playTick * delayMills;
                    String timeString = DateUtil.formatSecondDuration(playTime);
                    int playPoint = getPlayPoint(playTime);

                    drawRecordView(timeString, playPoint, playTick);
                }
            }
        }
    }

    private int getPlayPoint(int playTime) {
        if (playTime == 0) {
            return 0;
        }
        // Maps elapsed time to a sample index by proportion: with 120 samples and a 3-second clip,
        // 1500 ms gives 1500 * 120 / 3000 = 60. Multiplying first keeps integer division from
        // rounding the ratio to 0.
        return (playTime * sampleBuf.size()) / (content.media_duration * 1000);
    }

    /**
     * 检测并重新构建音频波形
     */
    private void checkMediaThumb() {
        // When VerifyUtil.isNull reports no samples, the default list is written back into content
        // so later calls reuse it.
        if (VerifyUtil.isNull(content.media_thumb)) {
            content.media_thumb = createMediaThumb();
        }
        // One string per comma-separated sample; the same fixed-size list is shared with
        // chatRecordView and sizes getPlayPoint.
        sampleBuf = Arrays.asList(content.media_thumb.split(","));
        chatRecordView.setBuf(sampleBuf);
    }

    public void setMsg(Message msg) {
        this.msg = msg;
        content = (MediaContent) msg.getChatContent();
        // Runs after msg is set because recordPlayIV reads msg.isFromMe(). Samples and peroid are
        // ready before drawRecordView, which divides by peroid.
        recordPlayIV(0, 0);
        checkMediaThumb();
        peroid = (content.media_duration * 1000) / delayMills;
        timeString = DateUtil.formatSecondDuration(content.media_duration * 1000);
        drawRecordView(timeString, 0, 0);
    }

    /**
     * 语音播放按钮icon set.
     */
    private void recordPlayIV(int playPoint, int currentCount) {
        // A play point of 0 or a finished count shows the play icon, and any other state shows the
        // stop icon. At point 0 the label colour is also set by sender side; drawRecordView sets
        // the icon again afterwards.
        if (msg.isFromMe()) {// 自己播放
            if (playPoint == 0 || currentCount == peroid) {
                recordPlayIV.setImageResource(R.drawable.record_play_from);
            } else {
                recordPlayIV.setImageResource(R.drawable.record_stop_from);
            }
            if (playPoint == 0) {
                msgLengthTextView.setTextColor(context.getResources().getColor(R.color.base_bg_white));
            }
        } else {// 对方播放
            if (playPoint == 0 || currentCount == peroid) {
                recordPlayIV.setImageResource(R.drawable.record_play_receive);
            } else {
                recordPlayIV.setImageResource(R.drawable.record_stop_receive);
            }
            if (playPoint == 0) {
                msgLengthTextView.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
            }
        }
    }
}
