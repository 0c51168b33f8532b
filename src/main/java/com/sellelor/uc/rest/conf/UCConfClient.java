/*
 * Wraps the server's conference, meeting-room, device, Exchange-calendar, room-record and
 * trip-reminder endpoints as blocking calls that each return a ReturnMessage. Each public method
 * follows the same path. It builds a URL from a path constant through one of the
 * Constants.getUniform*Url helpers, and builds a JSON body either inline or through the shared
 * ConfRequestPacker. It posts that body as a UCJSONRequest through the shared UCConnection, copies
 * the response "code" into errorCode and, on success, fills body, often through the shared
 * ConfResponseParser. Most methods turn failures into error codes rather than throwing: 173 for a
 * null response or a general exception, 174 for JSONException, and 179 in the list, brief-list and
 * detail calls. Callers get the single instance from getInstance, and the object holds no
 * per-request state beyond its three helpers.
 */
package com.sellelor.uc.rest.conf;

import android.text.TextUtils;

import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.RoomRecord;
import com.sellelor.uc.biz.conf.TripRemindInfo;
import com.sellelor.uc.rest.RequestPacker;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCJSONRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.data.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : 会议请求操作类.
 */
public class UCConfClient {
    /**
     * Log tag used by every LogUtil call in this class.
     */
    private static final String TAG = UCConfClient.class.getSimpleName();

    /**
     * Paths relative to a base that is added by a Constants helper. The conference paths here go
     * through getUniformUrl with true. Further down, the Exchange group uses
     * getUniformExchangeUrl, the room group uses getUniformRoomUrl, and the record and checkrole
     * group uses getUniformAdinUrl. Moving a path into another group changes which builder
     * prefixes it.
     */
    public static final String URL_CONF_CREATE_ACTION = "/conferencepc3/CreateReservConference_new";
    public static final String URL_CONF_UPDATE_ACTION = "/conferencepc3/updateReservConference_new";
    public static final String URL_CONF_CANCEL_ACTION = "/conferencepc3/cancelReservConference_new";
    public static final String URL_CONF_LIST_ACTION = "/conference/getConferenceList";
    public static final String URL_CONF_DETAIL_ACTION = "/conference/getConferenceInfoByIds";
    public static final String URL_CONF_HANDLE_INVITATION_ACTION = "/conference/processConferenceInvitation";
    public static final String URL_CONF_FORWARD_ACTION = "/conference/forwardConference_new";
    public static final String URL_CONF_SHARELIST_ACTION = "/conference/getShareList";
    public static final String URL_CONF_SHARE_JOIN_LINK = "/conference/getjoinurl";
    public static final String URL_GET_ACCESS_NUM_ACTION = "/conferencepc3/getPhoneAccessNum";
    public static final String URL_CALL_OUT_JOIN_CONF = "/conferencepc3/ice2pg";
    public static final String URL_HANG_UP_JOIN_CONF = "/conferencepc3/hangupParty";
    public static final String URL_CONF_SUMMARY_ACTION = "/confsummary/getSummaryListByEventId";
    public static final String URL_CONF_CONF_SUMMARY_INFO = "/confsummary/viewConfSummary";
    public static final String URL_CONF_UPLOAD_FILE = "/confsummary/uploadFile";
    public static final String URL_CONF_DELETE_FILE = "/confsummary/deleteFile";
    public static final String URL_CONF_BRIEF_LIST = "/conference/briefList";
    public static final String URL_CONF_CHANGED_BRIEF_LIST = "/conference/changedBriefList";
    public static final String URL_CONF_DELETE_RECORD_ACTION = "/conference/delRecordVideo";
    /**
     * These five paths are resolved by getUniformExchangeUrl, not getUniformUrl, so their prefix
     * differs from the conference calls above.
     */
    public static final String URL_CONF_SET_BIND = "/setExchangeBindingInfo";
    public static final String URL_CONF_GET_BIND = "/getExchangeBindingInfo";
    public static final String URL_CONF_SET_EXCHANGE_SYNC_INFO = "/setExchangeSyncInfo";
    public static final String URL_CONF_GET_EXCHANGE_SYNC_INFO = "/getExchangeSyncInfo";
    public static final String URL_CONF_GET_EVENTS_BY_EXTERNALID = "/getEventIdsByExternalIds";
    /**
     * Resolved by getUniformRoomUrl, which the room methods call without the boolean flag the
     * other builders take.
     */
    public static final String URL_UNIFORM_ROOM_LIST_ACTION = "/listByOrgId";
    public static final String URL_UNIFORM_ROOM_CHECK_ACTION = "/check";
    public static final String URL_UNIFORM_ROOM_CHECKPASSWORD_ACTION = "/checkPassword";
    public static final String URL_CONF_RECURRENCE_ALL = "/conference/recurrence/all";
    public static final String URL_CONF_DEVICE_LIST_BY_ID = "/conference/device/listbyid";
    public static final String URL_CONF_ROOM_INFO_BY_EVENT_ID = "/conference/device/listbyeventid";
    public static final String URL_CONF_UPDATE_ROOM_INFO = "/conferencepc3/updateRoom";
    public static final String URL_CONF_DEVICE_ALL = "/conference/device/all";
    public static final String URL_CONF_BUSY_FREE_LIST = "/conference/busyfree/list";

    /**
     * The four record and checkrole paths are resolved by getUniformAdinUrl. The remind and
     * client-type paths after them go back to getUniformUrl.
     */
    public static final String URL_ROOM_MANAGER_RECORD_LIST = "/record/list";
    public static final String URL_ROOM_MANAGER_RECORD_ACKREAD = "/record/ackread";
    public static final String URL_ROOM_MANAGER_RECORD_UNREAD = "/record/unread";
    public static final String URL_ROOM_MANAGER_CHECKROLE = "/checkrole";
    public static final String URL_CONF_CREATE_TRIP_REMIND = "/conference/remind/create";
    public static final String URL_CONF_REMOVE_TRIP_REMIND = "/conference/remind/remove";
    public static final String URL_CONF_GET_TRIP_REMIND = "/conference/remind/detail";
    public static final String URL_CONF_GNET_CLIENT_TYPE = "/conference/gnet/client/type";

    /**
     * Shared connection taken from UCConnection.getInstance. Every request in this class goes
     * through its sendCommonRequest, and callers treat a null return as a failed request.
     */
    private UCConnection httpMgr;

    /**
     * Builds the request bodies for most conference calls. Methods that send only a few keys build
     * their JSONObject inline instead.
     */
    private ConfRequestPacker reqPacker;

    /**
     * Turns successful responses into bodies. Some of its methods return a whole ReturnMessage,
     * which is handed back in place of the one built in the calling method.
     */
    private ConfResponseParser respParser;

    /**
     * volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed client, which double-checked locking depends on.
     */
    private static volatile UCConfClient instance = null;

