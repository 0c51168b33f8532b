/*
 * Fans each task callback out to every listener registered for it. registerEvent files an object
 * into one or more of eleven copy-on-write lists according to the listener interfaces it
 * implements, and unregisterEvent takes it back out the same way. Each of the thirteen callbacks
 * wraps its sequence number and result in an EventRunnable handed to
 * MainThreadUtil.runOnMainThread. Its run(seq, returnData) override then calls every full
 * ITaskEvent listener first and the matching narrow-interface listeners second. The lists are the
 * only shared state; since iteration reads a snapshot, listeners may register or unregister while
 * a dispatch is running.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.TaskEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts both as an ITaskEvent itself, so a producer can report results to it, and as the registry
 * that relays those results to the real listeners.
 */
public class TaskEventListener implements TaskEvent.ITaskEvent {
    /**
     * Full listeners, called for every one of the thirteen callbacks and always before any narrow
     * listener for the same event.
     */
    private CopyOnWriteArrayList<TaskEvent.ITaskEvent> taskEvents;
    private CopyOnWriteArrayList<TaskEvent.ITaskCreateEvent> taskCreateEvents;
    /**
     * Called for both onTaskUpdate and onTaskUndoComplete, so a narrow update listener also sees
     * undone completions.
     */
    private CopyOnWriteArrayList<TaskEvent.ITaskUpdateEvent> taskUpdateEvents;
    /**
     * Called for both onTaskDelete and onTaskUndoDelete.
     */
    private CopyOnWriteArrayList<TaskEvent.ITaskDeleteEvent> taskDeleteEvents;
    private CopyOnWriteArrayList<TaskEvent.ITagQueryEvent> tagQueryEvents;
    private CopyOnWriteArrayList<TaskEvent.ITaskInfoEvent> taskInfoEvents;
    private CopyOnWriteArrayList<TaskEvent.ITaskBatchOperateEvent> taskBatchEvents;
    private CopyOnWriteArrayList<TaskEvent.ITaskCopyOperateEvent> taskCopyEvents;
    /**
     * Called for both onTaskArchive and onTaskUndoArchive.
     */
    private CopyOnWriteArrayList<TaskEvent.ITaskArchiveEvent> taskArchiveEvents;
    /**
     * Only onTaskMoveDelete reaches these listeners.
     */
    private CopyOnWriteArrayList<TaskEvent.ITaskMoveEvent> taskMoveEvents;
    private CopyOnWriteArrayList<TaskEvent.ITaskTagEvent> taskTagEvents;

