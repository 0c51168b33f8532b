/*
 * Delivers attachment results to registered listeners on the main thread. Each on... callback
 * wraps the callId and result in an EventRunnable and hands it to MainThreadUtil.runOnMainThread.
 * When that runnable runs, it first calls every full IAttachEvent listener, then the listeners of
 * the one narrow interface that matches the callback. registerEvent and unregisterEvent sort an
 * object into lists by the interfaces it implements. The lists are CopyOnWriteArrayList, so adding
 * or removing a listener during a dispatch does not disturb the loop already running, because that
 * loop walks a snapshot.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachCreateEvent;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachDeleteEvent;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachEvent;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachQueryEvent;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachUndoDeleteEvent;
import com.sellelor.tasksdk.core.event.AttachEvent.IAttachUpdateEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class AttachEventListener implements IAttachEvent {
    /**
     * Listeners of the full IAttachEvent interface receive all five callbacks. registerEvent
     * returns right after adding such an object here, so it never also lands in a narrow list
     * below.
     */
    private CopyOnWriteArrayList<IAttachEvent> attachEvents = new CopyOnWriteArrayList<>();

    /**
     * There is one narrow list per sub-interface. An object that implements several narrow
     * interfaces but not IAttachEvent is added to each matching list and is called once from each.
     */
    private CopyOnWriteArrayList<IAttachCreateEvent> attachCreateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttachUpdateEvent> attachUpdateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttachDeleteEvent> attachDeleteEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttachQueryEvent> attachQueryEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IAttachUndoDeleteEvent> attachUndoDeleteEvents = new CopyOnWriteArrayList<>();

    @Override
    public void onAttachCreate(int callId, final ReturnData<Attach> rs) {
        // Full listeners are notified before narrow create listeners, and both loops run inside
        // the same posted runnable, so they see the same rs object.
        MainThreadUtil.runOnMainThread(new EventRunnable<Attach>(callId, rs) {
            @Override
            public void run(int callId, ReturnData<Attach> rs) {
                for (IAttachEvent e : attachEvents) {
                    e.onAttachCreate(callId, rs);
                }
                for (IAttachCreateEvent e : attachCreateEvents) {
                    e.onAttachCreate(callId, rs);
                }
            }
        });
    }

    @Override
    public void onAttachDelete(int callId, final ReturnData rs) {
        // The raw EventRunnable matches the raw ReturnData parameter. Listeners get rs exactly as
        // passed, in the same full-then-narrow order as onAttachCreate.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IAttachEvent e : attachEvents) {
                    e.onAttachDelete(callId, rs);
                }
                for (IAttachDeleteEvent e : attachDeleteEvents) {
                    e.onAttachDelete(callId, rs);
                }
            }
        });
    }

    @Override
    public void onAttachUpdate(int callId, final ReturnData rs) {
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IAttachEvent e : attachEvents) {
                    e.onAttachUpdate(callId, rs);
                }
                for (IAttachUpdateEvent e : attachUpdateEvents) {
                    e.onAttachUpdate(callId, rs);
                }
            }
        });
    }

    @Override
    public void onAttachQuery(int callId, final ReturnData rs) {
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IAttachEvent e : attachEvents) {
                    e.onAttachQuery(callId, rs);
                }
                for (IAttachQueryEvent e : attachQueryEvents) {
                    e.onAttachQuery(callId, rs);
                }
            }
        });
    }

    @Override
    public void onAttachUndoDelete(int callId, final ReturnData<Attach> rs) {
        // Undo-delete keeps the ReturnData<Attach> type end to end, like onAttachCreate. The
        // query, update and delete callbacks use the raw type instead.
        MainThreadUtil.runOnMainThread(new EventRunnable<Attach>(callId, rs) {
            @Override
            public void run(int callId, ReturnData<Attach> rs) {
                for (IAttachEvent e : attachEvents) {
                    e.onAttachUndoDelete(callId, rs);
                }
                for (IAttachUndoDeleteEvent e : attachUndoDeleteEvents) {
                    e.onAttachUndoDelete(callId, rs);
                }
            }
        });
    }

    /**
     * The checks run in a fixed order. An IAttachEvent is stored only in attachEvents, and the
     * method returns early. Any other object is tested against all five narrow interfaces
     * independently. Nothing is checked for duplicates, so registering the same object twice makes
     * it receive each event twice. null and objects implementing none of the interfaces fail every
     * instanceof and are ignored.
     */
    public void registerEvent(Object obj) {
        if (obj instanceof IAttachEvent) {
            attachEvents.add((IAttachEvent) obj);
            return;
        }

        if (obj instanceof IAttachCreateEvent) {
            attachCreateEvents.add((IAttachCreateEvent) obj);
        }
        if (obj instanceof IAttachUpdateEvent) {
            attachUpdateEvents.add((IAttachUpdateEvent) obj);
        }
        if (obj instanceof IAttachDeleteEvent) {
            attachDeleteEvents.add((IAttachDeleteEvent) obj);
        }
        if (obj instanceof IAttachQueryEvent) {
            attachQueryEvents.add((IAttachQueryEvent) obj);
        }
        if (obj instanceof IAttachUndoDeleteEvent) {
            attachUndoDeleteEvents.add((IAttachUndoDeleteEvent) obj);
        }
    }

    /**
     * The checks mirror registerEvent, so an object is looked up in the same lists it was added
     * to. CopyOnWriteArrayList.remove drops only the first element equal to obj, so an object
     * registered twice is still called once after a single unregister.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof IAttachEvent) {
            attachEvents.remove(obj);
            return;
        }

        if (obj instanceof IAttachCreateEvent) {
            attachCreateEvents.remove(obj);
        }
        if (obj instanceof IAttachUpdateEvent) {
            attachUpdateEvents.remove(obj);
        }
        if (obj instanceof IAttachDeleteEvent) {
            attachDeleteEvents.remove(obj);
        }
        if (obj instanceof IAttachQueryEvent) {
            attachQueryEvents.remove(obj);
        }
        if (obj instanceof IAttachUndoDeleteEvent) {
            attachUndoDeleteEvents.remove(obj);
        }
    }
}
