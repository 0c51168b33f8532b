/*
 * Relays sub-task results to the receivers registered here. The class implements the combined
 * ISubTaskEvent interface, so a producer of create, update, update-pro, delete, query, complete
 * and undo-complete results calls one object, and each call is posted through
 * MainThreadUtil.runOnMainThread before it is passed on. registerEvent sorts each receiver into
 * one or more of eight copy-on-write lists by the interfaces it implements, and unregisterEvent
 * reverses that with the same tests. Each relay calls the combined-interface list first and then
 * the list for that one callback, each in registration order.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.SubTaskEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Title: SubTaskEventListener</p>
 * <p>Description: 子任务事件</p>
 */
public class SubTaskEventListener implements SubTaskEvent.ISubTaskEvent {
    /**
     * Receivers that implement the combined interface get all seven callbacks from this list
     * alone, because registerEvent returns before it reaches the single-callback lists below.
     */
    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskEvent> subTaskEvents;

    /**
     * One list per callback kind follows. A receiver that implements several single-callback
     * interfaces, but not the combined one, sits in every matching list and gets only those
     * callbacks.
     */
    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskCreateEvent> subTaskCreateEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskUpdateEvent> subTaskUpdateEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskUpdateProEvent> subTaskUpdateProEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskDeleteEvent> subTaskDeleteEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskQueryEvent> subTaskQueryEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskCompleteEvent> subTaskCompleteEvents;

    private CopyOnWriteArrayList<SubTaskEvent.ISubTaskUndoCompleteEvent> subTaskUndoCompleteEvents;

