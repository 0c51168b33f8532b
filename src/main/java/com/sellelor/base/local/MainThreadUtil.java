/*
 * Runs Runnables on the Android main thread: directly when the caller is already on it, otherwise
 * by queueing them into one Handler bound to the main looper. That handler empties the whole queue
 * within one message. The asyncActive flag keeps addRunnable from sending another message while a
 * drain is running. dispose drops pending messages and queued work.
 */
package com.sellelor.base.local;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @description: 主线程工具类
 */
public class MainThreadUtil {
    private static final String TAG = "MainThreadUtil";

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Runs later, in the order queued, together with other work posted from background
            // threads.
            HandlerPoster.getInstance().addRunnable(runnable);
        }
    }

    public static void dispose() {
        HandlerPoster.getInstance().dispose();
    }

    private static class HandlerPoster extends Handler {
        private static final int MESSAGE_ID = 1;
        private final Queue<Runnable> runnableQueue;
        /**
         * True while handleMessage is draining; addRunnable reads it under the queue lock to
         * decide whether a new message is needed.
         */
        private boolean asyncActive;

        private static class InstanceHolder {
      private static HandlerPoster instance = new HandlerPoster(Looper.getMainLooper());
        }

        public static HandlerPoster getInstance() {
            return InstanceHolder.instance;
        }

        private HandlerPoster(Looper looper) {
      super(looper);
      runnableQueue = new LinkedList<Runnable>();
            asyncActive = false;
        }

        public void addRunnable(Runnable r) {
            synchronized (runnableQueue) {
                runnableQueue.offer(r);
                // A message is sent only when no drain is active; if sending fails, the runnable
                // stays queued until a later message drains it.
                if (!asyncActive && !sendMessage(obtainMessage(MESSAGE_ID))) {
                    Log.e(TAG, "addAsync -> Failed to send message to handler.");
                }
            }
        }

        public void dispose() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
            synchronized (runnableQueue) {
                runnableQueue.clear();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID) {
                // 单个任务抛出异常后继续处理队列中的剩余任务
                for (; ; ) {
                    try {
                        Runnable work;
                        for (; ; ) {
                            synchronized (runnableQueue) {
                                work = runnableQueue.poll();
                            }

                            if (work == null) {
                                // The second poll under the lock means a runnable added after the
                                // first poll is either taken here or sees asyncActive false and
                                // sends its own message, so no work is stranded.
                                synchronized (runnableQueue) {
                                    work = runnableQueue.poll();
                                    if (work == null) {
                                        asyncActive = false;
                                        return;
                                    }
                                }
                            }
                            asyncActive = true;
                            work.run();
                        }
                    }catch (Exception e){
                      // Only Exception is caught, so an Error from a runnable still leaves
                      // handleMessage.
                      e.printStackTrace();
                    }
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