    /**
     * All lists are created here and never reassigned, so dispatch and registration never meet a
     * null list.
     */
    public TaskEventListener() {
        taskEvents = new CopyOnWriteArrayList<>();
        taskCreateEvents = new CopyOnWriteArrayList<>();
        taskUpdateEvents = new CopyOnWriteArrayList<>();
        taskDeleteEvents = new CopyOnWriteArrayList<>();
        tagQueryEvents = new CopyOnWriteArrayList<>();
        taskInfoEvents = new CopyOnWriteArrayList<>();
        taskBatchEvents = new CopyOnWriteArrayList<>();
        taskCopyEvents = new CopyOnWriteArrayList<>();
        taskArchiveEvents = new CopyOnWriteArrayList<>();
        taskMoveEvents = new CopyOnWriteArrayList<>();
        taskTagEvents = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onTaskCreate(final int seq, final ReturnData<Task> returnData) {
        // The callback's own arguments are captured by the EventRunnable and come back as the
        // parameters of run, which shadow the outer seq and returnData.
        MainThreadUtil.runOnMainThread(new EventRunnable<Task>(seq, returnData) {
            @Override
            public void run(int seq, ReturnData<Task> returnData) {
                // Iterating a CopyOnWriteArrayList walks the array as it was when the loop began,
                // so a listener that registers or unregisters inside its callback causes no
                // ConcurrentModificationException and only affects later events.
                for (TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskCreate(seq, returnData);
                }

                // A narrow create listener gets the same seq and ReturnData instance that the full
                // listeners already received, so any change a full listener makes to it is visible
                // here.
                for (TaskEvent.ITaskCreateEvent taskEvent : taskCreateEvents) {
                    taskEvent.onTaskCreate(seq, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskDelete(final int seq, final ReturnData returnData) {
        // Uses the raw EventRunnable type, so returnData passes through unparameterised to both
        // listener kinds.
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData){
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskDelete(seq, returnData);
                }

                for(TaskEvent.ITaskDeleteEvent taskDeleteEvent : taskDeleteEvents) {
                    taskDeleteEvent.onTaskDelete(seq, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskUpdate(final int seq, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for (TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskUpdate(seq, returnData);
                }

                for (TaskEvent.ITaskUpdateEvent taskEvent : taskUpdateEvents) {
                    taskEvent.onTaskUpdate(seq, returnData);
                }
            }
        });
    }

    /**
     * An undo of completion is routed to update listeners rather than to a list of its own.
     */
    @Override
    public void onTaskUndoComplete(final int seq, final ReturnData<Task> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskUndoComplete(seq, returnData);
                }
                // Same taskUpdateEvents list as onTaskUpdate uses, so a listener registered only
                // as ITaskUpdateEvent receives both callbacks.
                for (TaskEvent.ITaskUpdateEvent taskUpdateEvent : taskUpdateEvents) {
                    taskUpdateEvent.onTaskUndoComplete(seq, returnData);
                }
            }
        });
    }

    /**
     * Tag query results go to full listeners and to ITagQueryEvent listeners only.
     */
    @Override
    public void onTagQueryResult(final int seq, final ReturnData returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTagQueryResult(seq, returnData);
                }
                for(TaskEvent.ITagQueryEvent tagQueryEvent : tagQueryEvents) {
                    tagQueryEvent.onTagQueryResult(seq, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskInfo(final int seq, final ReturnData<Task> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskInfo(seq, returnData);
                }
                for(TaskEvent.ITaskInfoEvent taskInfoEvent : taskInfoEvents) {
                    taskInfoEvent.onTaskInfo(seq, returnData);
                }
            }
        });
    }

