/*
 * Delivers calendar query results on the main thread. Every ICalendarEvent listener is called
 * first, then every ICalendarQueryEvent listener. registerEvent and unregisterEvent place and
 * remove objects by interface.
 */
package com.sellelor.tasksdk.core.event.listener;

import com.sellelor.base.local.MainThreadUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.event.CalendarEvent.ICalendarEvent;
import com.sellelor.tasksdk.core.event.CalendarEvent.ICalendarQueryEvent;

import java.util.concurrent.CopyOnWriteArrayList;

public class CalendarEventListener implements ICalendarEvent {
    private CopyOnWriteArrayList<ICalendarQueryEvent> calQueryEvents = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<ICalendarEvent> calEvents= new CopyOnWriteArrayList<>();

    @Override
    public void onCalendarQueryEvent(int callId, final ReturnData rs) {
        MainThreadUtil.runOnMainThread(new EventRunnable(callId, rs) {
            @Override
            public void run(int callId, ReturnData rs) {
                // Full listeners run before query-only listeners within one posted runnable.
                for (ICalendarEvent calEvent : calEvents) {
                    calEvent.onCalendarQueryEvent(callId, rs);
                }
                for (ICalendarQueryEvent calEvent : calQueryEvents) {
                    calEvent.onCalendarQueryEvent(callId, rs);
                }
            }
        });
    }

    /**
     * An ICalendarEvent is added to calEvents with no duplicate check, and the method returns. A
     * query-only listener is added only if no equal entry is already present, so it is called at
     * most once per event.
     */
    public void registerEvent(Object obj) {
        if (obj instanceof ICalendarEvent) {
            calEvents.add((ICalendarEvent) obj);
            return;
        }

        if (obj instanceof ICalendarQueryEvent && !calQueryEvents.contains(obj)) {
            calQueryEvents.add((ICalendarQueryEvent) obj);
        }
    }

    /**
     * Removal follows the same interface test as registerEvent, so a full listener is looked for
     * only in calEvents.
     */
    public void unregisterEvent(Object obj) {
        if (obj instanceof ICalendarEvent) {
            calEvents.remove(obj);
            return;
        }

        if (obj instanceof ICalendarQueryEvent) {
            calQueryEvents.remove(obj);
        }
    }
}
