/*
 * Fetches calendar events for a task over a REST call on a shared background pool and reports the
 * result to a CalendarEventListener under a numeric call id. The public query boxes its nine
 * arguments into an Object array for a fresh LoadTask. The task unpacks them by position, converts
 * the task uid to an internal id and calls CalendarRestAPI. The outcome is delivered through
 * onCalendarQueryEvent.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.conn.CalendarRestAPI;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.core.event.listener.CalendarEventListener;
import com.sellelor.tasksdk.core.service.ICalendarService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class CalendarService implements ICalendarService {
    private static final String TAG = CalendarService.class.getSimpleName();

    private static final int ACTION_QUERY_TASK_EVENTS = 1;

    private Executor mExecutor;

    /**
     * Static, so it is shared by every CalendarService instance. The current value goes to the
     * task and is returned to the caller, then it is incremented.
     */
    private static int mCallId = 0;

    private CalendarEventListener mListener;

    public CalendarService(CalendarEventListener listener) {
        this.mListener = listener;
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    }

    /**
     * The nine values are autoboxed in exactly this order (String, Long, Long, Integer, Long,
     * Boolean, Boolean, Long, Boolean). runAction casts them back by index, so reordering either
     * side breaks the unboxing.
     */
    @Override
    public int queryEventList(String taskUid, long startDate, long endDate,
                              int page, long pageToken, boolean ignoreTime, boolean calendarFlag,
                              long startTime, boolean needResponseStatusEventCount) {
        executeTask(mCallId, ACTION_QUERY_TASK_EVENTS, taskUid, startDate, endDate,
                page, pageToken, ignoreTime, calendarFlag, startTime, needResponseStatusEventCount);

        return mCallId++;
    }

    private void executeTask(int callId, int action, Object... params) {
        LoadTask loadTask = new LoadTask(callId, action);
        loadTask.executeOnExecutor(mExecutor, params);
    }

    /**
     * doInBackground calls runAction on a pool thread, and onPostExecute hands the result to the
     * listener on the main thread.
     */
    private class LoadTask extends AsyncTask {
        private int callId;
        private int action;

        public LoadTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dispatchResult((ReturnData) o);
        }

        /**
         * Only the event-query action has a callback; any other action code finishes without
         * notifying the listener.
         */
        protected void dispatchResult(ReturnData returnData) {
            switch (action) {
                case ACTION_QUERY_TASK_EVENTS:
                    mListener.onCalendarQueryEvent(callId, returnData);
                    break;
                default:
                    break;
            }
            super.onPostExecute(returnData);
        }

        /**
         * Each cast unboxes the wrapper type that queryEventList autoboxed at that position. An
         * index mismatch would throw ClassCastException on the background thread.
         */
        protected ReturnData runAction(Object... params) {
            ReturnData returnData = null;

            switch (action) {
                case ACTION_QUERY_TASK_EVENTS: {
                    String taskUid = (String) params[0];
                    long startDate = (long) params[1];
                    long endDate = (long) params[2];
                    int page = (int) params[3];
                    long pageToken = (long) params[4];
                    boolean ignoreTime = (boolean) params[5];
                    boolean calendarFlag = (boolean) params[6];
                    long startTime = (long) params[7];
                    boolean needResponseStatusEventCount = (boolean) params[8];
                    returnData = nQueryTaskEvents(taskUid, startDate, endDate, page,
                            pageToken, ignoreTime, calendarFlag, startTime, needResponseStatusEventCount);
                    break;
                }
                default:
                    LogUtil.w(TAG, "unknown action: %d", action);
                    returnData = new ReturnData(ErrCode.CODE_FAILURE);
                    break;
            }

            return returnData;
        }
    }

    /**
     * Turns the task uid into an internal task id, then performs the network request with all the
     * query options passed through unchanged.
     */
    private ReturnData<List<EventBean>> nQueryTaskEvents(String taskUid, long startDate,
                                                        long endDate, int page, long pageToken, boolean ignoreTime,
                                                        boolean calendarFlag, long startTime, boolean needResponseStatusEventCount) {
        ReturnData<List<EventBean>> returnData = new ReturnData<>();

        long taskId = DBUtil.getInternalId(taskUid, Constants.DATA_TYPE_TASK);
        // A non-positive internal id means the conversion failed, so no request is made and
        // CODE_LOCAL_CONVERT_ID_FAILED is returned.
        if (taskId <= 0) {
            return returnData.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
        }
        // The REST layer's ReturnData, including its code and event list, goes to the listener as
        // is.
        return CalendarRestAPI.instance().requestEventList(taskId, startDate, endDate, page, pageToken, ignoreTime, calendarFlag, startTime, needResponseStatusEventCount);
    }
}
