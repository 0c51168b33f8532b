package com.sellelor.sdk.control.util.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按固定周期调用ITimerProcessor.process，直到stopTimer
 */
public class TimerHelper {
    private final long period;
    private final ITimerProcessor processor;
    private Timer timer;

    public TimerHelper(long period, ITimerProcessor processor) {
        this.period = period;
        this.processor = processor;
    }

    /**
     * immediately为true时立即执行第一次，否则一个周期后执行
     */
    public synchronized void startTimer(boolean immediately) {
        stopTimer();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                processor.process();
            }
        }, immediately ? 0 : period, period);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
