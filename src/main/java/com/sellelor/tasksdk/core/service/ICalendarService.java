/*
 * Declares a single calendar event list query, bounded by a time range, paging and fetch flags.
 */
package com.sellelor.tasksdk.core.service;

public interface ICalendarService {

    int queryEventList(String startDate, long begTime, long endTime, int offset, long fetchEventId, boolean fetchLaterEvent, boolean isFetchEventIds, long eventId, boolean isDelete);

}
