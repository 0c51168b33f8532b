/*
 * A Runnable base that keeps its constructor arguments. execute puts it on the common pool, where
 * the subclass's run(T...) receives them, then any uiTask is posted through TimerUtil.
 */
package com.sellelor.uc.base.util;

public abstract class UCTask<T> implements Runnable
{
    private static final String TAG = "UCTask";

    private T[] params;

    public UCTask(T... params)
    {
        this.params = params;
    }

    private Runnable uiTask;

    public UCTask(Runnable uiTask, T... params)
    {
        this(params);
        this.uiTask = uiTask;
    }

    /**
     * 在background线程中执行
     */
    public abstract void run(T... params);

    public final void run()
    {
        run(params);
        if (uiTask != null)
        {
            TimerUtil.execute(uiTask);
        }
    }

    public void execute()
    {
        ThreadPool.executeAsyncTask(this);
    }
}
