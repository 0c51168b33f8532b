/*
 * Relays network-change notices, which carry no payload, to registered receivers. onNetworkChange
 * posts a plain Runnable through MainThreadUtil.runOnMainThread. That runnable calls combined
 * ISystemEvent receivers first, then INetworkEvent receivers. registerEvent places a combined
 * receiver only in systemEvents.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.core.event.SystemEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemEventListener implements SystemEvent.ISystemEvent {
    private CopyOnWriteArrayList<SystemEvent.INetworkEvent> networkEvents;

    private CopyOnWriteArrayList<SystemEvent.ISystemEvent> systemEvents;

    public SystemEventListener() {
        networkEvents = new CopyOnWriteArrayList<>();
        systemEvents = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onNetworkChange() {
        // A plain Runnable is enough here, since no request id or result is passed on.
        MainThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // If a receiver throws, the receivers after it miss this notice.
                Iterator<SystemEvent.ISystemEvent> iter1 = systemEvents.iterator();
                while (iter1.hasNext()) {
                    SystemEvent.ISystemEvent event = iter1.next();
                    event.onNetworkChange();
                }

                Iterator<SystemEvent.INetworkEvent> iter = networkEvents.iterator();
                while (iter.hasNext()) {
                    SystemEvent.INetworkEvent event = iter.next();
                    event.onNetworkChange();
                }
            }
        });
    }

    /**
     * INetworkEvent receivers are added only when not already present, so repeat registration does
     * not double delivery. Combined receivers get no such check.
     */
    public void registerEvent(Object receiver) {
        if (receiver instanceof SystemEvent.ISystemEvent) {
            systemEvents.add((SystemEvent.ISystemEvent) receiver);
            return;
        }

        if (receiver instanceof SystemEvent.INetworkEvent) {
            if (!networkEvents.contains(receiver)) networkEvents.add((SystemEvent.INetworkEvent) receiver);
        }
    }

    /**
     * Removal mirrors registration. A combined receiver is removed from systemEvents only.
     */
    public void unregisterEvent(Object receiver) {
        if (receiver instanceof SystemEvent.ISystemEvent) {
            systemEvents.remove(receiver);
            return;
        }

        if (receiver instanceof SystemEvent.INetworkEvent) {
            networkEvents.remove(receiver);
        }
    }
}
