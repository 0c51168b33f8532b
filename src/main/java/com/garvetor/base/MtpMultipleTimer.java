/*
 * Schedules keyed tasks over a pool of java.util.Timer objects, giving each new task to the timer
 * with the fewest assigned tasks. beginTimer must run first: until then, and after endTimer,
 * setTimer and killTimer return false. mapTask holds one live task per taskId; setting an id again
 * cancels the older task, and a one-shot task drops itself from the map when it fires. Each firing
 * goes to the task's own listener, or else to the shared listener, and records its scheduled time
 * in a tick shared by all instances.
 */
package com.garvetor.base;

import android.annotation.SuppressLint;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MtpMultipleTimer {

    // region - 字段
    private static long m_nLatestTick = System.currentTimeMillis();


    /**
     * Makes a second beginTimer return false until endTimer runs.
     */
    private boolean isStarting = false;
    private MyTimer []  timers = null;
    private MtpMultipleTimerListener    multipleTimerListenter = null;
    /**
     * Each task records its timerIndex so that removal decrements the right timer's count.
     */
    private final ConcurrentHashMap<Long, MyTimerTask> mapTask= new ConcurrentHashMap<> ();

    // endregion

    // region - 方法
    public void setListenter(MtpMultipleTimerListener    listenter){
        multipleTimerListenter = listenter;
    }

    public boolean  beginTimer(){
        return beginTimer( 1);
    }

    /**
     * Returns false if already started or if nTimerCount is 0 or less; each Timer made here runs
     * its own background thread.
     */
    public boolean  beginTimer(int  nTimerCount){

        if (isStarting)
            return false;

        if (nTimerCount <= 0)
            return false;

        m_nLatestTick = System.currentTimeMillis();
        timers = new  MyTimer[nTimerCount];

        for(int  i = 0; i < nTimerCount; i++){

            timers[i] = new MyTimer ();
        }
        isStarting = true;

        return true;
    }

    public void  endTimer(){

        if (isStarting == false)
            return;

        // Tasks are cancelled before the timers; counts are not decremented because the timers are
        // discarded.
        for( java.util.Map.Entry<Long, MyTimerTask> entry : mapTask.entrySet()){
            entry.getValue().cancel();
        }
        mapTask.clear();

        for(int  i = 0; i < timers.length; i++){
            timers[i].cancel();
        }
        timers = null;
        isStarting = false;
    }

    public boolean setTimer(long  taskId, long   delay, Object param1, Object  param2, long param3, boolean repeat){

        if(timers == null)
            return false;

        MtpAssert.isTrue(delay > 0);

        // With repeat, delay also serves as the period.
        return _setTimer(taskId, delay, delay, param1, param2, param3, repeat, null);
    }

    public boolean setTimer(long  taskId, long   delay, Object param1, Object  param2, long param3, boolean repeat,
                            MtpMultipleTimerListener listener){

        if(timers == null)
            return false;

        MtpAssert.isTrue(delay > 0);

        return _setTimer(taskId, delay, delay, param1, param2, param3, repeat, listener);
    }

    public boolean setTimer(long  taskId, long   delay, long   period,  Object  param1, Object  param2, long param3){

        if(timers == null)
            return false;

        // This overload always repeats; java.util.Timer.schedule throws IllegalArgumentException
        // for a negative delay or a period of 0 or less.
        return _setTimer(taskId, delay, period,  param1, param2, param3, true, null);
    }

    public boolean setTimer(long  taskId, long   delay, long   period, Object param1, Object  param2, long param3,
                            MtpMultipleTimerListener listener){

        if(timers == null)
            return false;

        MtpAssert.isTrue(delay  > 0);
        MtpAssert.isTrue(period > 0);

        return _setTimer(taskId, delay, period,  param1, param2, param3, true, listener);
    }

    @SuppressLint("UseValueOf")
    private boolean  _setTimer(long   taskId, long   delay, long   period, Object  param1, Object  param2, long param3, boolean repeat,
    MtpMultipleTimerListener listener){

        MyTimerTask task = new MyTimerTask(taskId, param1, param2, param3, repeat, listener);

        int   idx = 0;
        int   minCount = Integer.MAX_VALUE;

        // The first timer with the lowest count wins, and the scan stops at a count of 0: counts
        // {2, 0, 1} pick index 1.
        for(int  n = 0; n < timers.length; n++){

            if (timers[n].taskCount.intValue() < minCount){
                idx = n;
                minCount = timers[n].taskCount.intValue();
                if (minCount == 0)
                    break;
            }
        }
        timers[idx].taskCount.getAndIncrement();
        // Replacing an id cancels the old task and decrements its timer, so the map and the counts
        // keep one entry per id.
        MyTimerTask oldTask = mapTask.put(new Long(taskId),  task);
        if (oldTask != null){
            oldTask.cancel();
            timers[oldTask.timerIndex].taskCount.getAndDecrement();
        }
        task.timerIndex = idx;

        // With a period this is fixed-delay scheduling, so a late run pushes back later runs.
        if (repeat)
            timers[idx].schedule(task, delay, period);
        else
            timers[idx].schedule(task, delay);

        return true;
    }

    /**
     * 根据taskId删除指定定时器
     * @param taskId
     * @return 定时器未启动时返回false
     */
    public boolean killTimer(long taskId) {

        if(timers == null)
            return false;

        // An unknown id is not an error; the method still returns true.
        MyTimerTask myTimerTask = mapTask.remove(taskId);
        if (myTimerTask != null){
            myTimerTask.cancel();
            timers[myTimerTask.timerIndex].taskCount.getAndDecrement();
        }

        return true;
    }

    /**
     * 根据taskId（taskId由高32位和低32位组成）删除指定定时器
     * @param taskIdPart
     * @return 定时器未启动时返回false
     */
    public boolean killTimer(int  taskIdPart) {
        if(timers == null)
            return false;

        // The int-only form matches the high 32 bits.
        return killTimer(taskIdPart, true);
    }

    /**
     * 根据taskId（taskId由高32位和低32位组成）删除指定定时器
     * @param taskIdPart
     * @param highPart true:高32位 false：低32位
     * @return 定时器未启动时返回false
     */
    public boolean killTimer(int taskIdPart, boolean highPart) {
        if(timers == null)
            return false;

        // Removing through a ConcurrentHashMap iterator does not throw
        // ConcurrentModificationException, and the iteration is weakly consistent.
        for(Iterator<java.util.Map.Entry<Long, MyTimerTask>> it = mapTask.entrySet().iterator(); it.hasNext();){
            java.util.Map.Entry<Long, MyTimerTask> entry = it.next();
            MyTimerTask myTimerTask = entry.getValue();
            if (highPart) {

                // taskId 0x0000000500000009 has high part 5 and low part 9.
                if ((int)(myTimerTask.taskId >>> 32) == taskIdPart){
                    it.remove();
                    myTimerTask.cancel();
                    timers[myTimerTask.timerIndex].taskCount.getAndDecrement();
                }
            }
            else {

                // The int cast keeps the low 32 bits, so the same id matches 9 here.
                if ((int)(myTimerTask.taskId & 0xffffffff) == taskIdPart){
                    it.remove();
                    myTimerTask.cancel();
                    timers[myTimerTask.timerIndex].taskCount.getAndDecrement();
                }
            }
        }

        return true;
    }

    /**
     * The value is static, so every instance shares it; it is set by beginTimer and by each
     * firing.
     */
    public long GetCurrTick(){
        return m_nLatestTick;
    }
    //endregion

    //region - 带任务计数的时钟
    private class  MyTimer extends  Timer{

        /**
         * Count of tasks assigned to this timer; _setTimer uses it as the load to balance.
         */
        AtomicInteger taskCount = new AtomicInteger(0);
    }
    //endregion

    // region - 时钟信息保存
    private class MyTimerTask extends TimerTask{

        long taskId;
        Object  firstArg;
        Object  secondArg;
        long    extra;
        boolean repeating;
        int     timerIndex;
        MtpMultipleTimerListener    listener;

        public MyTimerTask(long taskId, Object firstArg, Object secondArg, long extra, boolean repeating,
                           MtpMultipleTimerListener listener){

            this.taskId      = taskId;
            this.firstArg    = firstArg;
            this.secondArg   = secondArg;
            this.extra       = extra;
            this.repeating   = repeating;
            this.listener    = listener;
        }

        @Override
        public  void run(){

            // A task whose id has been removed from the map returns without calling any listener.
            if (mapTask.containsKey(taskId) == false)
                return;

            if (repeating == false){
                // The two-argument remove succeeds only while this exact task is still mapped, so
                // a one-shot that was replaced or killed neither removes the newer task nor
                // decrements the count twice.
                if (mapTask.remove(taskId, this) == false)
                    return;
                // A local copy is taken because endTimer can set timers to null from another
                // thread.
                MyTimer[] pool = timers;
                if (pool != null)
                    pool[timerIndex].taskCount.getAndDecrement();
            }
            // Records when this run was scheduled, not when it started.
            MtpMultipleTimer.m_nLatestTick = this.scheduledExecutionTime();

            if (listener != null)
                listener.timerEvent(taskId, firstArg, secondArg, extra);
            else if (multipleTimerListenter != null)
                multipleTimerListenter.timerEvent(taskId, firstArg, secondArg, extra);
        }
    }
    // endregion
}
