/*
 * Draws a voice message bubble and animates it during playback: a duration label, a play or stop
 * icon, a waveform view fed with sample values, and a circular progress ring. setMsg must come
 * first, because it binds the VoiceData, splits its sample string into sampleBuf and derives
 * peroid, the number of ticks in the message. startPlay runs a Timer whose task only posts
 * messages to ChatRecordHandler. The handler advances playTick, updates the label, play point and
 * ring through drawRecordView, and calls stopPlay once the ticks run out. stopPlay tears the timer
 * down and redraws the idle state.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VoiceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 语音消息view
 */
public class ChatRecordMsgView extends RelativeLayout {
  private String TAG = ChatRecordMsgView.class.getName();

  private ImageView recordPlayIV;
  private TextView msgLengthTextView;
  private ChatRecordView chatRecordView;
  private Timer timer;
  private Handler chatRecordHandler;
  private TimerTask timerTask;
  private CircleProgressView circleProgressView;
  private Context context;

  /**
   * Tick length in milliseconds. It is the Timer period, and it also converts ticks to elapsed
   * time and the message duration to peroid.
   */
  private int delayMills = 50;
  private int peroid = 0;
  private List<String> sampleBuf = new ArrayList<String>();
  private VoiceData msg;
  private String timeString;

  /**
   * Fallback comma-separated sample list, used when a message carries no thumb data.
   */
  private static String default_media_Thumb = "24,30,36,42,48,72,96,93,96,90,85,80,72,65,60,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,42,36,30,24,24,24,32,40,48,32,28,24,32,40,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48,44,40,35,32,30,24,32,38,42,44,48,52,58,62,68,72,68,62,55,50,48";

