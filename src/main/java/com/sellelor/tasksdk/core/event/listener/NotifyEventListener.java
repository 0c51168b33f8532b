/*
 * Re-broadcasts notification results on the main thread to every listener registered with this
 * object. Listeners are sorted at registration into one copy-on-write list for full
 * NotifyEvent.INotifyEvent implementers and one list per narrower interface. Each incoming
 * callback wraps its code and ReturnData in an EventRunnable and hands it to
 * MainThreadUtil.runOnMainThread. Inside that runnable the full listeners are called first, then
 * the narrow list for that callback, each with the same arguments. Several narrow lists serve two
 * callbacks each, so a narrow listener can receive more than one kind of result.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.core.event.NotifyEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotifyEventListener implements NotifyEvent.INotifyEvent {
    /**
     * Full listeners implementing every callback; registerEvent keeps them out of all narrow
     * lists, so each full listener gets exactly one call per registration through this list alone.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifyEvent> notifyEvents = new CopyOnWriteArrayList();
    /**
     * Holds INotifySendEvent listeners and is read by both onNotifyCreate and onNotifySend, so
     * these listeners hear creation results as well as send results.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifySendEvent> notifyCreateEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.INotifyPushEvent> notifyPushEvents = new CopyOnWriteArrayList();
    /**
     * Holds INotifyDeleteEvent listeners and feeds onNotifyDelete.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifyDeleteEvent> commentDeleteEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.INotifyQueryEvent> notifyQueryEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.ICommentUndoDeleteEvent> commentUndoDeleteEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.ITaskNotifyQueryListEvent> taskNotifyListEvents = new CopyOnWriteArrayList();
    /**
     * Feeds both onTaskNotifyRead and onTaskUnreadCountQuery; there is no separate list for task
     * unread counts.
     */
    private CopyOnWriteArrayList<NotifyEvent.ITaskNotifyReadEvent> taskNotifyReadEvents = new CopyOnWriteArrayList();
    /**
     * Unread-count results from onUnreadCountsQuery only; the local variant below has its own
     * list, so a listener needing both must implement both interfaces.
     */
    private CopyOnWriteArrayList<NotifyEvent.IUnreadCountQueryEvent> unreadCountQueryEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.IUnreadCountQueryLocalEvent> unreadCountQueryLocalEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.ISessionStatusQueryEvent> SessionStatusQueryEvents = new CopyOnWriteArrayList();
    /**
     * Receives both onUnreadUserCountQuery and onUnreadUserListQuery results.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifyUnreadEvent> unreadEvents = new CopyOnWriteArrayList();
    /**
     * Receives both the at-message list result and the at-message deletion result.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifyAtMsgEvent> atMsgEvents = new CopyOnWriteArrayList();
    private CopyOnWriteArrayList<NotifyEvent.INotifyRevocationEvent> revocationEvents = new CopyOnWriteArrayList();
    /**
     * Receives both content updates and state updates of a notification.
     */
    private CopyOnWriteArrayList<NotifyEvent.INotifyUpdateEvent> updateEvents = new CopyOnWriteArrayList();

    /**
     * Delivery is not done on the calling thread directly: code and the ReturnData go into an
     * EventRunnable passed to MainThreadUtil.runOnMainThread, and listeners are called only from
     * that runnable's run, which receives the same code and data.
     */
    @Override
    public void onNotifyCreate(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                // Full listeners run before narrow ones. Each loop walks the CopyOnWriteArrayList
                // snapshot taken when the loop starts, so a listener that registers or unregisters
                // during its callback does not change this pass and cannot cause a
                // ConcurrentModificationException.
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyCreate(code, data);
                }

                // The narrow list here is the INotifySendEvent one shared with onNotifySend.
                for (NotifyEvent.INotifySendEvent event : notifyCreateEvents) {
                    event.onNotifyCreate(code, data);
                }
            }
        });
    }

    /**
     * Deletion results go to full listeners and then to the INotifyDeleteEvent list; the payload
     * type is left raw, so listeners get whatever ReturnData the caller passed.
     */
    @Override
    public void onNotifyDelete(final int code, final ReturnData notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, notify) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyDelete(code, data);
                }

                for (NotifyEvent.INotifyDeleteEvent event : commentDeleteEvents) {
                    event.onNotifyDelete(code, data);
                }
            }
        });
    }

    /**
     * Query results follow the same two-stage fan-out, ending at the INotifyQueryEvent list.
     */
    @Override
    public void onNotifyQuery(final int code, final ReturnData notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, notify) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyQuery(code, data);
                }

                for (NotifyEvent.INotifyQueryEvent event : notifyQueryEvents) {
                    event.onNotifyQuery(code, data);
                }
            }
        });
    }

    /**
     * Undo of a comment deletion has its own narrow list, separate from the delete listeners, so
     * an INotifyDeleteEvent implementer does not hear undo results unless it also implements
     * ICommentUndoDeleteEvent.
     */
    @Override
    public void onCommentUndoDelete(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onCommentUndoDelete(code, data);
                }

                for (NotifyEvent.ICommentUndoDeleteEvent event : commentUndoDeleteEvents) {
                    event.onCommentUndoDelete(code, data);
                }
            }
        });
    }

    /**
     * Map of unread counts keyed by String, passed through unchanged to full listeners and then
     * IUnreadCountQueryEvent listeners.
     */
    @Override
    public void onUnreadCountsQuery(final int code, final ReturnData<Map<String, Integer>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onUnreadCountsQuery(code, data);
                }

                for (NotifyEvent.IUnreadCountQueryEvent event : unreadCountQueryEvents) {
                    event.onUnreadCountsQuery(code, data);
                }
            }
        });
    }

    /**
     * Same shape as onUnreadCountsQuery but routed to the local-query list, keeping the two
     * sources apart for narrow listeners.
     */
    @Override
    public void onUnreadCountsQueryLocal(final int code, final ReturnData<Map<String, Integer>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onUnreadCountsQueryLocal(code, data);
                }

                for (NotifyEvent.IUnreadCountQueryLocalEvent event : unreadCountQueryLocalEvents) {
                    event.onUnreadCountsQueryLocal(code, data);
                }
            }
        });
    }

    /**
     * Session status list result; narrow delivery uses the SessionStatusQueryEvents list.
     */
    @Override
    public void onSessionStatusQuery(final int code, final ReturnData<List<SessionStatus>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onSessionStatusQuery(code, data);
                }

                for (NotifyEvent.ISessionStatusQueryEvent event : SessionStatusQueryEvents) {
                    event.onSessionStatusQuery(code, data);
                }
            }
        });
    }

    /**
     * Task notification list result, delivered to taskNotifyListEvents after the full listeners.
     */
    @Override
    public void onTaskNotifyQueryList(final int code, final ReturnData<List<TaskNotify>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onTaskNotifyQueryList(code, data);
                }

                for (NotifyEvent.ITaskNotifyQueryListEvent event : taskNotifyListEvents) {
                    event.onTaskNotifyQueryList(code, data);
                }
            }
        });
    }

    /**
     * Read result for task notifications; the narrow list is shared with onTaskUnreadCountQuery.
     */
    @Override
    public void onTaskNotifyRead(final int code, final ReturnData data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onTaskNotifyRead(code, data);
                }

                for (NotifyEvent.ITaskNotifyReadEvent event : taskNotifyReadEvents) {
                    event.onTaskNotifyRead(code, data);
                }
            }
        });
    }

    /**
     * Routed to taskNotifyReadEvents, so ITaskNotifyReadEvent implementers also receive task
     * unread counts.
     */
    @Override
    public void onTaskUnreadCountQuery(final int code, final ReturnData<Map<String, Integer>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onTaskUnreadCountQuery(code, data);
                }

                for (NotifyEvent.ITaskNotifyReadEvent event : taskNotifyReadEvents) {
                    event.onTaskUnreadCountQuery(code, data);
                }
            }
        });
    }

    /**
     * At-message list result; atMsgEvents also receives onAtMsgDel.
     */
    @Override
    public void onAtMsgListQuery(final int code, final ReturnData<List<AtMsg>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onAtMsgListQuery(code, data);
                }

                for (NotifyEvent.INotifyAtMsgEvent event : atMsgEvents) {
                    event.onAtMsgListQuery(code, data);
                }
            }
        });
    }

    /**
     * Deletion of at-messages carries a long[] payload and goes to the same atMsgEvents list as
     * the list query.
     */
    @Override
    public void onAtMsgDel(final int code, final ReturnData<long[]> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onAtMsgDel(code, data);
                }

                for (NotifyEvent.INotifyAtMsgEvent event : atMsgEvents) {
                    event.onAtMsgDel(code, data);
                }
            }
        });
    }

    /**
     * Revocation result with a String payload, delivered to revocationEvents.
     */
    @Override
    public void onNotifyRevocation(final int code, final ReturnData<String> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyRevocation(code, data);
                }

                for (NotifyEvent.INotifyRevocationEvent event : revocationEvents) {
                    event.onNotifyRevocation(code, data);
                }
            }
        });
    }

    /**
     * Unread user counts, sharing the unreadEvents list with onUnreadUserListQuery.
     */
    @Override
    public void onUnreadUserCountQuery(final int code, final ReturnData<Map<String, Integer>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onUnreadUserCountQuery(code, data);
                }

                for (NotifyEvent.INotifyUnreadEvent event : unreadEvents) {
                    event.onUnreadUserCountQuery(code, data);
                }
            }
        });
    }

    /**
     * Map from String to member lists, delivered to the same unreadEvents list as the counts.
     */
    @Override
    public void onUnreadUserListQuery(final int code, final ReturnData<Map<String, List<Member>>> data) {
        MainThreadUtil.runOnMainThread(new EventRunnable(code, data) {
            @Override
            public void run(int code, ReturnData data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onUnreadUserListQuery(code, data);
                }

                for (NotifyEvent.INotifyUnreadEvent event : unreadEvents) {
                    event.onUnreadUserListQuery(code, data);
                }
            }
        });
    }

    /**
     * Send results reach notifyCreateEvents, the same list onNotifyCreate uses.
     */
    @Override
    public void onNotifySend(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifySend(code, data);
                }

                for (NotifyEvent.INotifySendEvent event : notifyCreateEvents) {
                    event.onNotifySend(code, data);
                }
            }
        });
    }

    /**
     * Pushed notifications have their own INotifyPushEvent list, separate from the send listeners.
     */
    @Override
    public void onNotifyPush(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyPush(code, data);
                }

                for (NotifyEvent.INotifyPushEvent event : notifyPushEvents) {
                    event.onNotifyPush(code, data);
                }
            }
        });
    }

    /**
     * Content updates go to updateEvents, which also receives state updates.
     */
    @Override
    public void onNotifyContentUpdate(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyContentUpdate(code, data);
                }

                for (NotifyEvent.INotifyUpdateEvent event : updateEvents) {
                    event.onNotifyContentUpdate(code, data);
                }
            }
        });
    }

    /**
     * State updates share updateEvents with content updates, so an INotifyUpdateEvent listener
     * must handle both.
     */
    @Override
    public void onNotifyStateUpdate(final int code, final ReturnData<Notify> notify) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Notify>(code, notify) {
            @Override
            public void run(int code, ReturnData<Notify> data) {
                for (NotifyEvent.INotifyEvent event : notifyEvents) {
                    event.onNotifyStateUpdate(code, data);
                }

                for (NotifyEvent.INotifyUpdateEvent event : updateEvents) {
                    event.onNotifyStateUpdate(code, data);
                }
            }
        });
    }

    /**
     * Accepts any object and files it by the interfaces it implements; null or an object
     * implementing none of them is ignored, since instanceof is false. Nothing checks for an
     * earlier registration, so adding the same listener twice makes it receive each event twice.
     */
    public void registerEvent(Object object) {
        if (object instanceof NotifyEvent.INotifyEvent) {
            // A full listener goes into notifyEvents only; the early return keeps it out of the
            // narrow lists, because every dispatch already calls it through notifyEvents and
            // adding it there too would double its callbacks.
            notifyEvents.add((NotifyEvent.INotifyEvent) object);
            return;
        }

        // From here on the checks are independent ifs with no else, so an object implementing
        // several narrow interfaces is added to each matching list; for example one implementing
        // INotifySendEvent and INotifyPushEvent hears create, send and push results.
        if (object instanceof NotifyEvent.INotifySendEvent) {
            notifyCreateEvents.add((NotifyEvent.INotifySendEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyPushEvent) {
            notifyPushEvents.add((NotifyEvent.INotifyPushEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyDeleteEvent) {
            commentDeleteEvents.add((NotifyEvent.INotifyDeleteEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyQueryEvent) {
            notifyQueryEvents.add((NotifyEvent.INotifyQueryEvent) object);
        }

        if (object instanceof NotifyEvent.ICommentUndoDeleteEvent) {
            commentUndoDeleteEvents.add((NotifyEvent.ICommentUndoDeleteEvent) object);
        }

        if (object instanceof NotifyEvent.ITaskNotifyQueryListEvent) {
            taskNotifyListEvents.add((NotifyEvent.ITaskNotifyQueryListEvent) object);
        }

        if (object instanceof NotifyEvent.ITaskNotifyReadEvent) {
            taskNotifyReadEvents.add((NotifyEvent.ITaskNotifyReadEvent) object);
        }

        if (object instanceof NotifyEvent.IUnreadCountQueryEvent) {
            unreadCountQueryEvents.add((NotifyEvent.IUnreadCountQueryEvent) object);
        }

        if (object instanceof NotifyEvent.IUnreadCountQueryLocalEvent) {
            unreadCountQueryLocalEvents.add((NotifyEvent.IUnreadCountQueryLocalEvent) object);
        }

        if (object instanceof NotifyEvent.ISessionStatusQueryEvent) {
            SessionStatusQueryEvents.add((NotifyEvent.ISessionStatusQueryEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyUnreadEvent) {
            unreadEvents.add((NotifyEvent.INotifyUnreadEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyAtMsgEvent) {
            atMsgEvents.add((NotifyEvent.INotifyAtMsgEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyRevocationEvent) {
            revocationEvents.add((NotifyEvent.INotifyRevocationEvent) object);
        }

        if (object instanceof NotifyEvent.INotifyUpdateEvent) {
            updateEvents.add((NotifyEvent.INotifyUpdateEvent) object);
        }
    }

    /**
     * Mirrors registerEvent list by list. remove takes out only the first matching entry per list,
     * so a listener registered twice needs two calls before it stops receiving events.
     */
    public void unregisterEvent(Object object) {
        if (object instanceof NotifyEvent.INotifyEvent) {
            // For a full listener only notifyEvents is touched, matching the early return in
            // registerEvent.
            notifyEvents.remove(object);
            return;
        }

        // Narrow removals are independent, so one call removes the object from every list whose
        // interface it implements.
        if (object instanceof NotifyEvent.INotifySendEvent) {
            notifyCreateEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyPushEvent) {
            notifyPushEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyDeleteEvent) {
            commentDeleteEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyQueryEvent) {
            notifyQueryEvents.remove(object);
        }

        if (object instanceof NotifyEvent.ICommentUndoDeleteEvent) {
            commentUndoDeleteEvents.remove(object);
        }

        if (object instanceof NotifyEvent.ITaskNotifyQueryListEvent) {
            taskNotifyListEvents.remove(object);
        }

        if (object instanceof NotifyEvent.ITaskNotifyReadEvent) {
            taskNotifyReadEvents.remove(object);
        }

        if (object instanceof NotifyEvent.IUnreadCountQueryEvent) {
            unreadCountQueryEvents.remove(object);
        }

        if (object instanceof NotifyEvent.IUnreadCountQueryLocalEvent) {
            unreadCountQueryLocalEvents.remove(object);
        }

        if (object instanceof NotifyEvent.ISessionStatusQueryEvent) {
            SessionStatusQueryEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyUnreadEvent) {
            unreadEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyAtMsgEvent) {
            atMsgEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyRevocationEvent) {
            revocationEvents.remove(object);
        }

        if (object instanceof NotifyEvent.INotifyUpdateEvent) {
            updateEvents.remove(object);
        }
    }
}
