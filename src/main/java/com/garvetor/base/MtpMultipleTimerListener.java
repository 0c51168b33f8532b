package com.garvetor.base;

/**
 * Receives the timers of {@link MtpMultipleTimer}, with the arguments given when the timer was set.
 */
public interface MtpMultipleTimerListener {
	void timerEvent(long taskId, Object firstArg, Object secondArg, long extra);
}
