package com.sellelor.base.local;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Bounded blocking queue that hands out the newest element first, so the latest requested image
 * loads before older ones.
 */
public class BlockingLifoQueue<T> extends LinkedBlockingDeque<T> {

    public BlockingLifoQueue(int capacity) {
        super(capacity);
    }

    @Override
    public boolean offer(T t) {
        return offerFirst(t);
    }

    @Override
    public boolean offer(T t, long timeout, TimeUnit unit) throws InterruptedException {
        return offerFirst(t, timeout, unit);
    }

    @Override
    public void put(T t) throws InterruptedException {
        putFirst(t);
    }

    @Override
    public boolean add(T t) {
        addFirst(t);
        return true;
    }
}