    /**
     * All eight lists are created here, so the relay loops and register/unregister never read a
     * null field.
     */
    public SubTaskEventListener() {
        subTaskEvents = new CopyOnWriteArrayList<>();
        subTaskCreateEvents = new CopyOnWriteArrayList<>();
        subTaskUpdateEvents = new CopyOnWriteArrayList<>();
        subTaskUpdateProEvents = new CopyOnWriteArrayList<>();
        subTaskDeleteEvents = new CopyOnWriteArrayList<>();
        subTaskQueryEvents = new CopyOnWriteArrayList<>();
        subTaskCompleteEvents = new CopyOnWriteArrayList<>();
        subTaskUndoCompleteEvents = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onSubTaskCreate(final int requestId, final ReturnData<SubTask> returnData) {
        // The lists are read inside the posted runnable, not in this method, so the receivers
        // called are the ones registered at the moment the runnable runs.
        MainThreadUtil.runOnMainThread(new EventRunnable<SubTask>(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData<SubTask> returnData) {
                // A CopyOnWriteArrayList iterator walks a snapshot, so a receiver that registers
                // or unregisters inside its callback does not disturb the loop in progress and
                // causes no ConcurrentModificationException. Loops started afterwards, such as the
                // second loop below, see the change.
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    // If a receiver throws, the exception leaves run, so the rest of this list and
                    // the whole single-callback list miss this event.
                    event.onSubTaskCreate(requestId, returnData);
                }

                // These receivers run second. A receiver added twice is called twice, because
                // registerEvent does not check for duplicates.
                Iterator<SubTaskEvent.ISubTaskCreateEvent> iter2 = subTaskCreateEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskCreateEvent event = iter2.next();
                    event.onSubTaskCreate(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskDelete(final int requestId, final ReturnData returnData) {
        // This is the same two-stage relay as create. The raw EventRunnable and ReturnData types
        // pass the payload through unchecked.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskDelete(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskDeleteEvent> iter2 = subTaskDeleteEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskDeleteEvent event = iter2.next();
                    event.onSubTaskDelete(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskUpdate(final int requestId, final ReturnData returnData) {
        // Combined receivers get onSubTaskUpdate first, then the subTaskUpdateEvents list does.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskUpdate(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskUpdateEvent> iter2 = subTaskUpdateEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskUpdateEvent event = iter2.next();
                    event.onSubTaskUpdate(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskUpdatePro(final int requestId, final ReturnData returnData) {
        // The update-pro relay has its own single-callback list, kept separate from plain update
        // receivers.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskUpdatePro(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskUpdateProEvent> iter2 = subTaskUpdateProEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskUpdateProEvent event = iter2.next();
                    event.onSubTaskUpdatePro(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskQuery(final int requestId, final ReturnData returnData) {
        // The query results go to combined receivers first, then to subTaskQueryEvents.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskQuery(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskQueryEvent> iter2 = subTaskQueryEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskQueryEvent event = iter2.next();
                    event.onSubTaskQuery(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskComplete(final int requestId, final ReturnData<UpdateReturnValue> returnData) {
        // This relay is typed with UpdateReturnValue end to end, so run receives
        // ReturnData<UpdateReturnValue>.
        MainThreadUtil.runOnMainThread(new EventRunnable<UpdateReturnValue>(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData<UpdateReturnValue> returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskComplete(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskCompleteEvent> iter2 = subTaskCompleteEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskCompleteEvent event = iter2.next();
                    event.onSubTaskComplete(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onSubTaskUndoComplete(final int requestId, final ReturnData<String> returnData) {
        // The method takes ReturnData<String> but hands it on through a raw EventRunnable, so run
        // sees a raw ReturnData.
        MainThreadUtil.runOnMainThread(new EventRunnable(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                Iterator<SubTaskEvent.ISubTaskEvent> iter1 = subTaskEvents.iterator();
                while (iter1.hasNext()) {
                    SubTaskEvent.ISubTaskEvent event = iter1.next();
                    event.onSubTaskUndoComplete(requestId, returnData);
                }

                Iterator<SubTaskEvent.ISubTaskUndoCompleteEvent> iter2 = subTaskUndoCompleteEvents.iterator();
                while (iter2.hasNext()) {
                    SubTaskEvent.ISubTaskUndoCompleteEvent event = iter2.next();
                    event.onSubTaskUndoComplete(requestId, returnData);
                }
            }
        });
    }

    /**
     * An object that implements ISubTaskCreateEvent and ISubTaskDeleteEvent lands in
     * subTaskCreateEvents and subTaskDeleteEvents and then gets only create and delete relays. A
     * null or unrelated object matches no test and is ignored.
     */
    public void registerEvent(Object receiver) {
        if (receiver instanceof SubTaskEvent.ISubTaskEvent) {
            subTaskEvents.add((SubTaskEvent.ISubTaskEvent) receiver);
            // The early return keeps a combined-interface receiver out of every single-callback
            // list, even if it also implements those interfaces. That way it is called once per
            // event, not twice.
            return;
        }

        // These are independent ifs, not else-if, so one receiver can join several lists in one
        // call.
        if (receiver instanceof SubTaskEvent.ISubTaskCreateEvent) {
            subTaskCreateEvents.add((SubTaskEvent.ISubTaskCreateEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUpdateEvent) {
            subTaskUpdateEvents.add((SubTaskEvent.ISubTaskUpdateEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUpdateProEvent) {
            subTaskUpdateProEvents.add((SubTaskEvent.ISubTaskUpdateProEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskDeleteEvent) {
            subTaskDeleteEvents.add((SubTaskEvent.ISubTaskDeleteEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskQueryEvent) {
            subTaskQueryEvents.add((SubTaskEvent.ISubTaskQueryEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskCompleteEvent) {
            subTaskCompleteEvents.add((SubTaskEvent.ISubTaskCompleteEvent) receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUndoCompleteEvent) {
            subTaskUndoCompleteEvents.add((SubTaskEvent.ISubTaskUndoCompleteEvent) receiver);
        }
    }

    /**
     * The tests mirror registerEvent, so a receiver leaves the same lists it joined.
     * remove(Object) drops only the first equal entry, so a receiver registered twice needs two
     * calls to stop all deliveries.
     */
    public void unregisterEvent(Object receiver) {
        if (receiver instanceof SubTaskEvent.ISubTaskEvent) {
            subTaskEvents.remove(receiver);
            // Registration never put a combined receiver in the single-callback lists, so there is
            // nothing further to remove.
            return;
        }

        if (receiver instanceof SubTaskEvent.ISubTaskCreateEvent) {
            subTaskCreateEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUpdateEvent) {
            subTaskUpdateEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUpdateProEvent) {
            subTaskUpdateProEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskDeleteEvent) {
            subTaskDeleteEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskQueryEvent) {
            subTaskQueryEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskCompleteEvent) {
            subTaskCompleteEvents.remove(receiver);
        }

        if (receiver instanceof SubTaskEvent.ISubTaskUndoCompleteEvent) {
            subTaskUndoCompleteEvents.remove(receiver);
        }
    }
}
