/*
 * Holds shared static executors, all built when the class loads, and sends ad-hoc tasks to them.
 * executeAsyncTask runs work on the common pool, which is sized by CPU count, unless the caller
 * names another pool. recycle drops tasks still waiting in the message and app-center queues.
 * Tasks already running are not touched.
 */
package com.sellelor.uc.base.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool
{
    /**
     * Sets the amount of time an idle thread will wait for a task before terminating
     */
    private static final int KEEP_ALIVE = 1;

    /**
     * log/crash log线程，配置成单线程
     */
    public final static Executor LOG_THREAD_POOL = Executors.newSingleThreadExecutor();

    /**
     * With zero core threads and a maximum of one, the first task starts a single thread that runs
     * queued tasks in order. That thread exits after 10 idle seconds.
     */
    public static Executor CHANNEL_THREAD_POOL = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000));

    /**
     * One core thread serves the queue. A ThreadPoolExecutor queues tasks before it adds threads,
     * so threads two to five appear only once all 10000 queue slots are full.
     */
    public final static Executor MSG_THREAD_POOL = new ThreadPoolExecutor(1, 5, KEEP_ALIVE * 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000));

    public final static int BITMAP_THREAD_MAX = 3;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * On 4 processors the common pool keeps 5 core threads and can grow to 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public final static Executor COMMON_THREAD_POOL = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(1000), new ThreadFactory()
    {
        // Numbers the created threads "AsyncTask #1", "#2" and so on. The counter is atomic
        // because different submitting threads may trigger thread creation.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r)
        {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    });

    /**
     * Core size zero with a 1000-slot queue means a single thread works until the queue fills.
     * After that the pool grows toward MAXIMUM_POOL_SIZE, and idle threads end after one second.
     */
    public final static Executor AVATAR_THREAD_POOL = new ThreadPoolExecutor(0, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1000));

    public final static Executor YUNKU_THREAD_POOL = new ThreadPoolExecutor(0, 2, KEEP_ALIVE * 60, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000));

    public final static Executor EXCHANGE_SYNC_THREAD_POOL = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(10000));

    /**
     * app center thread pool
     */
    public static final Executor APPCENTER_THREAD_POOL = new ThreadPoolExecutor(1, 3, 30, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(100));

    public static void executeAsyncTask(Runnable task)
    {
        COMMON_THREAD_POOL.execute(task);
    }

    /**
     * A null pool falls back to COMMON_THREAD_POOL.
     */
    public static void executeAsyncTask(Runnable task, Executor threadPool)
    {
        if (threadPool != null)
        {
            threadPool.execute(task);
        }
        else
        {
            COMMON_THREAD_POOL.execute(task);
        }
    }

    public static void recycle()
    {
        // The casts hold because both pools are created as ThreadPoolExecutor above. Clearing
        // removes only queued tasks that have not started.
        BlockingQueue roomQueue = ((ThreadPoolExecutor)MSG_THREAD_POOL).getQueue();
        if (roomQueue != null)
        {
            roomQueue.clear();
        }
        BlockingQueue appCenterQueue = ((ThreadPoolExecutor)APPCENTER_THREAD_POOL).getQueue();
        if (appCenterQueue != null)
        {
            appCenterQueue.clear();
        }
    }
}