    /**
     * Private, so getInstance is the only way to get a client. The three helpers are created once
     * here and reused by every call.
     */
    private UCConfClient() {
        httpMgr = UCConnection.getInstance();
        reqPacker = new ConfRequestPacker();
        respParser = new ConfResponseParser();
    }

    /**
     * Double-checked locking. The unlocked first test keeps the common path free of
     * synchronization. The second test, made under the class lock, stops two threads that both saw
     * null from each creating a client.
     */
    public static UCConfClient getInstance() {
        if (instance == null) {
            synchronized (UCConfClient.class) {
                if (instance == null) {
                    instance = new UCConfClient();
                }
            }
        }

        return instance;
    }

    /**
     * 创建会议
     *
     * @param curBoficeId
     * @param conference
     * @return
     */
    public ReturnMessage requestCreateConf(int curBoficeId, Conference conference) {
        // errorCode and body stay as the new ReturnMessage left them unless a branch below sets
        // them. On failure, body may still carry room and device details.
        ReturnMessage retMsg = new ReturnMessage();

        // The URL is built before the try, so anything getUniformUrl throws is not turned into an
        // error code and reaches the caller.
        String url = Constants.getUniformUrl(URL_CONF_CREATE_ACTION, true);
        try {
            JSONObject requestParams = reqPacker.packCreateConfParams(curBoficeId, conference);

            // Every request in this class is posted. The third argument is the HTTP method name.
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // optInt yields 0 when "code" is absent, while the methods that use getInt throw
                // and end with 174. Whether 0 counts as success is decided by
                // ReturnMessage.isSuccessFul.
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // getJSONObject throws when "data" is missing or not an object. A success code
                    // without data therefore ends in the JSONException branch with 174.
                    JSONObject data = jsonObj.getJSONObject("data");
                    // The server's ids, passwords and billing code are written into the caller's
                    // Conference in place, so the object passed in is changed as well as returned
                    // as body. Absent keys fall back to 0 or the empty string, and groupId falls
                    // back to optInt's default of 0.
                    conference.confID = data.optInt("conferenceid", 0);
                    conference.hosterPwd = data.optString("pcode1", "");
                    conference.confPwd = data.optString("pcode2", "");
                    conference.eventID = data.optLong("eventid", 0);
                    conference.billingCode = data.optInt("billingcode", 0);
                    conference.relateDiscussionID = data.optInt("groupId");
                    retMsg.body = conference;
                } else {
                    // On failure, a data object, when present, holds room and equipment entries
                    // with ids and statuses. parseInvalidMeetingRes turns these into a
                    // ConferenceRoomInfo for body, and the full response is logged.
                    JSONObject object = jsonObj.optJSONObject("data");
                    if (object != null) {
                        retMsg.body = parseInvalidMeetingRes(object);
                    }
                    LogUtil.e(TAG, "requestCreateConf error data:-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestCreateConf->response of jsonObj is null!");
                // A null response gets 173, the same code the generic catch below uses.
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            // JSON errors from packing the request or from reading the response both map to 174.
            // Everything else, including NullPointerException or ClassCastException, maps to 173.
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestCreateConf->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestCreateConf->exception", e);
        }

        return retMsg;
    }

    /**
     * Reads only the first element of "room" for roomId and roomStatus, and every element of
     * "equip" into DeviceInfoBean entries appended to mDeviceInfoList. Missing arrays leave the
     * fields as constructed. A JSONException inside is logged and swallowed, so a partly filled
     * object is still returned. An element that is not a JSONObject fails the cast with
     * ClassCastException, which this method does not catch. Example: room [{id:5,status:2},{id:6}]
     * gives roomId 5 and roomStatus 2, and the second entry is ignored.
     */
    private ConferenceRoomInfo parseInvalidMeetingRes(JSONObject data) throws JSONException {
        ConferenceRoomInfo confRoomInfo = new ConferenceRoomInfo();
        try {
            JSONArray roomArray = data.optJSONArray("room");
            if (roomArray != null && roomArray.length() > 0) {
                JSONObject obj = (JSONObject) roomArray.get(0);
                confRoomInfo.roomId = obj.optInt("id");
                confRoomInfo.roomStatus = obj.optInt("status");
            }

            JSONArray equipArray = data.optJSONArray("equip");
            // Beans are collected in a local list and added to mDeviceInfoList in one addAll after
            // the loop. A JSONException partway through the loop therefore adds none of them.
            List<ConferenceRoomInfo.DeviceInfoBean> deviceInfoList = new ArrayList<ConferenceRoomInfo.DeviceInfoBean>();
            if (equipArray != null) {
                for (int i = 0; i < equipArray.length(); i++) {
                    // DeviceInfoBean is an inner class, so each bean is created through the
                    // enclosing confRoomInfo instance.
                    ConferenceRoomInfo.DeviceInfoBean deviceInfo = confRoomInfo.new DeviceInfoBean();
                    JSONObject equip = (JSONObject) equipArray.get(i);
                    deviceInfo.equipId = equip.optInt("id");
                    deviceInfo.equipStatus = equip.optInt("status");
                    deviceInfoList.add(deviceInfo);
                }
                confRoomInfo.mDeviceInfoList.addAll(deviceInfoList);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parseInvalidMeetingRes exception: " + e);
        }

        return confRoomInfo;
    }

    /**
     * 获取接入号码
     *
     * @param cellphone   申请拨打号码
     * @param conferID    会议ID
     * @param countryCode 国家代码
     */
    public ReturnMessage requstAccessNum(String cellphone, String conferID, String countryCode) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_GET_ACCESS_NUM_ACTION, true);
        try {
            JSONObject requestParams = reqPacker.packGetAccessNumParams(cellphone, conferID, countryCode);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // getInt makes a response without "code" throw, so it ends with 174 instead of
                // being read as 0.
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // On success, body is whatever parseGetAccessNumResponse builds from the whole
                    // response. On failure, body stays unset and only the server code is returned,
                    // without a log line.
                    retMsg.body = respParser.parseGetAccessNumResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requstAccessNum->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requstAccessNum->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requstAccessNum->exception", e);
        }

