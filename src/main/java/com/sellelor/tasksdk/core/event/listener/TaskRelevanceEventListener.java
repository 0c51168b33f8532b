/*
 * Fans each task-relevance result (create, delete, query, info) out to every registered listener,
 * all sharing one request code and result object. Each callback wraps its fan-out in an
 * EventRunnable handed to MainThreadUtil.runOnMainThread, so listeners run when that helper runs
 * the task, not inline in the caller. Listeners live in five copy-on-write lists filled by
 * registerEvent. An object implementing the full ITaskRelevanceEvent goes only into the first list
 * and hears all four callbacks. Any other object goes into each narrow list whose interface it
 * implements. Full listeners are always notified before narrow ones.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务关系事件通知对象
 */
public class TaskRelevanceEventListener implements TaskRelevanceEvent.ITaskRelevanceEvent {

    /**
     * Listeners implementing the whole ITaskRelevanceEvent interface; dispatch iterates a snapshot
     * of each list, so registering or unregistering mid-dispatch throws no
     * ConcurrentModificationException and only affects later events.
     */
    private CopyOnWriteArrayList<TaskRelevanceEvent.ITaskRelevanceEvent> taskRelevanceEvents = new CopyOnWriteArrayList<>();
    /**
     * The narrow lists are filled only for objects that do not implement the full interface, so
     * each object is held in either this list group or taskRelevanceEvents, never both.
     */
    private CopyOnWriteArrayList<TaskRelevanceEvent.ITaskRelevanceCreateEvent> taskRelevanceCreateEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TaskRelevanceEvent.ITaskRelevanceDeleteEvent> taskRelevanceDeleteEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TaskRelevanceEvent.ITaskRelevanceQueryEvent> taskRelevanceQueryEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TaskRelevanceEvent.ITaskRelevanceInfoEvent> taskRelevanceInfoEvents = new CopyOnWriteArrayList<>();

    /**
     * Same request code and result go to full listeners, then to create-only listeners; other
     * narrow lists are not touched.
     */
    @Override
    public void onTaskRelevanceCreate(final int reqCode, final ReturnData<TaskRelevance> returnData) {
        // The parameters are final and passed into EventRunnable, whose run(reqCode, returnData)
        // override does the looping once the helper executes it.
        MainThreadUtil.runOnMainThread(new EventRunnable<TaskRelevance>(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData<TaskRelevance> returnData) {
                for (TaskRelevanceEvent.ITaskRelevanceEvent e : taskRelevanceEvents) {
                    e.onTaskRelevanceCreate(reqCode, returnData);
                }
                // Within a list, listeners are called in registration order; an object added twice
                // is called twice.
                for (TaskRelevanceEvent.ITaskRelevanceCreateEvent e : taskRelevanceCreateEvents) {
                    e.onTaskRelevanceCreate(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Delete, query and info follow the create pattern, each reaching the full listeners plus only
     * its own narrow list.
     */
    @Override
    public void onTaskRelevanceDelete(final int reqCode, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData returnData) {
                for (TaskRelevanceEvent.ITaskRelevanceEvent e : taskRelevanceEvents) {
                    e.onTaskRelevanceDelete(reqCode, returnData);
                }
                for (TaskRelevanceEvent.ITaskRelevanceDeleteEvent e : taskRelevanceDeleteEvents) {
                    e.onTaskRelevanceDelete(reqCode, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskRelevanceQuery(final int reqCode, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData returnData) {
                for (TaskRelevanceEvent.ITaskRelevanceEvent e : taskRelevanceEvents) {
                    e.onTaskRelevanceQuery(reqCode, returnData);
                }
                for (TaskRelevanceEvent.ITaskRelevanceQueryEvent e : taskRelevanceQueryEvents) {
                    e.onTaskRelevanceQuery(reqCode, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskRelevanceInfo(final int reqCode, final ReturnData<TaskRelevanceInfoEntity> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(reqCode, returnData) {
            @Override
            public void run(int reqCode, ReturnData returnData) {
                for (TaskRelevanceEvent.ITaskRelevanceEvent e : taskRelevanceEvents) {
                    e.onTaskRelevanceInfo(reqCode, returnData);
                }
                for (TaskRelevanceEvent.ITaskRelevanceInfoEvent e : taskRelevanceInfoEvents) {
                    e.onTaskRelevanceInfo(reqCode, returnData);
                }
            }
        });
    }

    /**
     * Null or an object implementing none of the five interfaces matches no instanceof test and is
     * ignored without error.
     */
    public void registerEvent(Object obj) {
        // Taking the else branch only for non-full listeners keeps a full listener that also
        // implements a narrow interface from receiving each callback twice.
        if (obj instanceof TaskRelevanceEvent.ITaskRelevanceEvent) {
            taskRelevanceEvents.add((TaskRelevanceEvent.ITaskRelevanceEvent) obj);
        } else {
            // These checks are independent, not else-if: an object implementing the create and
            // delete interfaces lands in two lists and gets onTaskRelevanceCreate and
            // onTaskRelevanceDelete, but no query or info callbacks.
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceCreateEvent) {
                taskRelevanceCreateEvents.add((TaskRelevanceEvent.ITaskRelevanceCreateEvent) obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceDeleteEvent) {
                taskRelevanceDeleteEvents.add((TaskRelevanceEvent.ITaskRelevanceDeleteEvent) obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceQueryEvent) {
                taskRelevanceQueryEvents.add((TaskRelevanceEvent.ITaskRelevanceQueryEvent) obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceInfoEvent) {
                taskRelevanceInfoEvents.add((TaskRelevanceEvent.ITaskRelevanceInfoEvent) obj);
            }
        }
    }

    /**
     * Must mirror registerEvent's branching so the object is looked up in the same lists it was
     * added to; remove drops only the first equal entry, so a twice-registered object needs two
     * calls.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof TaskRelevanceEvent.ITaskRelevanceEvent) {
            taskRelevanceEvents.remove(obj);
        } else {
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceCreateEvent) {
                taskRelevanceCreateEvents.remove(obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceDeleteEvent) {
                taskRelevanceDeleteEvents.remove(obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceQueryEvent) {
                taskRelevanceQueryEvents.remove(obj);
            }
            if (obj instanceof TaskRelevanceEvent.ITaskRelevanceInfoEvent) {
                taskRelevanceInfoEvents.remove(obj);
            }
        }
    }

}
