/*
 * A generic callback that hands a task's typed result to the caller when the task finishes.
 */
package com.sellelor.library.im.listener;

/**
 * 任务完成回调接口
 */

public interface OnTaskFinishListener<T> {
    void onFinish(T result);
}
