package com.sellelor.uc.base.util;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 后进先出的阻塞队列：线程池先处理最新提交的任务（例如最近滑到的图片）
 */
public class BlockingLifoQueue<T> extends AbstractQueue<T> implements BlockingQueue<T> {
    private final LinkedBlockingDeque<T> deque;

    public BlockingLifoQueue() {
        deque = new LinkedBlockingDeque<T>();
    }

    public BlockingLifoQueue(int capacity) {
        deque = new LinkedBlockingDeque<T>(capacity);
    }

    @Override
    public boolean offer(T t) {
        return deque.offerFirst(t);
    }

    @Override
    public boolean offer(T t, long timeout, TimeUnit unit) throws InterruptedException {
        return deque.offerFirst(t, timeout, unit);
    }

    @Override
    public void put(T t) throws InterruptedException {
        deque.putFirst(t);
    }

    @Override
    public T poll() {
        return deque.pollFirst();
    }

    @Override
    public T poll(long timeout, TimeUnit unit) throws InterruptedException {
        return deque.pollFirst(timeout, unit);
    }

    @Override
    public T take() throws InterruptedException {
        return deque.takeFirst();
    }

    @Override
    public T peek() {
        return deque.peekFirst();
    }

    @Override
    public int remainingCapacity() {
        return deque.remainingCapacity();
    }

    @Override
    public int drainTo(Collection<? super T> c) {
        return deque.drainTo(c);
    }

    @Override
    public int drainTo(Collection<? super T> c, int maxElements) {
        return deque.drainTo(c, maxElements);
    }

    @Override
    public Iterator<T> iterator() {
        return deque.iterator();
    }

    @Override
    public int size() {
        return deque.size();
    }
}
