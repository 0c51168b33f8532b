/*
 * Routes task status messages to overridable callbacks on the thread whose Looper this handler is
 * bound to. Worker code calls one of the send methods. Each fills a pooled Message with the
 * matching code and data and queues it. handleMessage later dispatches by code to onStart,
 * onProgress, onSuccess or onFailure and then calls onFinish. Subclasses override only the
 * callbacks they need, since the defaults do nothing.
 */
package com.sellelor.base.local;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Introduction: 本地异步任务执行状态通知handler
 */
public class JobHandler extends Handler {
    private static final String TAG = "JobHandler";

    /**
     * 任务开始
     */
    public static final int JOB_START = 0;
    /**
     * 任务错误
     */
    public static final int JOB_ERROR = 1;
    /**
     * 任务执行成功
     */
    public static final int JOB_SUCCEED = 2;
    /**
     * 任务处理进度
     */
    public static final int JOB_PROGRESS = 3;
    /**
     * 任务执行失败
     */
    public static final int JOB_FAILED = 4;

    @Override
    public void handleMessage(Message msg) {
        Exception e;
        switch (msg.what) {
            case JobHandler.JOB_START:
                onStart(msg.obj);
                break;
            case JobHandler.JOB_ERROR:
                // Only the exception's message text reaches onFailure, not the exception itself. A
                // null or non-Exception obj is replaced by a generic exception, so onFailure then
                // receives "JOB_ERROR".
                if (msg.obj != null && msg.obj instanceof Exception) {
                    e = (Exception) msg.obj;
                } else {
                    e = new Exception("JOB_ERROR");
                }
                onFailure(e.getMessage());
                Log.d(TAG, "JOB_ERROR error=" + e.getMessage());
                break;
            case JobHandler.JOB_FAILED:
                // obj is passed through untouched, so onFailure receives a message string from
                // JOB_ERROR but any data object from JOB_FAILED.
                onFailure(msg.obj);
                break;
            case JobHandler.JOB_SUCCEED:
                onSuccess(msg.obj);
                break;
            case JobHandler.JOB_PROGRESS:
                onProgress(msg.obj, msg.arg1);
                break;
        }
        // Runs after every message, including codes no case matches, so cleanup placed here sees
        // every outcome.
        onFinish(msg);
    }

    /**
     * 通知进度更新
     * @param data
     *            任务数据对象
     * @param progress
     *            进度
     */
    public void sendProgressMsg(Object data, int progress) {
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message msg = this.obtainMessage(JobHandler.JOB_PROGRESS);
        msg.obj = data;
        // Progress travels in arg1, so it is an int; its scale is set by the caller.
        msg.arg1 = progress;
        this.sendMessage(msg);
    }

    /**
     * 通知任务开始
     * @param data
     *            任务数据对象
     */
    public void sendStartMsg(Object data) {
        Message msg = this.obtainMessage(JobHandler.JOB_START);
        msg.obj = data;
        this.sendMessage(msg);
    }

    /**
     * 通知任务执行成功
     * @param data
     *            任务数据对象
     */
    public void sendSuccessMsg(Object data) {
        Message msg = this.obtainMessage(JobHandler.JOB_SUCCEED);
        msg.obj = data;
        this.sendMessage(msg);
    }

    /**
     * 通知任务执行失败
     * @param data
     *            任务数据对象
     */
    public void sendFailedMsg(Object data) {
        Message msg = this.obtainMessage(JobHandler.JOB_FAILED);
        msg.obj = data;
        this.sendMessage(msg);
    }

    /**
     * 通知任务执行错误
     * @param data
     *            任务数据对象
     */
    public void sendErrorMsg(Object data) {
        Message msg = this.obtainMessage(JobHandler.JOB_ERROR);
        msg.obj = data;
        this.sendMessage(msg);
    }

    /**
     * 每条消息处理完后回调
     * @param msg
     *            消息
     */
    protected void onFinish(Message msg) {
    }

    /**
     * 任务开始
     * @param data
     *            数据对象
     */
    protected void onStart(Object data) {
    }

    /**
     * 任务进度更新
     * @param data
     *            数据对象
     * @param progress
     *            进度
     */
    protected void onProgress(Object data, int progress) {
    }

    /**
     * 任务执行成功
     * @param data
     *            数据对象
     */
    protected void onSuccess(Object data) {
    }

    /**
     * 任务执行失败或错误
     * @param data
     *            数据对象
     */
    protected void onFailure(Object data) {
    }
}