  public ChatRecordMsgView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public ChatRecordMsgView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public ChatRecordMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    init();
  }

  private void init() {
    initView();
  }

  private void initView() {
    LayoutInflater.from(this.context).inflate(R.layout.im_chat_record_msg_view, this, true);
    recordPlayIV = findViewById(R.id.chat_record_play_iv);
    msgLengthTextView = findViewById(R.id.chat_msg_length_tv);
    chatRecordView = findViewById(R.id.chat_msg_record_sv);
    circleProgressView = findViewById(R.id.chat_record_progress_bar);
    // A Handler built this way is bound to the looper of the thread creating the view, so ticks
    // are drawn there and not on the Timer's own thread.
    chatRecordHandler = new ChatRecordHandler();
    playTick = 0;
    stopPlayFlag = false;
  }

  private String createMediaThumb() {
    return default_media_Thumb;
  }

  public void stopPlay() {
    // Ticks already posted to the handler see this flag and return without drawing.
    stopPlayFlag = true;
    if (timerTask != null) {
      // A cancelled Timer cannot schedule again, so the reference is dropped and startPlay builds
      // a fresh one.
      timer.cancel();
      timerTask = null;
    }
    if (timer != null) {
      timer = null;
    }
    playTick = 0;
    // Resets the label to the full duration and the ring to zero; msg must already have been set
    // by setMsg.
    timeString = DateUtil.formatSecondDuration(msg.mediaDuration * 1000);
    drawRecordView(timeString, 0, 0);
  }

  public void startPlay() {
    stopPlayFlag = false;
    if (timer == null) {
      timer = new Timer();
    }
    timerTask = new TimerTask() {
      @Override
      public void run() {
        Message message = new Message();
        message.what = 0;
        chatRecordHandler.sendMessage(message);
      }
    };
    // The first tick fires at once, then one every delayMills. The task runs on the Timer's thread
    // and only posts a message, leaving view updates to the handler.
    timer.schedule(timerTask, 0, delayMills);
  }

  private void setDrawPaint(int playPoint) {
    chatRecordView.setPlayPoint(playPoint);
    if (msg.isFromMe()) {
      setDrawPaint(context.getResources().getColor(R.color.base_bg_chat),
          context.getResources().getColor(R.color.chat_from_time_color),
          context.getResources().getColor(R.color.mg_text_yellow_color)
      );
    } else {
      setDrawPaint(context.getResources().getColor(R.color.white),
          context.getResources().getColor(R.color.base_text_hint_grey_color),
          context.getResources().getColor(R.color.mg_text_yellow_color)
      );
    }
  }

  private void setDrawPaint(int paintBgColor, int paintColor, int playingColor) {
    chatRecordView.setPaintBgColor(paintBgColor);
    chatRecordView.setPaintColor(paintColor);
    chatRecordView.setPlayingColor(playingColor);
  }

  private void drawRecordView(String timeString, int playPoint, int sendCount) {
    LogUtil.d(TAG, " drawRecordView-> timeString:%s,playPoint:%d,sendCount=%d ", timeString, playPoint, sendCount);
    msgLengthTextView.setText(timeString);
    setDrawPaint(playPoint);
    // The division is done in double, so a zero peroid gives NaN or infinity instead of an
    // exception. The clamp caps infinity at 100, and the int cast turns NaN into 0. Tick 30 of 60
    // gives 50.
    double sendCount1 = sendCount;
    double peroid1 = peroid;
    double progress = sendCount1 * 100 / peroid1;
    if (progress > 100) {
      progress = 100;
    }
    // The stop icon shows only while progress is strictly between 0 and 100; at 0 and at 100 the
    // play icon returns.
    if (0 < progress && progress < 100) {
      if (msg.isFromMe()) {
        recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.mipmap.record_stop_from));
      } else {
        recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.mipmap.record_stop_receive));
      }
    } else {
      if (msg.isFromMe()) {
        recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.mipmap.record_play_from));
      } else {
        recordPlayIV.setImageDrawable(context.getResources().getDrawable(R.mipmap.record_play_receive));
      }
    }
    circleProgressView.setProgress((int) progress);
    chatRecordView.invalidate();
  }

  /**
   * Maps elapsed milliseconds onto a sample index. With 40 samples and a 3 s message, 1500 ms
   * gives 1500*40/3000 = 20, the middle of the waveform. Zero elapsed returns 0 before any
   * division.
   */
  private int getPlayPoint(int exitTime) {
    if (exitTime == 0) {
      return 0;
    }
    return exitTime * sampleBuf.size() / (msg.mediaDuration * 1000);
  }

  private void checkMediaThumb() {
    // An empty thumb is replaced on the VoiceData itself, so the message object keeps the fallback
    // afterwards. Arrays.asList gives a fixed-size list.
    if (TxtUtil.isEmpty(msg.mediaThumb)) {
      msg.mediaThumb = createMediaThumb();
    }
    sampleBuf = Arrays.asList(msg.mediaThumb.split(","));
    chatRecordView.setBuf(sampleBuf);
  }

  int playTick = 0;
  private boolean stopPlayFlag = false;

  public void setMsg(VoiceData msg) {
    this.msg = msg;
    recordPlayIV(0, 0);
    checkMediaThumb();              //检查消息中的采样数据
    // Ticks in the message: a 3 s message gives 3000/50 = 60.
    peroid = this.msg.mediaDuration * 1000 / delayMills;
    timeString = DateUtil.formatSecondDuration(this.msg.mediaDuration * 1000);
    drawRecordView(timeString, 0, 0);
  }


  public int rateX = 0;
  public int rateY = 0;
  int barCount = 10;

  class ChatRecordHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // The counter advances before the checks. With 60 ticks, tick 61 exceeds peroid and ends
      // playback through stopPlay, which also resets playTick to 0.
      playTick++;
      if (playTick > peroid) {
        stopPlay();
        return;
      }
      if (stopPlayFlag) {
        return;
      }
      // Elapsed milliseconds: tick 30 at 50 ms is 1500 ms.
      int exitTime = playTick * delayMills;
      String timeString = DateUtil.formatSecondDuration(exitTime);
      drawRecordView(timeString, getPlayPoint(exitTime), playTick);
    }
  }

  /**
   * Sets the initial icon by sender. When playPoint is 0 it also sets the duration text colour,
   * using the white resource for own messages and base_bg_dark_blue for received ones.
   */
  private void recordPlayIV(int playPoint, int sendCount) {
    if (msg.isFromMe()) {
      if (playPoint == 0 || sendCount == peroid) {
        recordPlayIV.setImageResource(R.mipmap.record_play_from);
      } else {
        recordPlayIV.setImageResource(R.mipmap.record_stop_from);
      }
      if (playPoint == 0) {
        msgLengthTextView.setTextColor(context.getResources().getColor(R.color.white));
      }
    } else {
      if (playPoint == 0 || sendCount == peroid) {
        recordPlayIV.setImageResource(R.mipmap.record_play_receive);
      } else {
        recordPlayIV.setImageResource(R.mipmap.record_stop_receive);
      }
      if (playPoint == 0) {
        msgLengthTextView.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
      }
    }
  }
}
