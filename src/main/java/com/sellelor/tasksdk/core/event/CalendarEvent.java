/*
 * Declares a single calendar query callback that takes a requestId and a raw ReturnData, wrapped
 * by ICalendarEvent.
 */
package com.sellelor.tasksdk.core.event;

import com.sellelor.tasksdk.common.ReturnData;

public class CalendarEvent {
    public interface ICalendarQueryEvent {
        public void onCalendarQueryEvent(int requestId, ReturnData result);
    }

    // TODO: 维护接口继承列表，独立模块也按上面列出的接口继承
    public interface ICalendarEvent extends ICalendarQueryEvent {
    }
}
