/*
 * Relays inbox rule results (create, delete, update and fetch) to any number of registered
 * callbacks, handing each dispatch to MainThreadUtil.runOnMainThread. Callers register objects
 * that implement either the full event interface or any mix of the per-operation interfaces.
 * Registration sorts each object into one or more lists, and every on* method then walks the
 * full-interface list first and the matching per-operation list second.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.event.InboxRuleEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the full event interface itself, so one instance can be given to whatever fires inbox
 * rule events and act as the single sink that fans them out.
 */
public class InboxRuleEventListener implements InboxRuleEvent.IInboxRuleEvent {
    /**
     * Copy-on-write lists let a callback register or unregister while a dispatch loop is running:
     * the loop keeps iterating its snapshot and never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<InboxRuleEvent.IInboxRuleEvent> inboxRuleEvents = new CopyOnWriteArrayList<>();
    /**
     * One list per operation, each holding objects that implement only part of the event
     * interface.
     */
    private CopyOnWriteArrayList<InboxRuleEvent.IInboxRuleCreateEvent> inboxRuleCreateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleEvent.IInboxRuleDeleteEvent> inboxRuleDeleteEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleEvent.IInboxRuleUpdateEvent> inboxRuleUpdateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<InboxRuleEvent.IInboxRuleGetEvent> inboxRuleGetEvents = new CopyOnWriteArrayList<>();

    public InboxRuleEventListener() {
    }

    @Override
    public void onInboxRuleCreate(final int st, final ReturnData<InboxRule> ret) {
        // The status code and result are passed into EventRunnable and come back as run's
        // parameters, so the loops use those values rather than the outer method's.
        MainThreadUtil.runOnMainThread(new EventRunnable<InboxRule>(st, ret) {
            @Override
            public void run(int st, ReturnData<InboxRule> ret) {
                for (InboxRuleEvent.IInboxRuleEvent event : inboxRuleEvents) {
                    event.onInboxRuleCreate(st, ret);
                }
                for (InboxRuleEvent.IInboxRuleCreateEvent event : inboxRuleCreateEvents) {
                    event.onInboxRuleCreate(st, ret);
                }
            }
        });
    }

    @Override
    public void onInboxRuleDelete(final int st, final ReturnData<String> ret) {
        MainThreadUtil.runOnMainThread(new EventRunnable<String>(st, ret) {
            @Override
            public void run(int st, ReturnData<String> ret) {
                for (InboxRuleEvent.IInboxRuleEvent event : inboxRuleEvents) {
                    event.onInboxRuleDelete(st, ret);
                }
                for (InboxRuleEvent.IInboxRuleDeleteEvent event : inboxRuleDeleteEvents) {
                    event.onInboxRuleDelete(st, ret);
                }
            }
        });
    }

    @Override
    public void onInboxRuleUpdate(final int st, final ReturnData<InboxRule> ret) {
        MainThreadUtil.runOnMainThread(new EventRunnable<InboxRule>(st, ret) {
            @Override
            public void run(int st, ReturnData<InboxRule> ret) {
                for (InboxRuleEvent.IInboxRuleEvent event : inboxRuleEvents) {
                    event.onInboxRuleUpdate(st, ret);
                }
                for (InboxRuleEvent.IInboxRuleUpdateEvent event : inboxRuleUpdateEvents) {
                    event.onInboxRuleUpdate(st, ret);
                }
            }
        });
    }

    @Override
    public void onInboxRuleGet(final int st, final ReturnData<List<InboxRule>> ret) {
        MainThreadUtil.runOnMainThread(new EventRunnable<List<InboxRule>>(st, ret) {
            @Override
            public void run(int st, ReturnData<List<InboxRule>> ret) {
                for (InboxRuleEvent.IInboxRuleEvent event : inboxRuleEvents) {
                    event.onInboxRuleGet(st, ret);
                }
                for (InboxRuleEvent.IInboxRuleGetEvent event : inboxRuleGetEvents) {
                    event.onInboxRuleGet(st, ret);
                }
            }
        });
    }

    /**
     * Because of the else branch, an object implementing the full interface goes only into
     * inboxRuleEvents. An object implementing, for example, only the create and get interfaces
     * lands in two lists. Null and unrelated objects match nothing and are ignored. Registering
     * the same object twice stores it twice, so it is called twice per event.
     */
    public void registerEvent(Object o) {
        if (o instanceof InboxRuleEvent.IInboxRuleEvent) {
            inboxRuleEvents.add((InboxRuleEvent.IInboxRuleEvent) o);
        } else {
            if (o instanceof InboxRuleEvent.IInboxRuleCreateEvent) {
                inboxRuleCreateEvents.add((InboxRuleEvent.IInboxRuleCreateEvent) o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleDeleteEvent) {
                inboxRuleDeleteEvents.add((InboxRuleEvent.IInboxRuleDeleteEvent) o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleUpdateEvent) {
                inboxRuleUpdateEvents.add((InboxRuleEvent.IInboxRuleUpdateEvent) o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleGetEvent) {
                inboxRuleGetEvents.add((InboxRuleEvent.IInboxRuleGetEvent) o);
            }
        }

    }

    /**
     * The type checks mirror registerEvent so the object is removed from the same lists it was
     * added to. remove drops only the first match, so an object registered twice needs two calls.
     */
    public void unregisterEvent(Object o) {
        if (o instanceof InboxRuleEvent.IInboxRuleEvent) {
            inboxRuleEvents.remove(o);
        } else {
            if (o instanceof InboxRuleEvent.IInboxRuleCreateEvent) {
                inboxRuleCreateEvents.remove(o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleDeleteEvent) {
                inboxRuleDeleteEvents.remove(o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleUpdateEvent) {
                inboxRuleUpdateEvents.remove(o);
            }
            if (o instanceof InboxRuleEvent.IInboxRuleGetEvent) {
                inboxRuleGetEvents.remove(o);
            }
        }
    }
}
