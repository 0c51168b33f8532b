/*
 * Relays task-chat draft load and save results to registered receivers. The class implements the
 * combined IDraftEvent interface, and each callback is posted through
 * MainThreadUtil.runOnMainThread. It then reaches combined receivers first and the load or save
 * list second. registerEvent keeps combined receivers only in draftEvents, and it skips duplicates
 * in the two single-callback lists.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;
import com.sellelor.tasksdk.core.event.TaskChatDraftEvent;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskChatDraftEventListener implements TaskChatDraftEvent.IDraftEvent {
    /**
     * Receivers for a single callback kind. Each appears at most once per list, because
     * registerEvent checks contains before adding.
     */
    private CopyOnWriteArrayList<TaskChatDraftEvent.IDraftLoadEvent> draftLoadEvents;

    private CopyOnWriteArrayList<TaskChatDraftEvent.IDraftSaveEvent> draftSaveEvents;

    /**
     * Combined receivers get both callbacks from this list. Unlike the lists above, duplicates
     * here are not filtered.
     */
    private CopyOnWriteArrayList<TaskChatDraftEvent.IDraftEvent> draftEvents;

    public TaskChatDraftEventListener() {
        draftLoadEvents = new CopyOnWriteArrayList<>();
        draftSaveEvents = new CopyOnWriteArrayList<>();
        draftEvents = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onDraftLoadEvent(final int requestId, final ReturnData<TaskChatDraft> returnData) {
        // The load result is typed ReturnData<TaskChatDraft> throughout. The lists are read when
        // the posted runnable runs.
        MainThreadUtil.runOnMainThread(new EventRunnable<TaskChatDraft>(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData<TaskChatDraft> returnData) {
                // 任务聊天草稿事件
                Iterator<TaskChatDraftEvent.IDraftEvent> iter1 = draftEvents.iterator();
                // Snapshot iteration tolerates register/unregister from inside a callback. A
                // receiver that throws ends delivery for this event, including the load list
                // below.
                while (iter1.hasNext()) {
                    TaskChatDraftEvent.IDraftEvent event = iter1.next();
                    event.onDraftLoadEvent(requestId, returnData);
                }

                // 加载任务聊天草稿事件
                Iterator<TaskChatDraftEvent.IDraftLoadEvent> iter2 = draftLoadEvents.iterator();
                while (iter2.hasNext()) {
                    TaskChatDraftEvent.IDraftLoadEvent event = iter2.next();
                    event.onDraftLoadEvent(requestId, returnData);
                }
            }
        });
    }

    @Override
    public void onDraftSaveEvent(final int requestId, final ReturnData returnData) {
        // The EventRunnable is typed Long, but run takes a raw ReturnData, so receivers get the
        // caller's payload unchecked.
        MainThreadUtil.runOnMainThread(new EventRunnable<Long>(requestId, returnData) {
            @Override
            public void run(int requestId, ReturnData returnData) {
                // 任务聊天草稿事件
                Iterator<TaskChatDraftEvent.IDraftEvent> iter1 = draftEvents.iterator();
                while (iter1.hasNext()) {
                    TaskChatDraftEvent.IDraftEvent event = iter1.next();
                    event.onDraftSaveEvent(requestId, returnData);
                }

                // 保存任务聊天草稿事件
                Iterator<TaskChatDraftEvent.IDraftSaveEvent> iter2 = draftSaveEvents.iterator();
                while (iter2.hasNext()) {
                    TaskChatDraftEvent.IDraftSaveEvent event = iter2.next();
                    event.onDraftSaveEvent(requestId, returnData);
                }
            }
        });
    }

    /**
     * An object implementing IDraftLoadEvent and IDraftSaveEvent, but not IDraftEvent, joins both
     * lists once, and a second call adds nothing. A combined receiver returns early and is added
     * again on every call.
     */
    public void registerEvent(Object receiver) {
        if (receiver instanceof TaskChatDraftEvent.IDraftEvent) {
            draftEvents.add((TaskChatDraftEvent.IDraftEvent) receiver);
            return;
        }

        if (receiver instanceof TaskChatDraftEvent.IDraftLoadEvent) {
            // contains uses equals, so an equal but distinct object counts as already registered.
            if (!draftLoadEvents.contains(receiver)) draftLoadEvents.add((TaskChatDraftEvent.IDraftLoadEvent) receiver);
        }

        if (receiver instanceof TaskChatDraftEvent.IDraftSaveEvent) {
            if (!draftSaveEvents.contains(receiver)) draftSaveEvents.add((TaskChatDraftEvent.IDraftSaveEvent) receiver);
        }
    }

    /**
     * The tests mirror registerEvent, and a combined receiver leaves draftEvents only. Since each
     * single list holds a receiver at most once, one call is enough to remove it there.
     */
    public void unregisterEvent(Object receiver) {
        if (receiver instanceof TaskChatDraftEvent.IDraftEvent) {
            draftEvents.remove(receiver);
            return;
        }

        if (receiver instanceof TaskChatDraftEvent.IDraftLoadEvent) {
            draftLoadEvents.remove(receiver);
        }

        if (receiver instanceof TaskChatDraftEvent.IDraftSaveEvent) {
            draftSaveEvents.remove(receiver);
        }
    }
}