    /**
     * Restoring a deleted task is reported to delete listeners, mirroring how undo completion is
     * reported to update listeners.
     */
    @Override
    public void onTaskUndoDelete(final int seq, final ReturnData<Task> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskUndoDelete(seq, returnData);
                }
                for(TaskEvent.ITaskDeleteEvent taskDeleteEvent : taskDeleteEvents) {
                    taskDeleteEvent.onTaskUndoDelete(seq, returnData);
                }
            }
        });
    }

    /**
     * The result carries a BatchReturnValue; it is forwarded unchanged, with no per-task
     * splitting.
     */
    @Override
    public void onTaskBatchOperate(final int seq, final ReturnData<BatchReturnValue> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskBatchOperate(seq, returnData);
                }
                for(TaskEvent.ITaskBatchOperateEvent taskBatchOperateEvent : taskBatchEvents) {
                    taskBatchOperateEvent.onTaskBatchOperate(seq, returnData);
                }
            }
        });
    }

    /**
     * Copy results carry a CopyOperateReturnValue and reach only full and copy listeners.
     */
    @Override
    public void onTaskCopyOperate(final int seq, final ReturnData<CopyOperateReturnValue> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskCopyOperate(seq, returnData);
                }
                for(TaskEvent.ITaskCopyOperateEvent taskCopyOperateEvent : taskCopyEvents) {
                    taskCopyOperateEvent.onTaskCopyOperate(seq, returnData);
                }
            }
        });
    }

    /**
     * The archive result here is a String, while the undo archive below carries a Task; both go to
     * the same archive list.
     */
    @Override
    public void onTaskArchive(final int seq, final ReturnData<String> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskArchive(seq, returnData);
                }
                for(TaskEvent.ITaskArchiveEvent taskArchiveEvent : taskArchiveEvents) {
                    taskArchiveEvent.onTaskArchive(seq, returnData);
                }
            }
        });
    }

    @Override
    public void onTaskUndoArchive(final int seq, final ReturnData<Task> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskUndoArchive(seq, returnData);
                }
                for(TaskEvent.ITaskArchiveEvent taskArchiveEvent : taskArchiveEvents) {
                    taskArchiveEvent.onTaskUndoArchive(seq, returnData);
                }
            }
        });
    }

    /**
     * The move list has only this one callback routed to it.
     */
    @Override
    public void onTaskMoveDelete(final int seq, final ReturnData<Task> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable(seq, returnData) {
            @Override
            public void run(int seq, ReturnData returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskMoveDelete(seq, returnData);
                }
                for(TaskEvent.ITaskMoveEvent taskMoveEvent : taskMoveEvents) {
                    taskMoveEvent.onTaskMoveDelete(seq, returnData);
                }
            }
        });
    }

    /**
     * Typed EventRunnable, like onTaskCreate, so run receives a ReturnData of Integer without a
     * raw cast.
     */
    @Override
    public void onTaskTag(final int seq, final ReturnData<Integer> returnData) {
        MainThreadUtil.runOnMainThread(new EventRunnable<Integer>(seq, returnData) {
            @Override
            public void run(int seq, ReturnData<Integer> returnData) {
                for(TaskEvent.ITaskEvent taskEvent : taskEvents) {
                    taskEvent.onTaskTag(seq, returnData);
                }
                for(TaskEvent.ITaskTagEvent taskTagEvent : taskTagEvents) {
                    taskTagEvent.onTaskTag(seq, returnData);
                }
            }
        });
    }

    /**
     * Accepts any Object so a caller can pass a listener implementing any mix of the narrow
     * interfaces. A null or an object implementing none of them matches no instanceof test and is
     * silently ignored. Registering the same object twice adds it twice, and it is then called
     * twice per event.
     */
    public void registerEvent(Object taskEvent) {
        // a full ITaskEvent listener already gets every event, so it goes into no per-type list
        if (taskEvent instanceof TaskEvent.ITaskEvent) {
            taskEvents.add((TaskEvent.ITaskEvent) taskEvent);
            return;
        }
        // The checks below are independent ifs, not else-ifs, so an object implementing, say,
        // ITaskCreateEvent and ITaskDeleteEvent is added to both lists and receives both kinds of
        // event.
        if (taskEvent instanceof TaskEvent.ITaskCreateEvent) {
            taskCreateEvents.add((TaskEvent.ITaskCreateEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskUpdateEvent) {
            taskUpdateEvents.add((TaskEvent.ITaskUpdateEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskDeleteEvent) {
            taskDeleteEvents.add((TaskEvent.ITaskDeleteEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITagQueryEvent) {
            tagQueryEvents.add((TaskEvent.ITagQueryEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskInfoEvent) {
            taskInfoEvents.add((TaskEvent.ITaskInfoEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskBatchOperateEvent) {
            taskBatchEvents.add((TaskEvent.ITaskBatchOperateEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskCopyOperateEvent) {
            taskCopyEvents.add((TaskEvent.ITaskCopyOperateEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskArchiveEvent) {
            taskArchiveEvents.add((TaskEvent.ITaskArchiveEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskMoveEvent) {
            taskMoveEvents.add((TaskEvent.ITaskMoveEvent) taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskTagEvent) {
            taskTagEvents.add((TaskEvent.ITaskTagEvent) taskEvent);
        }
    }

    /**
     * Mirrors registerEvent exactly, so an object leaves precisely the lists it was put in.
     * List.remove drops only the first equal entry, so an object registered twice must be
     * unregistered twice to stop all deliveries; removing one that was never registered changes
     * nothing.
     */
    public void unregisterEvent(Object taskEvent) {
        // Returns early just as registration did; since a full listener was never put into any
        // narrow list, there is nothing more to remove.
        if (taskEvent instanceof TaskEvent.ITaskEvent) {
            taskEvents.remove(taskEvent);
            return;
        }
        // Each matching narrow list is cleaned independently, matching the independent adds made
        // at registration.
        if (taskEvent instanceof TaskEvent.ITaskCreateEvent) {
            taskCreateEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskUpdateEvent) {
            taskUpdateEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskDeleteEvent) {
            taskDeleteEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITagQueryEvent) {
            tagQueryEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskInfoEvent) {
            taskInfoEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskBatchOperateEvent) {
            taskBatchEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskCopyOperateEvent) {
            taskCopyEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskArchiveEvent) {
            taskArchiveEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskMoveEvent) {
            taskMoveEvents.remove(taskEvent);
        }
        if (taskEvent instanceof TaskEvent.ITaskTagEvent) {
            taskTagEvents.remove(taskEvent);
        }
    }
}