        return retMsg;
    }

    /**
     * 网络电话呼入会议接口
     *
     * @param conferID 会议ID
     * @param part     呼出列表
     * @param accessNO 申请拨打号码
     */
    public ReturnMessage requstCallOut(String conferID, List<ConfCallOutPart> part, String accessNO) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CALL_OUT_JOIN_CONF, true);
        try {
            // The call-out list is handed to the packer unchanged. How each ConfCallOutPart is
            // encoded is decided by packCallOutJoinConf.
            JSONObject requestParams = reqPacker.packCallOutJoinConf(conferID, part, accessNO);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // parseCallOutResponse is handed the whole response object, not just its data
                    // part.
                    retMsg.body = respParser.parseCallOutResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requstCallOut->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requstCallOut->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requstCallOut->exception", e);
        }

        return retMsg;
    }

    /**
     * 网络电话挂机接口
     *
     * @param conferID
     * @param partyIDs
     */
    public ReturnMessage requstHangUp(String conferID, String[] partyIDs) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_HANG_UP_JOIN_CONF, true);
        try {
            JSONObject requestParams = reqPacker.packHangUpJoinConf(conferID, partyIDs);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // Only the status code is returned. body stays unset whether the hang-up succeeds
                // or fails.
                retMsg.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "requstHangUp->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requstHangUp->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requstHangUp->exception", e);
        }

        return retMsg;
    }

    /**
     * 更新会议
     *
     * @param curBofficeId
     * @param conference
     * @param updFlag      0:仅修改当前，1: 修改议题，2：重复场合全部修改
     * @return
     */
    public ReturnMessage requestUpdateConf(int curBofficeId, Conference conference, int updFlag) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_UPDATE_ACTION, true);
        try {
            // updFlag goes into the request. The value the server returns as "updateflag" later
            // overwrites conference.updFlag, so the two can differ.
            JSONObject requestParams = reqPacker.packUpdateConfParams(curBofficeId, conference, updFlag);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            // jsonObj is not null-checked here. A null response throws NullPointerException at
            // optInt, and the generic catch turns it into 173, the same code the explicit null
            // branches set elsewhere.
            retMsg.errorCode = jsonObj.optInt("code");
            if (retMsg.isSuccessFul()) {
                JSONObject data = jsonObj.getJSONObject("data");
                conference.confID = data.optInt("conferenceid", 0);
                conference.hosterPwd = data.optString("pcode1", "");
                conference.confPwd = data.optString("pcode2", "");
                conference.eventID = data.optLong("eventid", 0);
                conference.billingCode = data.optInt("billingcode", 0);
                conference.relateDiscussionID = data.optInt("groupId");
                // Unlike create, update also reads "updateflag", with 0 when absent. The logged
                // isChangedCycleRole result is computed after that value is stored.
                conference.updFlag = data.optInt("updateflag", 0);
                LogUtil.d(TAG, " requestUpdateConf-> updFlag = " + conference.updFlag + ","
                        + conference.isChangedCycleRole());
                retMsg.body = conference;
            } else {
                // Failure handling matches requestCreateConf: when data is present, body becomes
                // the room and device details from parseInvalidMeetingRes.
                JSONObject object = jsonObj.optJSONObject("data");
                if (object != null) {
                    retMsg.body = parseInvalidMeetingRes(object);
                }
                LogUtil.e(TAG, "requestCreateConf error data:-->" + jsonObj);
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestCreateConf->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestCreateConf->exception", e);
        }
        return retMsg;
    }

    /**
     * 取消会议
     *
     * @param curBofficeId
     * @param conferenceID
     * @param flag         0:仅取消当前 1：重复场合全部取消 2：取消某一天 3: 将来某一天取消
     * @param eventID      会议eventID
     * @param specifyDate  循环场合下可指定要取消某一天的会议
     * @return
     */
    public ReturnMessage cancelConference(int curBofficeId, int conferenceID, int flag, long eventID, long specifyDate) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_CANCEL_ACTION, true);
        try {
            JSONObject requestParams = reqPacker
                    .packCancelConf(curBofficeId, conferenceID, flag, eventID, specifyDate);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // Only the code is read back. body stays unset for every outcome of a cancel.
                retMsg.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return retMsg;
    }

    /**
     * 转发会议主题给指定用户
     *
     * @param requestedBofficeId
     * @param conferenceID
     * @param tolist
     * @param flag               0:单次 1：全部循环 2：推送某一天 3：从指定时间开始重复（单次重复）
     * @param specifyDate        循环场合下可指定某一天的会议议题
     * @param purecirculation    是否直接转发循环
     * @param newConf
     * @param pushBroadCast
     * @return
     */
    public ReturnMessage requestForwardConference(int requestedBofficeId, int conferenceID,
                                                  List<ConferencePart> tolist, int flag, long specifyDate, long startTime, boolean purecirculation,
                                                  Conference newConf, boolean pushBroadCast) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_FORWARD_ACTION, true);
        try {
            // startTime only goes to the packer. The new Conference built below takes its
            // startTime from specifyDate instead.
            JSONObject requestParams = reqPacker.packForwardConf(requestedBofficeId, conferenceID, tolist, flag,
                    specifyDate, startTime, purecirculation, pushBroadCast);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                // A new conference record is read back only for a successful forward with
                // purecirculation set and a non-zero specifyDate. In every other case body stays
                // unset and newConf is not touched. When the condition holds, a null newConf ends
                // as 173, and a response without a data object ends as 174.
                if (retMsg.isSuccessFul() && purecirculation && specifyDate != 0L) {
                    JSONObject data = jsonObj.getJSONObject("data");
                    newConf.confID = data.optInt("conferenceid", 0);
                    newConf.hosterPwd = data.optString("pcode1", "");
                    newConf.confPwd = data.optString("pcode2", "");
                    newConf.eventID = data.optLong("eventid", 0);
                    newConf.billingCode = data.optInt("billingcode", 0);
                    newConf.relateDiscussionID = data.optInt("groupId");
                    // The start time is not read from the response. newConf.startTime simply
                    // copies the specifyDate that was forwarded.
                    newConf.startTime = specifyDate;
                    retMsg.body = newConf;
                }
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return retMsg;
    }

    /**
     * Fetches the share list through packGetShareListParams and parseShareListResponse. Both catch
     * levels map JSONException to 174: the inner one covers reading the response and the outer one
     * covers packing the request. Neither catches other exceptions, so a runtime exception from
     * the request or the parser reaches the caller instead of becoming 173.
     */
    public ReturnMessage requestShareList() {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_SHARELIST_ACTION, true);
        try {

            JSONObject requestParams = reqPacker.packGetShareListParams();
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                try {
                    retMsg.errorCode = jsonObj.getInt("code");

                    if (retMsg.isSuccessFul()) {
                        retMsg.body = respParser.parseShareListResponse(jsonObj);
                    }
                } catch (JSONException e) {
                    retMsg.errorCode = 174;
                    LogUtil.e(TAG, "requestShareList->json exception", e);
                }
            } else {
                LogUtil.e(TAG, "requestShareList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e1) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestShareList -> pack params error");
        }

        return retMsg;
    }

    /**
     * 处理会议邀请
     *
     * @param curOfficeId
     * @param inviteFrom
     * @param flag
     * @param eventID
     * @param responseType
     * @param specifyDate
     * @return
     */
    public ReturnMessage processConferenceInvitation(int curOfficeId, int inviteFrom, int flag, long eventID,
                                                     boolean responseType, long specifyDate) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_HANDLE_INVITATION_ACTION, true);
        try {
            // responseType goes to the packer as a boolean along with flag and specifyDate. Only
            // the code is returned, and body stays unset.
            JSONObject requestParams = reqPacker.packProcessConfInviteParams(curOfficeId, inviteFrom, flag, eventID,
                    responseType, specifyDate);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "joinConference->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "joinConference->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "joinConference->exception", e);
        }

        return retMsg;
    }

    /**
     * 删除一条会议录像
     *
     * @param conferenceId
     * @param confOwner
     * @param confStartTime
     * @return
     */
    public ReturnMessage deleteMeetingRecord(String conferenceId, long confOwner, long confStartTime) {
        ReturnMessage returnMessage = new ReturnMessage();
        String url;
        try {
            url = Constants.getUniformUrl(URL_CONF_DELETE_RECORD_ACTION, true);
            JSONObject requestParams = new JSONObject();
            // The confOwner argument is what is sent under the "eventId" key. conferenceId goes as
            // a string and confStartTime as a long.
            requestParams.put("eventId", confOwner);
            requestParams.put("conferenceId", conferenceId);
            requestParams.put("confStartTime", confStartTime);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObject = httpMgr.sendCommonRequest(request);
            if (jsonObject != null) {
                returnMessage.errorCode = jsonObject.optInt("code");

                // A failure is only logged with the full response. The code is returned as the
                // server sent it, without mergeNetError, and body is never set.
                if (!returnMessage.isSuccessFul()) {
                    LogUtil.e(TAG, "deleteMeetingRecord valus-->" + jsonObject);
                }
            } else {
                LogUtil.e(TAG, "deleteMeetingRecord->response of jsonObj is null!");
                returnMessage.errorCode = 173;
            }
        } catch (JSONException e) {
            returnMessage.errorCode = 174;
            LogUtil.e(TAG, "queryConfSummaryByConfId->json exception", e);
        } catch (Exception e) {
            returnMessage.errorCode = 173;
            LogUtil.e(TAG, "queryConfSummaryByConfId->exception", e);
        }

        return returnMessage;
    }

    /**
     * 获取会议列表
     *
     * @param startTime
     * @param endTime
     * @param userId
     * @return
     */
    public ReturnMessage requestConfList(int userId, long startTime, long endTime, int shareUserId,
                                         int limitView, long mode, boolean enableVerify) {
        ReturnMessage retMsg = new ReturnMessage();

        // Only JSONException and ParserException are caught below. Runtime exceptions from the
        // request or the parser are therefore not turned into 173 and reach the caller.
        String url = Constants.getUniformUrl(URL_CONF_LIST_ACTION, true);
        try {
            UCJSONRequest request = new UCJSONRequest(url,
                    reqPacker.packRequestConfListParam(userId, startTime, endTime, shareUserId, limitView, mode,
                            enableVerify),
                    "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // On success the parser's own ReturnMessage is returned and retMsg is
                    // discarded. The caller sees whatever code and body the parser set.
                    return respParser.parseConfListResponse(jsonObj);
                } else {
                    // Server failure codes pass through ErrorHandler.mergeNetError before
                    // returning, so the value the caller sees may differ from the raw server code.
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestConfList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestConfList->json exception", e);
        } catch (ParserException e) {
            retMsg.errorCode = 179;
            LogUtil.e(TAG, "requestConfList->icalendar parse exception", e);
        }

        return retMsg;
    }

    /**
     * 会议详情
     *
     * @param userId
     * @param eventId
     * @param startTime
     * @return
     */
    public ReturnMessage requestConferenceDetail(int userId, long eventId, long startTime, String confId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_DETAIL_ACTION, true);
        try {
            // The fourth argument to packRequestConfDetailParam is always 0 from this method.
            UCJSONRequest request = new UCJSONRequest(url, reqPacker.packRequestConfDetailParam(
                    userId, eventId, startTime, 0, confId), "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // A "failed" entry takes the place of "code". When it is non-empty and not the
                // literal "null", it is parsed as an object, and the int under its first non-empty
                // key becomes errorCode. Example: failed {"42":7} gives errorCode 7, and "code" is
                // never read. If no non-empty key exists, errorCode keeps its initial value.
                String failed = jsonObj.optString("failed");
                if (!TextUtils.isEmpty(failed) && !"null".equalsIgnoreCase(failed)) {
                    // optString turns a nested object into its JSON text, so both the string form
                    // and the object form of "failed" parse here. Text that is not an object
                    // throws JSONException and ends as 174.
                    JSONObject object = new JSONObject(failed);
                    Iterator iterator = object.keys();

                    String key = null;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        if (!TextUtils.isEmpty(key)) {
                            break;
                        }
                    }

                    if (!TextUtils.isEmpty(key)) {
                        retMsg.errorCode = object.optInt(key);
                    }
                } else {
                    retMsg.errorCode = jsonObj.getInt("code");
                }

                if (retMsg.isSuccessFul()) {
                    // A userId of 0 sets the parser's getSummary flag to true; any other id passes
                    // false.
                    boolean getSummary = userId == 0;
                    retMsg.body = respParser.parseConfDetailResponse(jsonObj, getSummary);

                }
            } else {
                LogUtil.e(TAG, "requestConferenceDetail->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestConferenceDetail->json exception", e);
        } catch (ParserException e) {
            retMsg.errorCode = 179;
            // As in requestConfList, runtime exceptions are not caught here and reach the caller.
            LogUtil.e(TAG, "requestConferenceDetail->icalendar parse exception", e);
        }

        return retMsg;
    }

    /**
     * 获取Brief会议列表
     *
     * @param userId
     * @param startTime
     * @param endTime
     * @return
     */
    public ReturnMessage getConfBriefList(int userId, long startTime, long endTime) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_BRIEF_LIST, true);
        try {
            UCJSONRequest request = new UCJSONRequest(url, reqPacker.packBriefList(userId, startTime, endTime),
                    "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            // No null check is made. A null response throws NullPointerException, and the
            // catch-all below maps it to 179, not 173, because this method's generic branch uses
            // 179.
            retMsg.errorCode = jsonObj.getInt("code");

            if (retMsg.isSuccessFul()) {
                // On success, body is what parseBriefList returns. On failure, the raw code is
                // logged first and then merged through mergeNetError.
                retMsg.body = respParser.parseBriefList(jsonObj);
            } else {
                LogUtil.e(TAG, "getConfBriefList->error status code = %d", retMsg.errorCode);
                retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getConfBriefList->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 179;
            LogUtil.e(TAG, "getConfBriefList->icalendar parse exception", e);
        }

        return retMsg;
    }

    /**
     * Same flow as getConfBriefList, but only userId and startTime are sent, through
     * packChangedBriefList, and success is read by parseChangedBriefList. It also has no null
     * check, so a null response or any exception other than JSONException gives 179, a
     * JSONException gives 174, and server failures pass through mergeNetError.
     */
    public ReturnMessage getChangedConfBriefList(int userId, long startTime) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_CHANGED_BRIEF_LIST, true);
        try {
            UCJSONRequest request = new UCJSONRequest(url, reqPacker.packChangedBriefList(userId, startTime),
                    "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            retMsg.errorCode = jsonObj.getInt("code");

            if (retMsg.isSuccessFul()) {
                retMsg.body = respParser.parseChangedBriefList(jsonObj);
            } else {
                LogUtil.e(TAG, "getChangedConfBriefList->error status code = %d", retMsg.errorCode);
                retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getChangedConfBriefList->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 179;
            LogUtil.e(TAG, "getChangedConfBriefList->icalendar parse exception", e);
        }

        return retMsg;
    }

    /**
     * 获取会议纪要列表
     *
     * @param EventId
     */
    public ReturnMessage requestSummaryListByEventId(long EventId, long startTime) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_SUMMARY_ACTION, true);
        try {
            // The eventId and startTime pair is packed into the request. On success, body is built
            // by parseConfSummaryListResponse, the same parser that uploadFile and deleteFile use
            // for their responses.
            JSONObject requestParams = reqPacker.packRequestSummerayListParams(EventId, startTime);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    retMsg.body = respParser.parseConfSummaryListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "queryConfSummaryByConfId back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "queryConfSummaryByConfId->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "queryConfSummaryByConfId->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "queryConfSummaryByConfId->exception", e);
        }

        return retMsg;
    }

    /**
     * 上传文件
     */
    public ReturnMessage uploadFile(long evevtId, JSONObject jsonObject, int documentType) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_UPLOAD_FILE, true);
        try {
            // The caller's jsonObject is nested unchanged under "data". operation is always 1 from
            // this method, and documentType is passed through as given.
            JSONObject data = new JSONObject();
            data.put("eventId", evevtId);
            data.put("operation", 1);
            data.put("data", jsonObject);
            data.put("documentType", documentType);

            UCJSONRequest request = new UCJSONRequest(url, data, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // A successful upload response is read as a summary list, just as in
                    // requestSummaryListByEventId.
                    retMsg.body = respParser.parseConfSummaryListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "uploadFile back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "uploadFile->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "uploadFile->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "uploadFile->exception", e);
        }
        return retMsg;
    }

    /**
     * 删除文件
     */
    public ReturnMessage deleteFile(long summaryId, int documentType) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_DELETE_FILE, true);
        try {
            JSONObject data = new JSONObject();
            data.put("summaryId", summaryId);
            // deleteType is always 0 from this method. summaryId and documentType are passed
            // through as given.
            data.put("deleteType", 0);
            data.put("documentType", documentType);

            UCJSONRequest request = new UCJSONRequest(url, data, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // A successful delete response is also read by parseConfSummaryListResponse.
                    // On failure the full response is logged and body stays unset.
                    retMsg.body = respParser.parseConfSummaryListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "uploadFile back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "uploadFile->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "uploadFile->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "uploadFile->exception", e);
        }
        return retMsg;
    }

    /**
     * 获取会议纪要详情
     *
     * @param summaryId
     * @return
     */
    public ReturnMessage requestConfSummaryInfo(long summaryId) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformUrl(URL_CONF_CONF_SUMMARY_INFO, true);
        try {
            JSONObject requestParams = reqPacker.packRequestSummerayInfoParams(summaryId);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // On success, body is built by parseConfSummaryInfoResponse from the whole
                    // response. On failure, body stays unset and nothing is logged beyond the null
                    // case.
                    retMsg.body = respParser.parseConfSummaryInfoResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "queryConfSummaryInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "queryConfSummaryInfo->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "queryConfSummaryInfo->exception", e);
        }

        return retMsg;
    }

    /**
     * 绑定与取消exchange日历
     */
    public ReturnMessage requestSetExchangeBindingInfo(boolean isBind, int accountType, String userName,
                                                       String email, String miscdata) {
        ReturnMessage retMsg = new ReturnMessage();
        String exchangeUrl = Constants.getUniformExchangeUrl(URL_CONF_SET_BIND, true);
        try {
            // All five binding arguments go to packRequestSetBindInfo, so the layout of the
            // request is decided there. Only the code is read back.
            JSONObject requestParams = reqPacker.packRequestSetBindInfo(isBind, accountType, userName, email,
                    miscdata);
            UCJSONRequest request = new UCJSONRequest(exchangeUrl, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
            } else {
                LogUtil.e(TAG, "requestSetExchangeBindingInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestSetExchangeBindingInfo->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestSetExchangeBindingInfo->exception", e);
        }

        return retMsg;
    }

    /**
     * 获取绑定exchange日历信息
     */
    public ReturnMessage requestGetExchangeBindingInfo(int accountType, String userName) {
        ReturnMessage retMsg = new ReturnMessage();
        String exchangeUrl = Constants.getUniformExchangeUrl(URL_CONF_GET_BIND, true);
        try {
            JSONObject requestParams = reqPacker.packRequestGetBindInfo(accountType, userName);
            UCJSONRequest request = new UCJSONRequest(exchangeUrl, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // On success, body comes from parseGetBindInfoResponse. On failure, the full
                    // response is logged.
                    retMsg.body = respParser.parseGetBindInfoResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestGetExchangeBindingInfo back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestGetExchangeBindingInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestGetExchangeBindingInfo->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestGetExchangeBindingInfo->exception", e);
        }

        return retMsg;
    }

    /**
     * 添加同步信息
     */
    public ReturnMessage requestSetExchangeSyncInfo(long eventId, String exchangeId) {
        ReturnMessage retMsg = new ReturnMessage();
        String exchangeUrl = Constants.getUniformExchangeUrl(URL_CONF_SET_EXCHANGE_SYNC_INFO, true);
        try {
            // The eventId and exchangeId pair is packed by packRequestSetSyncInfo. Only the code
            // is returned and body stays unset.
            JSONObject requestParams = reqPacker.packRequestSetSyncInfo(eventId, exchangeId);
            UCJSONRequest request = new UCJSONRequest(exchangeUrl, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
            } else {
                LogUtil.e(TAG, "requestSetExchangeSyncInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestSetExchangeSyncInfo->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestSetExchangeSyncInfo->exception", e);
        }

        return retMsg;
    }

    /**
     * 获取同步信息
     */
    public ReturnMessage requestGetExchangeSyncInfo(long[] eventIds) {
        ReturnMessage retMsg = new ReturnMessage();
        String exchangeUrl = Constants.getUniformExchangeUrl(URL_CONF_GET_EXCHANGE_SYNC_INFO, true);
        try {
            // The whole eventIds array goes in one request. On success, parseGetSyncInfoResponse
            // builds body from the response.
            JSONObject requestParams = reqPacker.packRequestGetSyncInfo(eventIds);
            UCJSONRequest request = new UCJSONRequest(exchangeUrl, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    retMsg.body = respParser.parseGetSyncInfoResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestGetExchangeSyncInfo back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestGetExchangeSyncInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestGetExchangeSyncInfo->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestGetExchangeSyncInfo->exception", e);
        }
        return retMsg;
    }

    /**
     * 通过外部ID获取会议Id
     */
    public ReturnMessage requestGetEventsByExternalIds(String[] qqIdentifys) {
        ReturnMessage retMsg = new ReturnMessage();
        String exchangeUrl = Constants.getUniformExchangeUrl(URL_CONF_GET_EVENTS_BY_EXTERNALID, true);
        try {
            JSONObject requestParams = reqPacker.packRequestGetEventsByExternalIds(qqIdentifys);
            UCJSONRequest request = new UCJSONRequest(exchangeUrl, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code");
                if (retMsg.isSuccessFul()) {
                    // body is the raw "data" JSONArray, or null when data is absent or not an
                    // array. Nothing here parses it into model objects.
                    retMsg.body = jsonObj.optJSONArray("data");
                } else {
                    LogUtil.e(TAG, "requestGetEventsByExternalIds back valus-->" + jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestGetEventsByExternalIds->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestGetEventsByExternalIds->json exception", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestGetEventsByExternalIds->exception", e);
        }
        return retMsg;
    }

    /**
     * 视频会议房间列表
     *
     * @param orgId 组织ID
     */
    public ReturnMessage requestRoomList(int orgId) {
        ReturnMessage retMsg = new ReturnMessage();

        // The room endpoints build their URL with getUniformRoomUrl and their body from a Map
        // through RequestPacker.packJsonParam, rather than through ConfRequestPacker.
        String url = Constants.getUniformRoomUrl(URL_UNIFORM_ROOM_LIST_ACTION);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("orgId", orgId);
            JSONObject requestParams = RequestPacker.packJsonParam(params);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // With a default of 0, a response lacking "code" is judged by isSuccessFul as code
                // 0 instead of failing.
                retMsg.errorCode = jsonObj.optInt("code", 0);
                if (retMsg.isSuccessFul()) {
                    // On success, body is what praseVideoRommListResponse builds. On failure, the
                    // server code is returned without mergeNetError.
                    retMsg.body = respParser.praseVideoRommListResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "requestRoomList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "requestRoomList->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "requestRoomList->exception.%s", e.toString());
        }

        return retMsg;
    }

    /**
     * 视频会议房间查询
     *
     * @param roomId 房间Id
     */
    public ReturnMessage checkRoom(String roomId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformRoomUrl(URL_UNIFORM_ROOM_CHECK_ACTION);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // roomId is sent as a string. On success, body comes from praseCheckResponse.
            params.put("roomId", roomId);
            JSONObject requestParams = RequestPacker.packJsonParam(params);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code", 0);
                if (retMsg.isSuccessFul()) {
                    retMsg.body = respParser.praseCheckResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "checkRoom->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "checkRoom->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "checkRoom->exception.%s", e.toString());
        }

        return retMsg;
    }

    /**
     * 视频会议房间查询，密码的判断
     *
     * @param roomId           房间Id
     * @param roomPwd--房间密码
     */
    public ReturnMessage checkRoomPwd(String roomId, String roomPwd) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformRoomUrl(URL_UNIFORM_ROOM_CHECKPASSWORD_ACTION);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("roomId", roomId);
            // The password goes in the request body under "roomPassword" next to "roomId". On
            // success, body is whatever praseCheckPwdResponse returns.
            params.put("roomPassword", roomPwd);
            JSONObject requestParams = RequestPacker.packJsonParam(params);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.optInt("code", 0);
                if (retMsg.isSuccessFul()) {
                    retMsg.body = respParser.praseCheckPwdResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "checkRoom->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "checkRoom->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "checkRoom->exception.%s", e.toString());
        }

        return retMsg;
    }

    /**
     * @param shareUserId
     * @return
     */
    public ReturnMessage getAllRecurrenceConf(int shareUserId, int userId, int limitView) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_RECURRENCE_ALL, true);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("shareUserId", shareUserId);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // On success the parser's ReturnMessage replaces retMsg. Failures pass through
                    // mergeNetError.
                    return respParser.parseRecurrentConfListResponse(jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getAllRecurrenceConf->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getAllRecurrenceConf->json exception.%s", e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getAllRecurrenceConf->exception.%s", e);
        }

        return retMsg;
    }

    /**
     * 根据ID获取设备列表.
     *
     * @param shareUserId 被请求人
     * @param roomIds     会议室Id列表.
     * @param deviceIds   设备Id列表.
     */
    public ReturnMessage listDevicesById(int shareUserId, List<Long> roomIds, List<Long> deviceIds) {
        ReturnMessage retMsg = new ReturnMessage();

        // Returns -1 without a request when both id lists are empty; one non-empty list is enough
        // to proceed. This check runs before the try, so a null list throws NullPointerException
        // straight to the caller.
        if (roomIds.size() == 0 && deviceIds.size() == 0) {
            retMsg.errorCode = -1;
            return retMsg;
        }

        String url = Constants.getUniformUrl(URL_CONF_DEVICE_LIST_BY_ID, true);
        try {
            JSONObject requestParams = reqPacker.packRequestListDeviceByIds(shareUserId, roomIds, deviceIds);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // The parser's ReturnMessage is returned as is. The same
                    // parseDeviceListResponse also serves getRoomInfoByEventId, updateRoomInfo and
                    // getAllDevice.
                    return respParser.parseDeviceListResponse(jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "listDevicesById->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "listDevicesById->json exception: " + e.getMessage());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "listDevicesById->exception: " + e.getMessage());
        }

        return retMsg;
    }

    /**
     * 根据eventId获取会议室实时设备信息.
     *
     * @param shareUserId 被请求人
     * @param eventId     会议Id.
     * @param typeList    设备类型列表.
     */
    public ReturnMessage getRoomInfoByEventId(int shareUserId, long eventId, int[] typeList) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_ROOM_INFO_BY_EVENT_ID, true);
        try {
            // typeList goes to the packer as an int array, whereas getAllDevice always sends the
            // fixed strings room and equip.
            JSONObject requestParams = reqPacker.packRequestRoomsByEventId(shareUserId, eventId, typeList);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // Same parser and failure handling as listDevicesById, with server codes
                    // merged through mergeNetError.
                    return respParser.parseDeviceListResponse(jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getRoomInfoByEventId->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getRoomInfoByEventId->json exception: " + e.getMessage());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getRoomInfoByEventId->exception: " + e.getMessage());
        }

        return retMsg;
    }

    /**
     * 根据ID更新会议室状态.
     *
     * @param roomId     会议室Id
     * @param status     请求状态.0:占用；4:释放；其他值不支持
     * @param newEventId 会议Id.与status一起使用.占用:传入时在用会议id不为空，再请求占用；释放:传入时在用会议id对应的会议不一致时不允许释放
     * @param operator   操作人:to传入
     */
    public ReturnMessage updateRoomInfo(int roomId, int status, long newEventId, String operator) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_UPDATE_ROOM_INFO, true);
        try {
            JSONObject requestParams = reqPacker.packRequestUpdateRoomInfo(roomId, status, newEventId, operator);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // A successful update is read with the device-list parser, whose ReturnMessage
                    // is returned in place of retMsg.
                    return respParser.parseDeviceListResponse(jsonObj);
                } else {
                    // Unlike its neighbours, this failure path does not call mergeNetError. The
                    // raw server code is returned, with body holding the room and device details
                    // from parseInvalidMeetingRes when data is present.
                    JSONObject object = jsonObj.optJSONObject("data");
                    if (object != null) {
                        retMsg.body = parseInvalidMeetingRes(object);
                    }
                }
            } else {
                LogUtil.e(TAG, "updateRoomInfo->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "updateRoomInfo->json exception: " + e.getMessage());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "updateRoomInfo->exception: " + e.getMessage());
        }

        return retMsg;
    }

    /**
     * 根据时间段查询所有的会议室列表.
     *
     * @param shareUserId 被请求人
     * @param startTime   查询开始时间，为illegal时编辑会议.
     * @param endTime     查询结束时间，为illegal时编辑会议
     * @param eventId     查询时为0，编辑时传入
     */
    public ReturnMessage getAllDevice(int shareUserId, long startTime, long endTime, long eventId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_DEVICE_ALL, true);
        try {
            JSONObject requestParams = new JSONObject();
            // shareUserId is only sent when positive, so 0 or a negative id leaves the key out
            // instead of sending it.
            if (shareUserId > 0) {
                requestParams.put("shareUserId", shareUserId);
            }
            requestParams.put("startTime", startTime);
            requestParams.put("endTime", endTime);
            // eventId travels under "exceptEventId" and is always sent, 0 included.
            requestParams.put("exceptEventId", eventId);

            // typeList is fixed to room and equip, so every call asks for both kinds of device.
            JSONArray typeList = new JSONArray();
            typeList.put("room");
            typeList.put("equip");
            requestParams.put("typeList", typeList);

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    return respParser.parseDeviceListResponse(jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getAllDevice->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getAllDevice->json exception: " + e.getMessage());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getAllDevice->exception: " + e.getMessage());
        }

        return retMsg;

    }

    /**
     * 查询人员、会议室、设备忙闲.
     *
     * @param shareUserId 被查询人
     * @param eventId     查重时会议Id，默认传入0
     * @param startTime   开始时间
     * @param endTime     截止时间
     * @param userIds     员工ID
     * @param roomIds     会议室Id
     * @param deviceIds   资源Id
     */
    public ReturnMessage getConfBusyFree(int shareUserId, long eventId, long startTime, long endTime,
                                         List<Long> userIds, List<Long> roomIds, List<Long> deviceIds) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_BUSY_FREE_LIST, true);
        try {
            JSONObject requestParams = new JSONObject();
            if (shareUserId > 0) {
                requestParams.put("shareUserId", shareUserId);
            }
            // exceptEventId is always sent, 0 included, unlike shareUserId above.
            requestParams.put("exceptEventId", eventId);
            requestParams.put("startTime", startTime);
            requestParams.put("endTime", endTime);

            // One variable is reused for the three arrays. Each list is added only when its
            // argument is non-null, so null leaves the key out while an empty list sends an empty
            // array. Example: userIds null and roomIds [3] give roomList [3] and no userList key.
            JSONArray list = null;
            // 用户列表
            if (userIds != null) {
                list = new JSONArray();
                for (Long id : userIds) {
                    list.put(id);
                }
                requestParams.put("userList", list);
            }

            // 会议室列表
            if (roomIds != null) {
                list = new JSONArray();
                for (Long id : roomIds) {
                    list.put(id);
                }
                requestParams.put("roomList", list);
            }

            // 设备列表
            if (deviceIds != null) {
                list = new JSONArray();
                for (Long id : deviceIds) {
                    list.put(id);
                }
                requestParams.put("equipList", list);
            }

            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");

                if (retMsg.isSuccessFul()) {
                    // The original id lists, nulls included, are passed to parseBusyFreeResponse
                    // along with the response. Its ReturnMessage is returned in place of retMsg.
                    return respParser.parseBusyFreeResponse(userIds, roomIds, deviceIds, jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getConfBusyFree->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getConfBusyFree->json exception: " + e);
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getConfBusyFree->exception: " + e);
        }

        return retMsg;
    }

    /**
     * 视频会议房间录像列表
     */
    public ReturnMessage getRecordList(int page) {
        ReturnMessage retMsg = new ReturnMessage();
        // The record and role calls build their URL with getUniformAdinUrl and catch only
        // Exception, so JSON errors here give 173 rather than 174.
        String url = Constants.getUniformAdinUrl(URL_ROOM_MANAGER_RECORD_LIST);
        try {
            JSONObject params = new JSONObject();
            params.put("page", page);
            // Page size is fixed at 12 records. page is passed through unchanged.
            params.put("count", 12);
            UCJSONRequest request = new UCJSONRequest(url, params, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // On success, RoomRecordList builds body from the response. Failures pass
                    // through mergeNetError.
                    retMsg.body = respParser.RoomRecordList(jsonObj);
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getRecordList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getRecordList->exception: " + e);
        }
        return retMsg;
    }

    /**
     * 标记视频会议房间录像为已读
     */
    public ReturnMessage recordRead(List<RoomRecord> lists) {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformAdinUrl(URL_ROOM_MANAGER_RECORD_ACKREAD);
        try {
            JSONObject params = new JSONObject();
            JSONArray uid = new JSONArray();
            // lists must be non-null; a null list throws inside the try and ends as 173. Only each
            // record's recordId is sent, collected in list order into recordIdList.
            for (RoomRecord u : lists) {
                uid.put(u.recordId);
            }
            params.put("recordIdList", uid);
            UCJSONRequest request = new UCJSONRequest(url, params, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                // Success leaves body unset. Failure codes pass through mergeNetError.
                if (!retMsg.isSuccessFul()) {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getRecordList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getRecordList->exception: " + e);
        }
        return retMsg;
    }

    /**
     * 获取视频会议未读录像数量
     */
    public ReturnMessage getRecordUnReadCount() {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformAdinUrl(URL_ROOM_MANAGER_RECORD_UNREAD);
        try {
            // The request is built with null params, so no body object is supplied.
            UCJSONRequest request = new UCJSONRequest(url, null, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // body becomes the int total, which is 0 when data lacks it. If data itself is
                    // missing, body stays unset, which is not the same as a zero count.
                    JSONObject data = jsonObj.optJSONObject("data");
                    if (data != null) {
                        retMsg.body = data.optInt("total");
                    }
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getRecordList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getRecordList->exception: " + e);
        }
        return retMsg;
    }

    /**
     * 检查用户的视频会议房间管理员角色
     */
    public ReturnMessage checkRoomManagerRole() {
        ReturnMessage retMsg = new ReturnMessage();
        String url = Constants.getUniformAdinUrl(URL_ROOM_MANAGER_CHECKROLE);
        try {
            UCJSONRequest request = new UCJSONRequest(url, null, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {

                    // optJSONObject may give null, in which case getInt throws
                    // NullPointerException. A missing role throws JSONException. Both land in the
                    // single catch as 173. On success, body is the role boxed as an Integer.
                    JSONObject data = jsonObj.optJSONObject("data");
                    int role = data.getInt("role");
                    retMsg.body = role;
                } else {
                    retMsg.errorCode = ErrorHandler.mergeNetError(retMsg.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getRecordList->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getRecordList->exception: " + e);
        }
        return retMsg;
    }

    /**
     * 创建行程提醒
     *
     * @param eventId        会议id
     * @param tripRemindInfo 行程提醒信息
     * @return
     */
    public ReturnMessage createTripRemind(long eventId, TripRemindInfo tripRemindInfo) {
        ReturnMessage retMsg = new ReturnMessage();
        // A null tripRemindInfo returns -1 without sending any request.
        if(tripRemindInfo == null){
            retMsg.errorCode = -1;
            return retMsg;
        }

        String url = Constants.getUniformUrl(URL_CONF_CREATE_TRIP_REMIND, true);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("eventId", eventId);
            // Origin latitude, longitude and description are copied from tripRemindInfo as they
            // are.
            requestParams.put("originLat", tripRemindInfo.originLat);
            requestParams.put("originLng", tripRemindInfo.originLng);
            requestParams.put("originDesc", tripRemindInfo.originDesc);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");

            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // getString throws when "data" is absent, which gives 174. When data is empty
                    // or the literal "null", body stays unset. Otherwise body is the duration as a
                    // Long, 0 when absent.
                    String dataStr = jsonObj.getString("data");
                    if (!TextUtils.isEmpty(dataStr) && !"null".equals(dataStr)) {
                        retMsg.body = new JSONObject(dataStr).optLong("duration", 0l);
                    }
                }

            } else {
                LogUtil.e(TAG, "createTripRemind->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "createTripRemind->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "createTripRemind->exception.%s", e.toString());
        }

        return retMsg;
    }

    /**
     * 删除行程提醒
     *
     * @param eventId 会议id
     * @return
     */
    public ReturnMessage removeTripRemind(long eventId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_REMOVE_TRIP_REMIND, true);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("eventId", eventId);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                // Only the code is returned. body stays unset, and a failure code is not passed
                // through mergeNetError.
                retMsg.errorCode = jsonObj.getInt("code");
            } else {
                LogUtil.e(TAG, "removeTripRemind->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "removeTripRemind->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "removeTripRemind->exception.%s", e.toString());
        }
        return retMsg;
    }

    /**
     * 获取行程提醒详情
     *
     * @param eventId 会议id
     * @return
     */
    public ReturnMessage getTripRemind(long eventId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_GET_TRIP_REMIND, true);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("eventId", eventId);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // Success returns the parser's ReturnMessage. A failure code is returned raw,
                    // without mergeNetError, and body stays unset.
                    return respParser.parseTripRemidResponse(jsonObj);
                }
            } else {
                LogUtil.e(TAG, "removeTripRemind->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "removeTripRemind->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "removeTripRemind->exception.%s", e.toString());
        }
        return retMsg;
    }

    /**
     * 获取终端连接服务器的环境
     *
     * @return 0:公网；1：内网；
     */
    public ReturnMessage getGNetClientType() {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_GNET_CLIENT_TYPE, true);
        try {
            // The request is built with null params, so no body object is supplied.
            UCJSONRequest request = new UCJSONRequest(url, null, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // On success retMsg is replaced by a new ReturnMessage(0), so the server's
                    // code is not carried over. Any catch below then sets its code on this new
                    // object.
                    retMsg = new ReturnMessage(0);
                    String mDataStr = jsonObj.optString("data");
                    if (!TextUtils.isEmpty(mDataStr) && !"null".equals(mDataStr)) {
                        try {
                            // Any failure to parse data, including malformed JSON, is rewrapped as
                            // a ParserException. Because that is not a JSONException, it lands in
                            // the generic catch and the result is 173, not 174. Example: data
                            // "abc" gives 173.
                            retMsg.body = new JSONObject(mDataStr).optInt("clientType");

                        } catch (Exception e) {
                            throw new ParserException("", 0, e);
                        }
                    }
                    // The early return happens only on success. A failure code falls out of the if
                    // and is returned unchanged, without mergeNetError.
                    return retMsg;
                }
            } else {
                LogUtil.e(TAG, "getGNetClientType->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getGNetClientType->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getGNetClientType->exception.%s", e.toString());
        }
        return retMsg;
    }

    /**
     * 获取共享加入链接
     *
     * @param eventId, officeId
     */
    public ReturnMessage getShareJoinUrl(long eventId, int officeId) {
        ReturnMessage retMsg = new ReturnMessage();

        String url = Constants.getUniformUrl(URL_CONF_SHARE_JOIN_LINK, true);
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("eventId", eventId);
            // officeId is sent under the key "type".
            requestParams.put("type", officeId);
            UCJSONRequest request = new UCJSONRequest(url, requestParams, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                retMsg.errorCode = jsonObj.getInt("code");
                if (retMsg.isSuccessFul()) {
                    // As in getGNetClientType, a success result is a fresh ReturnMessage(0). Here
                    // a malformed data string throws JSONException directly and ends as 174 on
                    // that new object. body is the "common" string, or the empty string when the
                    // key is missing.
                    retMsg = new ReturnMessage(0);
                    String mDataStr = jsonObj.optString("data");
                    if (!TextUtils.isEmpty(mDataStr) && !"null".equals(mDataStr)) {
                        JSONObject mData = new JSONObject(mDataStr);
                        retMsg.body = mData.optString("common");
                    }
                    return retMsg;
                }
            } else {
                LogUtil.e(TAG, "getShareJoinUrl->response of jsonObj is null!");
                retMsg.errorCode = 173;
            }
        } catch (JSONException e) {
            retMsg.errorCode = 174;
            LogUtil.e(TAG, "getShareJoinUrl->json exception.%s", e.toString());
        } catch (Exception e) {
            retMsg.errorCode = 173;
            LogUtil.e(TAG, "getShareJoinUrl->exception.%s", e.toString());
        }
        return retMsg;
    }
}
