package com.sellelor.sdk.control.util.timer;

/**
 * TimerHelper每个周期调用一次process（在计时线程上）
 */
public interface ITimerProcessor {
    void process();
}
