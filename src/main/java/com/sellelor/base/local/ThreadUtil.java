/*
 * Holds shared executors for background work and routes Runnables to them, with COMMON_THREAD_POOL
 * as the default when no executor is given. recycle() drops tasks still waiting in the queues of
 * the two bounded pools, while tasks already running carry on.
 */
package com.sellelor.base.local;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    public static final Executor LOG_THREAD_POOL = Executors.newSingleThreadExecutor();

    public static Executor SINGLE_THREAD_POOL = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10000));

    /**
     * This pool grows past 5 threads only once its 10000-slot queue is full. A task offered while
     * the queue is full and all 10 threads are busy is rejected with RejectedExecutionException.
     */
    public static final Executor COMMON_THREAD_POOL = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(10000));

    public static final Executor AVATAR_THREAD_POOL = COMMON_THREAD_POOL;

    public static final int BITMAP_THREAD_MAX = 3;

    public static void execute(Runnable runnable) {
        COMMON_THREAD_POOL.execute(runnable);
    }

    public static void execute(Runnable runnable, Executor executor) {
        if (null != executor) {
            executor.execute(runnable);
        } else {
            COMMON_THREAD_POOL.execute(runnable);
        }
    }

    /**
     * The casts hold only while both fields refer to ThreadPoolExecutor instances, and
     * SINGLE_THREAD_POOL is not final.
     */
    public static void recycle() {
        BlockingQueue<Runnable> blockingQueue0 = ((ThreadPoolExecutor) SINGLE_THREAD_POOL).getQueue();
        if (blockingQueue0 != null) {
            blockingQueue0.clear();
        }

        BlockingQueue<Runnable> blockingQueue1 = ((ThreadPoolExecutor) COMMON_THREAD_POOL).getQueue();
        if (blockingQueue1 != null) {
            blockingQueue1.clear();
        }
    }
}
