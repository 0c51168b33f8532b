/*
 * Carries a callId and result into the posted dispatch and passes them to the subclass's run(int,
 * ReturnData).
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.tasksdk.common.ReturnData;

public abstract class EventRunnable<T> implements Runnable {
    private int callId;
    private ReturnData<T> rs;

    public EventRunnable(int callId, ReturnData<T> rs) {
        this.callId = callId;
        this.rs = rs;
    }

    // 分发完成后释放对rs的引用
    @Override
    public final void run() {
        // Because run() is final, subclasses cannot skip the clearing below. A second call to
        // run() would pass a null rs to the subclass.
        run(callId, rs);
        rs = null;
    }

    public abstract void run(int callId, ReturnData<T> rs);
}
