/*
 * Button that counts down seconds on its own face, showing what remains through a format string
 * and going back to its original text at the end. A tap either starts the timer or, when an
 * OnStartCountDownListener is set, hands the choice to that listener. A start is ignored while a
 * timer is held, and onFinish clears the timer through cancel so a new countdown can begin.
 */
package cn.dranevex.mobileoa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import cn.dranevex.mobileoa.R;

/**
 * 计时按钮，点击时开始倒计时,如果要实现多个页面多个倒计时需要各自的实例
 */

public class CountDownButton extends AppCompatButton{

    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 3 gives the format text (default %d) and index 2 the length in seconds (default
        // 60). Index 1 gives the tick step in seconds (default 1), and index 0 says whether the
        // button stays enabled while counting (default false).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
        timerText = typedArray.getString(3);
        if (timerText == null) {
            timerText = "%d";
        }
        max = typedArray.getInt(2, 60);
        interval = typedArray.getInt(1, 1);
        enableDuringCounting = typedArray.getBoolean(0,false);
        setOnClickListener(new OnClickListener());
        typedArray.recycle();
        setGravity(Gravity.CENTER);
        setDefaultText(defaultText);
    }

    /**
     * Field initializers run after the super constructor, so this captures the text set from XML
     * before the constructor body passes it to setDefaultText.
     */
    private CharSequence defaultText = getText();
    private String timerText;
    private int max;
    private int interval;
    private boolean enableDuringCounting;

    private CountDownTimer timer;

    public void startCountDownTimer() {
        startCountDownTimer(max, interval);
    }

    public void startCountDownTimer(int max, int interval) {
        //计时过程显示秒数
        if (timer != null) {
            return;
        }
        // Seconds become milliseconds, so the defaults give CountDownTimer(60000, 1000).
        timer = new CountDownTimer(max * 1000, interval * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isEnabled() && !enableDuringCounting){
                    setEnabled(false);
                }
                // Rounding up keeps the first tick on the full count: with 59,500 ms left the
                // default %d shows 60.
                setText(String.format(timerText, (int) Math.ceil((millisUntilFinished / 1000.0))));
                if (countDownListener != null) {
                    countDownListener.onCountDown(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                setText(defaultText);
                if (countDownFinishListener != null) {
                    countDownFinishListener.onCountDownFinish();
                }
                // Clearing timer here lets the next tap start a fresh countdown.
                CountDownButton.this.cancel();
            }
        };
        timer.start();
    }

    /**
     * An empty value falls back to the format filled with 0, so the default %d shows "0".
     */
    public void setDefaultText(CharSequence defaultText) {
        if (TextUtils.isEmpty(defaultText)) {
            this.defaultText = String.format(timerText, 0);
        } else {
            this.defaultText = defaultText;
        }
    }

    public void cancel(){
        if(timer == null){
            return;
        }
        timer.cancel();
        timer = null;
    }

    //调用finish方法将执行onFinish()方法
    public void timerFinish(){
        if(timer == null){
            return;
        }
        // Runs onFinish directly, which restores the text and, through cancel, stops and drops the
        // timer.
        timer.onFinish();
    }

    private class OnClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When a listener is set the timer is not started here; the listener has to call
            // startCountDownTimer if it wants the countdown.
            if(onStartCountDownListener!=null){
                onStartCountDownListener.start();
            }else {
                startCountDownTimer(max,interval);
            }
        }
    }

    private OnCountDownFinishListener countDownFinishListener;

    public void setCountDownFinishListener(OnCountDownFinishListener countDownFinishListener) {
        this.countDownFinishListener = countDownFinishListener;
    }

    public interface OnCountDownFinishListener {
        void onCountDownFinish();
    }

    private OnCountDownListener countDownListener;

    public void setOnCountDownListener(OnCountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public interface OnCountDownListener {
        void onCountDown(long millisUntilFinished);
    }

    private OnStartCountDownListener onStartCountDownListener;

    public void setOnStartCountDownListener(OnStartCountDownListener startCountDownListener) {
        this.onStartCountDownListener = startCountDownListener;
    }

    public interface OnStartCountDownListener{
        void start();
    }

}
