/*
 * Delivers folder results on the main thread across six callbacks. Each callback calls every full
 * IFolderEvent listener first, then one narrow list. Name updates and order updates share that
 * narrow list: both go to the IFolderUpdateEvent listeners. registerEvent and unregisterEvent sort
 * objects into the lists by interface. As CopyOnWriteArrayList instances, the lists can change
 * while a dispatch iterates a snapshot.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.event.FolderEvent.IFolderCreateEvent;
import com.sellelor.tasksdk.core.event.FolderEvent.IFolderDeleteEvent;
import com.sellelor.tasksdk.core.event.FolderEvent.IFolderEvent;
import com.sellelor.tasksdk.core.event.FolderEvent.IFolderQueryEvent;
import com.sellelor.tasksdk.core.event.FolderEvent.IFolderUpdateEvent;
import com.sellelor.tasksdk.core.event.FolderEvent.ISingleFolderQueryEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class FolderEventListener implements IFolderEvent {
    /**
     * Full listeners receive all six callbacks. registerEvent returns after adding one here, so
     * such an object is kept out of the narrow lists.
     */
    private CopyOnWriteArrayList<IFolderEvent> folderEvents = new CopyOnWriteArrayList<>();

    private CopyOnWriteArrayList<IFolderCreateEvent> folderCreateEvents = new CopyOnWriteArrayList<>();
    /**
     * This single list serves both onFolderNameUpdate and onFolderOrderUpdate, so an
     * IFolderUpdateEvent listener hears about both kinds of change.
     */
    private CopyOnWriteArrayList<IFolderUpdateEvent> folderUpdateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IFolderDeleteEvent> folderDeleteEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<IFolderQueryEvent> folderQueryEvents = new CopyOnWriteArrayList<>();
    /**
     * This list holds listeners for the single-folder lookup, kept apart from folderQueryEvents,
     * which receive onFolderQuery.
     */
    private CopyOnWriteArrayList<ISingleFolderQueryEvent> singleQueryEvents = new CopyOnWriteArrayList<>();

    @Override
    public void onFolderCreate(int callId, final ReturnData rs) {
        // Full listeners are called before narrow create listeners, with the same callId and rs
        // object.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onFolderCreate(callId, rs);
                }
                for (IFolderCreateEvent e : folderCreateEvents) {
                    e.onFolderCreate(callId, rs);
                }
            }
        });
    }

    @Override
    public void onFolderDelete(int callId, final ReturnData rs) {
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onFolderDelete(callId, rs);
                }
                for (IFolderDeleteEvent e : folderDeleteEvents) {
                    e.onFolderDelete(callId, rs);
                }
            }
        });
    }

    @Override
    public void onFolderNameUpdate(int callId, final ReturnData rs) {
        // A name change is sent to folderUpdateEvents through onFolderNameUpdate.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onFolderNameUpdate(callId, rs);
                }
                for (IFolderUpdateEvent e : folderUpdateEvents) {
                    e.onFolderNameUpdate(callId, rs);
                }
            }
        });
    }

    @Override
    public void onFolderOrderUpdate(int callId, final ReturnData rs) {
        // An order change goes to the same folderUpdateEvents list but through
        // onFolderOrderUpdate. Listeners tell the two apart only by which method is called.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onFolderOrderUpdate(callId, rs);
                }
                for (IFolderUpdateEvent e : folderUpdateEvents) {
                    e.onFolderOrderUpdate(callId, rs);
                }
            }
        });
    }

    @Override
    public void onFolderQuery(int callId, final ReturnData rs) {
        // The list query reaches folderQueryEvents only. singleQueryEvents are not told about it.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onFolderQuery(callId, rs);
                }
                for (IFolderQueryEvent e : folderQueryEvents) {
                    e.onFolderQuery(callId, rs);
                }
            }
        });
    }

    @Override
    public void onSingleFolderQuery(int callId, final ReturnData<Folder> rs) {
        // The parameter is typed ReturnData<Folder>, but the runnable is raw. Listeners still
        // receive the same rs object that was passed in.
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                for (IFolderEvent e : folderEvents) {
                    e.onSingleFolderQuery(callId, rs);
                }
                for (ISingleFolderQueryEvent e : singleQueryEvents) {
                    e.onSingleFolderQuery(callId, rs);
                }
            }
        });
    }

    /**
     * An IFolderEvent goes only into folderEvents, and the method returns. Any other object is
     * tested against each narrow interface in turn and added to every list it matches. There is no
     * duplicate check, so a second registration doubles the calls. null and objects implementing
     * none of the interfaces are ignored.
     */
    public void registerEvent(Object obj) {
        if (obj instanceof IFolderEvent) {
            folderEvents.add((IFolderEvent) obj);
            return;
        }

        if (obj instanceof IFolderCreateEvent) {
            folderCreateEvents.add((IFolderCreateEvent) obj);
        }
        if (obj instanceof IFolderUpdateEvent) {
            folderUpdateEvents.add((IFolderUpdateEvent) obj);
        }
        if (obj instanceof IFolderDeleteEvent) {
            folderDeleteEvents.add((IFolderDeleteEvent) obj);
        }
        if (obj instanceof IFolderQueryEvent) {
            folderQueryEvents.add((IFolderQueryEvent) obj);
        }
        if (obj instanceof ISingleFolderQueryEvent) {
            singleQueryEvents.add((ISingleFolderQueryEvent) obj);
        }
    }

    /**
     * The checks mirror registerEvent. Each remove drops only the first equal entry, so an object
     * registered twice needs two calls to be fully removed.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof IFolderEvent) {
            folderEvents.remove(obj);
            return;
        }

        if (obj instanceof IFolderCreateEvent) {
            folderCreateEvents.remove(obj);
        }
        if (obj instanceof IFolderUpdateEvent) {
            folderUpdateEvents.remove(obj);
        }
        if (obj instanceof IFolderDeleteEvent) {
            folderDeleteEvents.remove(obj);
        }
        if (obj instanceof IFolderQueryEvent) {
            folderQueryEvents.remove(obj);
        }
        if (obj instanceof ISingleFolderQueryEvent) {
            singleQueryEvents.remove(obj);
        }
    }
}
