/*
 * Runs on a background thread to write a batch of conferences into the device's system calendar,
 * or to delete them from it, and then reports a ReturnMessage to the listener. doInBackground uses
 * eventType to choose deleteCalendar or updateCalendar. onPostExecute then passes the result
 * through notifyFinish to OnTaskFinishListener.onFinish on the main thread. The constructor stores
 * the caller's list reference, so that list is the one iterated and, on cancellation, the one
 * cleared.
 */
package com.sellelor.uc.biz.conf;

import android.os.AsyncTask;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台同步或删除系统日历中的会议
 */
public class SyncCalendarTask extends AsyncTask<Void, Void, ReturnMessage> {

    private String TAG = SyncCalendarTask.class.getSimpleName();
    private OnTaskFinishListener<ReturnMessage> listener;
    private List<Conference> conferenceList = new ArrayList<Conference>();
    private boolean needGetExchangeInfo = false;//是否需要获取互联交换的信息
    public static int EVENT_TYPE_DEFAULT = 0;
    public static int EVENT_TYPE_DELETE = 1;
    private int eventType = 0;//0=更新日历,1=删除日历

    /**
     * @param conferenceList     需要更新的日历列表
     * @param needGetExchangeInfo 是否需要获取互联交换的信息,true=获取，false=不获取
     * @param eventType   0=更新日历,1=删除日历
     */
    public SyncCalendarTask(List<Conference> conferenceList, boolean needGetExchangeInfo,
                            int eventType, OnTaskFinishListener<ReturnMessage> listener) {
        this.conferenceList = conferenceList;
        this.listener = listener;
        this.eventType = eventType;
        this.needGetExchangeInfo = needGetExchangeInfo;
    }

    @Override
    protected ReturnMessage doInBackground(Void... params) {
        LogUtil.i(TAG, " doInBackground-> eventType=%d", eventType);
        ReturnMessage returnMessage = new ReturnMessage();
        // A null or empty list returns at once with errorCode -1 and no calendar work, and the
        // listener still receives that message.
        if(VerifyUtil.isNullOrEmpty(conferenceList)){
            returnMessage.errorCode = -1;
            return returnMessage;
        }
        // An eventType other than the two constants matches neither branch, so the fresh,
        // untouched ReturnMessage is returned.
        if(eventType == EVENT_TYPE_DELETE){
            //删除日历
            returnMessage = deleteCalendar();
        }else if(eventType == EVENT_TYPE_DEFAULT){
            returnMessage = updateCalendar();
        }

        return returnMessage;
    }

    /**
     * 更新日历,不管用户有没有设置同步NC到系统日历，都进行同步日历的信息
     * <p>
     * 1,同步NC到系统日历的时候，加入NCeventID，exchangeChangeKey,exchangeEventId
     * 2,同步互联的时候，更新NC日历里面的exchangChangeKey和exchangEventId
     */
    private ReturnMessage updateCalendar() {
        // Each exchange request replaces message. The caller therefore sees only the result of the
        // last request made, or a blank message when none was made (flag off, not bound, or every
        // conference deleted instead).
        ReturnMessage message = new ReturnMessage();
        for (Conference conference : conferenceList) {
            if (conference == null)
                continue;
            // A conference cancelled for the current user, or whose invite state for that user is
            // 2, is removed from the calendar by eventID. Otherwise the entry is rewritten only
            // for eventSource 0, or for source 1 with a non-null externalId; entries from other
            // sources are left as they are.
            if (conference.isCanceled(MyApplication.getInstance().getAppUserId())
                    || conference.getPartInviteState(MyApplication.getInstance().getAppUserId())==2 //判断当前与会者是否取消
                    ) {
                CalendarUtil.delConferenceByIdFromCalendar(MyApplication.getInstance(), conference.eventID);
            } else {
                /**
                 * 同步互联的时候，更新NC日历里面的exchangChangeKey和exchangEventId
                 */
                if (needGetExchangeInfo && CalendarUtil.isBind()) {
                    //2.获取互联信息
                    if (conference != null)
                        message = AppFactory.getSettingsMgr().requestGetExchangeSyncInfo(conference);
                }
                //同步Gnet,会中 (eventSource: 0 或者 1且带有externalId)
                if (conference.eventSource == 0
                        || (conference.eventSource == 1 && !VerifyUtil.isNull(conference.externalId)))
                {
                     //更新会议状态
                     CalendarUtil.modifyConferenceFromCalendar(MyApplication.getInstance(), conference);
                     LogUtil.i(TAG, "updateCalendar->conference.eventSource=%d,conference.externalId=%s",conference.eventSource,conference.externalId);
                }
            }
        }
        return message;
    }
    /**
     * 从系统日历中删除列表中的所有会议
     */
    private ReturnMessage deleteCalendar() {
        // Deletes every non-null conference by eventID, whatever its state, and returns an empty
        // message.
        ReturnMessage message = new ReturnMessage();
        for (Conference conference : conferenceList) {
            if (conference == null)
                continue;
            CalendarUtil.delConferenceByIdFromCalendar(MyApplication.getInstance(), conference.eventID);

        }
        return message;
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        notifyFinish(result);
    }

    /**
     * Calls the base onPostExecute and then hands the result to the listener if one was given;
     * with a null listener the result is dropped.
     */
    protected void notifyFinish(ReturnMessage result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onFinish(result);
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls onCancelled instead of onPostExecute, so the listener hears nothing.
        // Because the list is shared, clearing it also empties the caller's list.
        if (conferenceList != null) {
            conferenceList.clear();
            conferenceList = null;
        }
    }
}
