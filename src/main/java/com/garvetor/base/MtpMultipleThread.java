package com.garvetor.base;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs doWork on threads tracked in lstThread. Each thread removes itself after doWork returns, so
 * the end methods must join outside the lock.
 */
public abstract class MtpMultipleThread {

    // region - 记录创建的线程信息
    class SingleThread extends Thread{

        int groupId = 0;
        Object userObject = null;
        long userLong = 0;
        /**
         * Cleared by stopWork; doWork has to check it through isThreadStop to leave early.
         */
        volatile boolean working = false;

        /**
         * Thread.start may be called only once per thread, and this guard prevents a second call.
         */
        public void startWork(){
            if (working)
                return;

            working = true;
            this.start();
        }

        /**
         * Returns true only for the call that clears the flag, so a thread is interrupted at most
         * once.
         */
        public boolean stopWork(){
            if (working == false)
                return false;

            working = false;
            return true;
        }

        @Override
        public  void run(){

            try {
                MtpMultipleThread.this.doWork(this, this.groupId, this.userObject, this.userLong);
            }
            finally {
                // Removal happens only after doWork returns, so getThreadCount still counts threads
                // that are stopping.
                synchronized (lstThread){
                    for(SingleThread thread : lstThread){
                        if(thread.getId() == Thread.currentThread().getId()){
                            lstThread.remove(thread);
                            break;
                        }
                    }
                }
            }
        }
    }
    // endregion

    // region - 字段
    private final LinkedList<SingleThread> lstThread = new LinkedList<>();
    // endregion

    // region - 方法

    /**
     * 开始执行一个线程
     *
     * @param groupId    撤回组号
     * @param threadName 线程名称
     * @param userObject 用户自定义参数
     * @param userLong   用户自定义参数
     * @return 线程的ID，可以通过这个ID结束某个线程
     */
    public long beginOneThread( int groupId, String threadName, Object userObject, long userLong){

        SingleThread thread = new SingleThread();

        thread.userObject        = userObject;
        thread.userLong          = userLong;
        thread.groupId           = groupId;
        thread.setName(threadName);

        // 先登记再启动，线程结束时才能从列表中移除自己
        synchronized (lstThread){
            this.lstThread.add(thread);
        }

        thread.startWork();

        return thread.getId();
    }

    /**
     * 批量生成线程做工作
     * @param groupId    撤回组号
     * @param threadNum  线程个数
     * @param threadName 线程名称，之后会被追加数字序号加以区分
     * @param userObject 用户自定义参数
     * @param userLong   用户自定义参数
     * @return 实际产生的线程个数
     */
    public int beginSomeThread(int groupId, int threadNum, String threadName, Object userObject, long userLong) {

        for(int i = 0; i < threadNum; i++) {
            // The index is appended to the name, e.g. "worker" gives worker0, worker1. threadNum
            // <= 0 starts nothing.
            this.beginOneThread(groupId, threadName + Integer.toString(i), userObject, userLong);
        }
        // Returns threadNum as given, not a count of threads that actually started.
        return threadNum;
    }

    /**
     * 批量撤回线程
     */
    public void endAllThread() {

        // 防止在迭代lstThread的时候对其进行了变更操作，导致异常，所以这儿先做一次copy
        List<SingleThread> list = new ArrayList<>();

        synchronized (lstThread) {
            for (SingleThread thread : lstThread) {
                if (thread.stopWork() &&
                    this.shouldInterrupt(thread.groupId))
                    thread.interrupt();
                // Threads stopped earlier are added too, so the joins below wait for every listed
                // thread.
                list.add(thread);
            }
        }

        // The joins happen after the lock is released because a finishing thread needs the
        // lstThread lock to remove itself.
        for(int i = 0; i < list.size(); i++) {
            joinUninterruptibly(list.get(i));
        }
    }

    /**
     * 批量撤回线程
     * @param groupId 线程组号
     */
    public void endSomeThread(int groupId) {

        // 防止在迭代lstThread的时候对其进行了变更操作，导致异常，所以这儿先做一次copy
        List<SingleThread> list = new ArrayList<>();

        synchronized (lstThread) {
            for(SingleThread thread : lstThread) {
                if (thread.groupId != groupId)
                    continue;

                if (thread.stopWork() &&
                    this.shouldInterrupt(thread.groupId))
                    thread.interrupt();
                list.add(thread);
            }
        }

        for(int i = 0; i < list.size(); i++) {
            joinUninterruptibly(list.get(i));
        }
    }

    /**
     * 撤回某个线程
     *
     * @param t 指向某个线程的指针
     */
    public void endOneThread(Thread t) {

        // Throws ClassCastException for a thread not created by this class.
        SingleThread thread = (SingleThread) t;
        boolean stopped;
        synchronized (lstThread) {

            if ((lstThread.contains(thread) == false))
                return ;

            stopped = thread.stopWork();
            if (stopped && this.shouldInterrupt(thread.groupId)) {
                thread.interrupt();
            }
        }

        // 在锁外等待，线程退出前需要获取lstThread锁
        if (stopped) {
            joinUninterruptibly(thread);
        }
    }

    /**
     * 撤回某个线程
     *
     * @param threadId 线程的ID
     */
    public void endOneThread(long threadId) {
        SingleThread target = null;
        synchronized (lstThread) {

            for(SingleThread thread : lstThread) {
                if (thread.getId() != threadId)
                    continue;

                // A thread that was already stopped is neither interrupted nor joined here.
                if (thread.stopWork()) {
                    if (this.shouldInterrupt(thread.groupId)) {
                        thread.interrupt();
                    }
                    target = thread;
                }
                break;
            }
        }

        // 在锁外等待，线程退出前需要获取lstThread锁
        if (target != null) {
            joinUninterruptibly(target);
        }
    }

    /**
     * An InterruptedException is remembered, the join is retried, and the interrupt status is
     * restored afterwards. A thread ending itself does not wait for itself.
     */
    private static void joinUninterruptibly(Thread thread) {
        if (thread == Thread.currentThread())
            return;

        boolean interrupted = false;
        while (true) {
            try {
                thread.join();
                break;
            }
            catch (InterruptedException iex) {
                interrupted = true;
            }
        }
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    /**
     * 当前总线程数
     * @return  当前总线程数
     */
    public int getThreadCount(){
        synchronized (lstThread){
            return this.lstThread.size();
        }
    }

    /**
     * 当前总线程数
     * @param groupId 业务组
     * @return  当前总线程数
     */
    public int getThreadCount(int groupId){

        int count = 0;
        synchronized (lstThread) {
            for(SingleThread thread : lstThread) {
                if (thread.groupId == groupId)
                    count++;
            }
        }
        return count;
    }

    /**
     * 检查某个线程是否已经停止
     *
     * @param thread 某个线程的指针
     * @return 是否停止工作
     */
    public boolean isThreadStop(Thread  thread){
        // True as soon as an end method has run, even while doWork is still running.
        SingleThread singleThread = (SingleThread)thread;
        return !singleThread.working;
    }

    /**
     * 做指定的工作
     *
     * @param param1 上下文对象1
     * @param param2 上下文对象2
     * @return 处理结果
     */
    protected abstract int  doWork(Thread thread, int taskId, Object param1, long param2);

    /**
     * Subclasses return false for groups that should stop through the working flag alone, without
     * an interrupt.
     */
    protected boolean  shouldInterrupt(int  taskID){
        return true;
    }
    // endregion
}
