/*
 * Relays the five MfThird callbacks to registered listeners. Each callback hands its errCode and
 * data to MainThreadUtil.runOnMainThread inside an EventRunnable. Its run override calls all
 * IMfThirdEvent listeners, then the listeners of the single narrow interface for that callback.
 * registerEvent and unregisterEvent keep the six lists in step with the objects callers pass in.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.event.MfThirdEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 第三方信息事件监听器
 */
public class MfThirdEventListener implements MfThirdEvent.IMfThirdEvent {

    /**
     * Full-interface listeners, always called before the narrow list of the same callback.
     * Iteration is over a snapshot, so changes made from inside a callback take effect from the
     * next event.
     */
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Each narrow list serves exactly one dispatch method; for example, createEvents serves only
     * onMfThirdCreate.
     */
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdCreateEvent> createEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdDeleteEvent> deleteEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdGetEvent> getEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdGetLocalEvent> getLocalEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<MfThirdEvent.IMfThirdRefreshEvent> refreshEvents = new CopyOnWriteArrayList<>();


    @Override
    public void onMfThirdCreate(int errCode, ReturnData<MfThird> data) {
        // Listeners run only when MainThreadUtil executes this runnable, which need not happen
        // before onMfThirdCreate returns.
        MainThreadUtil.runOnMainThread(new EventRunnable<MfThird>(errCode, data) {
            @Override
            public void run(int errCode, ReturnData<MfThird> data) {
                for (MfThirdEvent.IMfThirdEvent event : events) {
                    event.onMfThirdCreate(errCode, data);
                }

                for (MfThirdEvent.IMfThirdCreateEvent event : createEvents) {
                    event.onMfThirdCreate(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMfThirdDelete(int errCode, ReturnData<String> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable<String>(errCode, data) {
            @Override
            public void run(int errCode, ReturnData<String> data) {
                for (MfThirdEvent.IMfThirdEvent event : events) {
                    event.onMfThirdDelete(errCode, data);
                }

                for (MfThirdEvent.IMfThirdDeleteEvent event : deleteEvents) {
                    event.onMfThirdDelete(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMfThirdGet(int errCode, ReturnData<MfThird> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable<MfThird>(errCode, data) {
            @Override
            public void run(int errCode, ReturnData<MfThird> data) {
                for (MfThirdEvent.IMfThirdEvent event : events) {
                    event.onMfThirdGet(errCode, data);
                }

                for (MfThirdEvent.IMfThirdGetEvent event : getEvents) {
                    event.onMfThirdGet(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMfThirdGetLocal(int errCode, ReturnData<MfThird> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable<MfThird>(errCode, data) {
            @Override
            public void run(int errCode, ReturnData<MfThird> data) {
                // onMfThirdGet and onMfThirdGetLocal carry the same MfThird payload type but use
                // separate lists. A listener implementing only IMfThirdGetEvent hears nothing from
                // onMfThirdGetLocal.
                for (MfThirdEvent.IMfThirdEvent event : events) {
                    event.onMfThirdGetLocal(errCode, data);
                }

                for (MfThirdEvent.IMfThirdGetLocalEvent event : getLocalEvents) {
                    event.onMfThirdGetLocal(errCode, data);
                }
            }
        });
    }

    @Override
    public void onMfThirdRefresh(int errCode, ReturnData<String> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable<String>(errCode, data) {
            @Override
            public void run(int errCode, ReturnData<String> data) {
                for (MfThirdEvent.IMfThirdEvent event : events) {
                    event.onMfThirdRefresh(errCode, data);
                }

                // Delete and refresh both deliver a String payload. The same ReturnData object is
                // given to every listener in both loops.
                for (MfThirdEvent.IMfThirdRefreshEvent event : refreshEvents) {
                    event.onMfThirdRefresh(errCode, data);
                }
            }
        });
    }

    /**
     * Routes an object to lists by interface. Null or non-matching objects are dropped silently,
     * and duplicates are kept, so registering twice means receiving each event twice.
     */
    public void registerEvent(Object event)
    {
        if (event instanceof MfThirdEvent.IMfThirdEvent)
        {
            events.add((MfThirdEvent.IMfThirdEvent)event);
            // An IMfThirdEvent listener stops here and never enters a narrow list. This keeps it
            // from being called twice for one event when it also implements a narrow interface.
            return;
        }

        // The remaining tests are separate ifs, so an object implementing several narrow
        // interfaces joins each matching list.
        if (event instanceof MfThirdEvent.IMfThirdCreateEvent)
        {
            createEvents.add((MfThirdEvent.IMfThirdCreateEvent)event);
        }

        if (event instanceof MfThirdEvent.IMfThirdDeleteEvent)
        {
            deleteEvents.add((MfThirdEvent.IMfThirdDeleteEvent)event);
        }

        if (event instanceof MfThirdEvent.IMfThirdGetEvent)
        {
            getEvents.add((MfThirdEvent.IMfThirdGetEvent)event);
        }

        if (event instanceof MfThirdEvent.IMfThirdGetLocalEvent)
        {
            getLocalEvents.add((MfThirdEvent.IMfThirdGetLocalEvent)event);
        }

        if (event instanceof MfThirdEvent.IMfThirdRefreshEvent)
        {
            refreshEvents.add((MfThirdEvent.IMfThirdRefreshEvent)event);
        }
    }

    /**
     * Uses the same tests as registerEvent. remove deletes one equal entry per call, so a
     * twice-registered object needs two calls.
     */
    public void unregisterEvent(Object event)
    {
        if (event instanceof MfThirdEvent.IMfThirdEvent)
        {
            events.remove(event);
            // A full-interface listener lives only in events, so nothing else needs removing.
            return;
        }

        if (event instanceof MfThirdEvent.IMfThirdCreateEvent)
        {
            createEvents.remove(event);
        }

        if (event instanceof MfThirdEvent.IMfThirdDeleteEvent)
        {
            deleteEvents.remove(event);
        }

        if (event instanceof MfThirdEvent.IMfThirdGetEvent)
        {
            getEvents.remove(event);
        }

        if (event instanceof MfThirdEvent.IMfThirdGetLocalEvent)
        {
            getLocalEvents.remove(event);
        }

        if (event instanceof MfThirdEvent.IMfThirdRefreshEvent)
        {
            refreshEvents.remove(event);
        }
    }
}
