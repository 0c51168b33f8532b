/*
 * Resolves a Conference on a background thread and reports it to an OnTaskFinishListener,
 * sometimes twice. loadConference takes the event id from a parsed iCalendar if one is given, then
 * reads the local DAO. A fresh record is returned at once. A record older than the last online
 * time is first published as progress, then refreshed from the server. When there is no event id
 * or no local record, and the server yields none, a conference is built from the discussion group.
 * deliverResult drops the listener after the final callback.
 */
package com.sellelor.uc.activity.conf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.UCACClient;

import java.util.ArrayList;

public class ConferenceInfoTask extends AsyncTask<Object, Conference, Conference> {
    private static final String TAG = ConferenceInfoTask.class.getSimpleName();

    /**
     * Can receive both the stale progress value and the final result; it is set to null after
     * onPostExecute.
     */
    private OnTaskFinishListener<Conference> listener;
    /**
     * A value of zero or less skips the DAO and server lookups and goes straight to the group
     * fallback.
     */
    private long eventId;
    private long startTime;
    private int groupId;
    private Message lastMsg;
    private String icalendar;

    @Override
    protected Conference doInBackground(Object[] params) {
        return loadConference(params);
    }

    @Override
    protected void onPostExecute(Conference result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(Conference[] values) {
        deliverProgress(values);
    }

    /**
     * ConferenceInfoTask construction method
     * 
     * @param eventId conference eventId value
     * @param startTime conference startTime value
     * @param communityId id of the discussion group of the conference
     * @param listener {@link OnTaskFinishListener}
     */
    public ConferenceInfoTask(long eventId, long startTime, int communityId, OnTaskFinishListener<Conference> listener) {
        this.eventId = eventId;
        this.startTime = startTime;
        this.groupId = communityId;
        this.listener = listener;
    }

    /**
     * ConferenceInfoTask construction method
     * 
     * @param lastMsg containing conference message identify
     * @param listener {@link OnTaskFinishListener}
     */
    public ConferenceInfoTask(String calStr, Message lastMsg, OnTaskFinishListener<Conference> listener) {
        // The group id comes from the message recipient and the event id from its identify.
        // startTime stays 0, and a parsed iCalendar later replaces eventId.
        this.icalendar = calStr;
        this.listener = listener;
        this.lastMsg = lastMsg;
        if (lastMsg != null) {
            groupId = lastMsg.to.userID;
            if (eventId == 0) {
                eventId = lastMsg.getIdentify();
            }
        }
    }

    /**
     * load conference information by conference eventId
     */
    protected Conference loadConference(Object... params) {
        LogUtil.i(TAG, "doInBackground, eventId = %d", eventId);
        Conference conf = null;
        // A parsed iCalendar supplies the event id, replacing any id taken from the message.
        if (!TextUtils.isEmpty(icalendar)) {
            conf = CalendarUtil.parseIcalendar(icalendar);
            if (conf != null) {
                eventId = conf.eventID;
            }
        }

        // whether to fall back to building the conference from its discussion group
        boolean needToReqConf = false;
        if (eventId > 0) {
            ReturnMessage ret = AppFactory.getConferenceDAO().queryConference(eventId, startTime);
            if (ret.isSuccessFul() && ret.body != null) {
                Conference confInfo = (Conference) ret.body;
                // A record updated locally before the last online timestamp is stale: it is
                // published for immediate display and then refreshed. A newer record is returned
                // with no server call.
                if (confInfo.localUpdateTime < UCACClient.getLastOnlineTimestamp()) {
                    LogUtil.i(TAG, "doInBackground-> conf.localUpdateTime  is smaller than LastOnlineTimestamp .");
                    publishProgress(confInfo);
                    needToReqConf = false;
                } else {
                    return confInfo;
                }
            } else {
                needToReqConf = true;
            }

            // On success, the conference is read back from the local DAO rather than from this
            // reply. If a stale record was published and this refresh fails, the group fallback is
            // skipped and null is returned, so the listener keeps the stale value.
            ret = ConfCalendarMgr.getInstance().requestConferenceInfoByIds(0, 0, 0, String.valueOf(eventId));
            if (ret.isSuccessFul()) {
                ret = AppFactory.getConferenceDAO().queryConference(eventId, startTime);
                if (ret.isSuccessFul() && ret.body != null) {
                    return (Conference) ret.body;
                }
            }
        } else {
            needToReqConf = true;
        }

        // The group fallback runs only when no event id is known or no local record was found. Its
        // name is the discussion group's name.
        if (groupId > 0 && needToReqConf) {
            ReturnMessage ret = DiscussionMgr.getInstance().getDiscussionGroup(groupId);
            if (ret.isSuccessFul()) {
                Discussion group = (Discussion) ret.body;
                // The fallback conference gets the group's name, its owner as host and one simple
                // participant per member id. A null member list leaves the participant list empty.
                conf = new Conference();
                conf.eventID = eventId;
                conf.startTime = startTime;
                conf.relateDiscussionID = group.ID;
                conf.confName = group.name;
                conf.hosterID = group.ownerId;
                conf.partList = new ArrayList<ConferencePart>();
                if (group.memberIds != null) {
                    for (int part : group.memberIds) {
                        conf.partList.add(ConferencePart.fromSimpleInfo(part));
                    }
                }
                LogUtil.i(TAG, "doInBackground->build conference from group: %s", group);
                return conf;
            }
        }

        return null;
    }

    protected void deliverProgress(Conference[] values) {
        super.onProgressUpdate(values);
        if (values == null) {
            return;
        }
        // Only the first value is used; loadConference publishes one conference per call.
        Conference confInfo = values[0];
        if (confInfo != null && listener != null) {
            listener.onFinish(confInfo);
        }
    }

    protected void deliverResult(Conference result) {
        LogUtil.d(TAG, "onPostExecute");
        // A null result is only logged, so the listener hears nothing unless progress already
        // delivered a stale record.
        if (result != null) {
            if (listener != null) {
                listener.onFinish(result);
            } else {
                LogUtil.w(TAG, "onPostExecute->not found listener to callBack");
            }
        } else {
            LogUtil.w(TAG, "onPostExecute->not found conference from local and server");
        }
        listener = null;
        super.onPostExecute(null);
    }

    @Override
    protected void onPreExecute() {
        LogUtil.d(TAG, "onpreExecute");
        super.onPreExecute();
    }
}
