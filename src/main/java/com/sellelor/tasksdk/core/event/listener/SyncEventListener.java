/*
 * Relays sync callbacks (down, up, start and message) to registered receivers, using the same
 * pattern as the other listeners in this package. Each incoming call is posted through
 * MainThreadUtil.runOnMainThread. It then reaches the combined ISyncEvent receivers first and the
 * matching single-callback list second. registerEvent and unregisterEvent choose the lists with
 * instanceof tests, and a combined-interface receiver is kept in syncEvents only.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.event.SyncEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncEventListener implements SyncEvent.ISyncEvent {
    private static final String TAG = "SyncEventListener";

    /**
     * These receivers get all four sync callbacks from this list alone. The early return in
     * registerEvent keeps them out of the lists below.
     */
    private CopyOnWriteArrayList<SyncEvent.ISyncEvent> syncEvents;

    private CopyOnWriteArrayList<SyncEvent.ISyncDownEvent> syncDownEvents;

    private CopyOnWriteArrayList<SyncEvent.ISyncUpEvent> syncUpEvents;

    private CopyOnWriteArrayList<SyncEvent.ISyncStartEvent> syncStartEvents;

    private CopyOnWriteArrayList<SyncEvent.ISyncMsgEvent> syncMsgEvents;

    public SyncEventListener() {
        syncEvents = new CopyOnWriteArrayList<>();
        syncDownEvents = new CopyOnWriteArrayList<>();
        syncUpEvents = new CopyOnWriteArrayList<>();
        syncStartEvents = new CopyOnWriteArrayList<>();
        syncMsgEvents = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onSyncDown(final int requestId, final ReturnData<Integer> returnData) {
        // The payload is typed ReturnData<Integer> and passed through unchanged to both lists.
        MainThreadUtil.runOnMainThread(new EventRunnable<Integer>(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData<Integer> returnData) {
                // Snapshot iteration lets receivers register or unregister inside a callback
                // without breaking this loop. A receiver that throws stops delivery to everyone
                // after it for this event.
                Iterator<SyncEvent.ISyncEvent> iter1 = syncEvents.iterator();
                while (iter1.hasNext()) {
                    SyncEvent.ISyncEvent event = iter1.next();
                    event.onSyncDown(requestId, returnData);
                }

                Iterator<SyncEvent.ISyncDownEvent> iter2 = syncDownEvents.iterator();
                while (iter2.hasNext()) {
                    SyncEvent.ISyncDownEvent event = iter2.next();
                    event.onSyncDown(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSyncUp(final int requestId, final ReturnData returnData) {
        // Here the raw ReturnData is relayed the same way, combined list first, then syncUpEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SyncEvent.ISyncEvent> iter1 = syncEvents.iterator();
                while (iter1.hasNext()) {
                    SyncEvent.ISyncEvent event = iter1.next();
                    event.onSyncUp(requestId, returnData);
                }

                Iterator<SyncEvent.ISyncUpEvent> iter2 = syncUpEvents.iterator();
                while (iter2.hasNext()) {
                    SyncEvent.ISyncUpEvent event = iter2.next();
                    event.onSyncUp(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSyncStart(final int requestId, final boolean isEnd) {
        // This callback carries no ReturnData, so null goes to EventRunnable. The loops take isEnd
        // from this method's final parameter, and requestId from run's own parameter.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, null) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SyncEvent.ISyncEvent> iter1 = syncEvents.iterator();
                while (iter1.hasNext()) {
                    SyncEvent.ISyncEvent event = iter1.next();
                    event.onSyncStart(requestId, isEnd);
                }

                Iterator<SyncEvent.ISyncStartEvent> iter2 = syncStartEvents.iterator();
                while (iter2.hasNext()) {
                    SyncEvent.ISyncStartEvent event = iter2.next();
                    event.onSyncStart(requestId, isEnd);
                }
            }
        });
    }

    @Override
    public void onSyncMsg(final int requestId, final ReturnData returnData) {
        // Message relays follow the same order, combined receivers first, then syncMsgEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SyncEvent.ISyncEvent> iter1 = syncEvents.iterator();
                while (iter1.hasNext()) {
                    SyncEvent.ISyncEvent event = iter1.next();
                    event.onSyncMsg(requestId, returnData);
                }

                Iterator<SyncEvent.ISyncMsgEvent> iter2 = syncMsgEvents.iterator();
                while (iter2.hasNext()) {
                    SyncEvent.ISyncMsgEvent event = iter2.next();
                    event.onSyncMsg(requestId, returnData);
                }
            }
        });
    }

    /**
     * A receiver joins every single-callback list it implements. No duplicate check is made, so
     * registering twice doubles delivery, and null is ignored.
     */
    public void registerEvent(Object receiver) {
        if (receiver instanceof SyncEvent.ISyncEvent) {
            syncEvents.add((SyncEvent.ISyncEvent) receiver);
            // This return keeps a combined receiver from also being added to the single-callback
            // lists.
            return;
        }

        if (receiver instanceof SyncEvent.ISyncDownEvent) {
            syncDownEvents.add((SyncEvent.ISyncDownEvent) receiver);
        }

        if (receiver instanceof SyncEvent.ISyncUpEvent) {
            syncUpEvents.add((SyncEvent.ISyncUpEvent) receiver);
        }

        if (receiver instanceof SyncEvent.ISyncStartEvent) {
            syncStartEvents.add((SyncEvent.ISyncStartEvent) receiver);
        }

        if (receiver instanceof SyncEvent.ISyncMsgEvent) {
            syncMsgEvents.add((SyncEvent.ISyncMsgEvent) receiver);
        }
    }

    /**
     * Uses the same tests as registration. Each remove drops one equal entry, if present.
     */
    public void unregisterEvent(Object receiver) {
        if (receiver instanceof SyncEvent.ISyncEvent) {
            syncEvents.remove(receiver);
            return;
        }

        if (receiver instanceof SyncEvent.ISyncDownEvent) {
            syncDownEvents.remove(receiver);
        }

        if (receiver instanceof SyncEvent.ISyncUpEvent) {
            syncUpEvents.remove(receiver);
        }

        if (receiver instanceof SyncEvent.ISyncStartEvent) {
            syncStartEvents.remove(receiver);
        }

        if (receiver instanceof SyncEvent.ISyncMsgEvent) {
            syncMsgEvents.remove(receiver);
        }
    }
}
