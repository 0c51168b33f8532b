/*
 * Builds the org.json request bodies for the conference REST calls. These cover creating,
 * updating, cancelling and forwarding meetings, answering invitations, list and detail queries,
 * joining, phone dial-out and hang-up, summaries, binding and sync data, and room and device
 * lookups. Each public method starts from a fresh JSONObject, fills it from its arguments or from
 * a Conference, and returns it. The only member state is the log tag. Create and update both hand
 * recurrence rules to packRecurrentProperty, and any JSONException is passed up to the caller.
 * Optional keys are left out by sign checks on the arguments, so zero and negative values usually
 * mean "not set".
 */
package com.sellelor.uc.rest.conf;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfCallOutPart;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * packer for conference rest request
 */
public class ConfRequestPacker {

    /**
     * Log tag passed to every LogUtil call in this class; nothing else reads it.
     */
    private String TAG = ConfRequestPacker.class.getSimpleName();

    /**
     * 构造创建会议的参数
     * @param shareUserId
     * @param conf
     * @return
     * @throws JSONException
     */
    public JSONObject packCreateConfParams(int shareUserId, Conference conf) throws JSONException {
        JSONObject params = new JSONObject();

        // The create, update and cancel bodies hard-code appId 2, while packForwardConf takes
        // appId from its caller.
        params.put("appId", 2);
        // Create is the only packer here that reads the session and user ids itself, from the
        // application singleton; the update body carries neither.
        params.put("sessionId", MyApplication.getInstance().getLoginSessionID());
        params.put("userId", MyApplication.getInstance().getAppUserId());

        // A shareUserId of zero or below leaves the key out, so the request acts for the logged-in
        // user.
        if (shareUserId > 0) {
            params.put("shareUserId", shareUserId);
        }
        params.put("categories", conf.categories);
        params.put("joinUrlType", 1);
        // Participants go as the string Conference builds. Phone attendees go in a separate array
        // that is added only when it has at least one entry.
        params.put("participantsLists", conf.getConferencePartString());
        JSONArray array = conf.getPhoneAttendeeArrayList();
        if (array != null && array.length() > 0) {
            params.put("phoneAttendList", array);
        }
        // Title, location and summary are URL-encoded before being stored, so the server receives
        // encoded text inside the JSON.
        params.put("title", StringUtil.urlEncode(conf.confName));
        params.put("location", StringUtil.urlEncode(conf.confAddress));
        // Booleans are sent as 1/0 integers. The hardware, box and Lync flags are sent only when
        // isGnetConf is true and are absent otherwise.
        params.put("isGnet", conf.isGnetConf ? 1 : 0);
        if (conf.isGnetConf) {
            params.put("allowHardVideo", conf.isAllowHardware ? 1 : 0);
            params.put("allowBox", conf.isAllowBox ? 1 : 0);
            params.put("allowLync", conf.isAllowLync ? 1 : 0);
        }
        params.put("wholeType", conf.isWholeDayConf ? 1 : 0);
        params.put("importance", conf.importance ? 1 : 0);
        params.put("summary", StringUtil.urlEncode(conf.confDesc));
        params.put("startTime", conf.startTime);
        // The length is the time span divided by 60 with long division, so it truncates. A span of
        // 3600 gives 60, and a span of 3659 also gives 60.
        params.put("length", (conf.endTime - conf.startTime) / 60);
        params.put("thirdAppId", conf.thirdAppId);
        params.put("thirdSubType", conf.thirdSubType);
        params.put("thirdSubId", conf.thirdSubId);
        params.put("language", conf.language);
        // email_language repeats language here. packCancelConf instead lets the caller pass the
        // two values separately.
        params.put("email_language", conf.language);
        params.put("eventSource", conf.eventSource);
        if (!conf.isEmptyExternalId()) {
            params.put("externalId", conf.externalId);
        }
        // The presence of addressInfoEntity gates the key, but the value comes from
        // getExtrasInfoJson. It is serialised to text and then URL-encoded, so it travels as a
        // string, not as a nested object.
        if (conf.addressInfoEntity != null) {
            String extrasInfo = conf.getExtrasInfoJson().toString();
            params.put("extrasInfo", StringUtil.urlEncode(extrasInfo));
        }
        // resInfos must hold JSON array text. If it is malformed, the JSONArray constructor throws
        // JSONException and the whole create body fails.
        if (!StringUtil.isEmpty(conf.resInfos)) {
            params.put("composeRoomList", new JSONArray(conf.resInfos));
        }
        // The meeting-room type is always sent as 1, as in the update and forward bodies.
        params.put("meetingRoom", 1);

        /************************** 处理周期性 ******************************/
        if (conf.recurrentprop != null) {
            // Timezone is sent whenever recurrentprop exists. It is sent even when
            // packRecurrentProperty returns null and cycleRole is therefore left out.
            params.put("timezone", conf.timezone);
            JSONObject jcycle = packRecurrentProperty(conf.recurrentprop);
            if (jcycle != null) {
                params.put("cycleRole", jcycle);
            }
            // repeatEndDate and repeatCount are each added only when positive, so either, both or
            // neither may be sent.
            if (conf.recurrentprop.repeatEndTime > 0) {
                params.put("repeatEndDate", conf.recurrentprop.repeatEndTime);
            }
            if (conf.recurrentprop.repeatCount > 0) {
                params.put("repeatCount", conf.recurrentprop.repeatCount);
            }
        }
        LogUtil.i(TAG, "CreateConfParams -> %s", params.toString());
        return params;
    }

    /**
     * 周期性会议的周期性参数打包
     * @param property
     * @return
     * @throws JSONException
     */
    private JSONObject packRecurrentProperty(RecurrentConfProperty property) throws JSONException {
        // Returns null when the property is null, when the frequency is missing, when the
        // frequency is "monthly" with no month days, or when the frequency is anything other than
        // daily, weekly or monthly. The callers treat null as "send no cycleRole".
        if (property == null)
            return null;
        JSONObject object = new JSONObject();
        // interval and frequency are written before the frequency is checked. That is harmless,
        // because every failing path below returns null instead of this object.
        object.put("interval", property.interval);
        object.put("frequency", property.frequency);
        String frequency = property.frequency;
        if (VerifyUtil.isNull(frequency)) {
            return null;
        }
        // "daily" needs only interval and frequency. "weekly" adds byday built from weekDayList,
        // without an emptiness check. "monthly" adds bymonthday. For example, monthly with an
        // empty monthDayList returns null.
        if (!frequency.equals("daily")) {
            if (frequency.equals("weekly")) {
                object.put("byday", RecurrentHelper.getWeekDayStringByList(property.weekDayList));
            } else if (frequency.equals("monthly")) {
                if (VerifyUtil.isNullOrEmpty(property.monthDayList)) {
                    return null;
                }
                object.put("bymonthday",
                        RecurrentHelper.getMonthDayListString(property.monthDayList));
            } else {
                return null;
            }
        }

        return object;
    }

    /**
     * 更新会议的参数
     * @param shareUserId
     * @param conf
     * @param updateFlag 为0时带周期性参数，否则带ori_start
     * @return
     * @throws JSONException
     */
    public JSONObject packUpdateConfParams(int shareUserId, Conference conf, int updateFlag) throws JSONException {
        // Unlike create, this body has no session or user id, no third-app fields, no eventSource
        // and no externalId, and it writes shareUserId even when it is zero.
        JSONObject params = new JSONObject();
        params.put("appId", 2);
        params.put("shareUserId", shareUserId);
        params.put("categories", conf.categories);//使用已有的categories
        params.put("participantsLists", conf.getConferencePartString());
        JSONArray array = conf.getPhoneAttendeeArrayList();
        if (array != null && array.length() > 0) {
            params.put("phoneAttendList", array);
        }
        params.put("title", StringUtil.urlEncode(conf.confName));
        params.put("location", StringUtil.urlEncode(conf.confAddress));
        params.put("isGnet", conf.isGnetConf ? 1 : 0);
        if (conf.isGnetConf) {
            params.put("allowHardVideo", conf.isAllowHardware ? 1 : 0);
            params.put("allowBox", conf.isAllowBox ? 1 : 0);
            params.put("allowLync", conf.isAllowLync ? 1 : 0);
        }
        params.put("wholeType", conf.isWholeDayConf ? 1 : 0);
        params.put("importance", conf.importance ? 1 : 0);
        params.put("summary", StringUtil.urlEncode(conf.confDesc));
        params.put("startTime", conf.startTime);
        params.put("length", (conf.endTime - conf.startTime) / 60);
        params.put("language", conf.language);
        params.put("email_language", conf.language);
        // eventId and isCycle identify which event the server updates.
        params.put("isCycle", conf.isRecurrent);
        params.put("eventId", conf.eventID);
        // With updateFlag 0, recurrence fields are sent only for a recurrent meeting. Any other
        // flag sends ori_start, taken from oriStartTime, and no recurrence fields.
        if (updateFlag == 0) {
            if (conf.isRecurrent) {
                // 带周期性参数
                params.put("timezone", conf.timezone);
                JSONObject jcycle = packRecurrentProperty(conf.recurrentprop);
                if (jcycle != null) {
                    params.put("cycleRole", jcycle);
                }
                // recurrentprop is read here without a null check, so it must be set whenever
                // isRecurrent is true.
                if (conf.recurrentprop.repeatEndTime > 0) {
                    params.put("repeatEndDate", conf.recurrentprop.repeatEndTime);
                }
                if (conf.recurrentprop.repeatCount > 0) {
                    params.put("repeatCount", conf.recurrentprop.repeatCount);
                }
            }
        } else {
            params.put("ori_start", conf.oriStartTime);
        }

        if (conf.addressInfoEntity != null) {
            String extrasInfo = conf.getExtrasInfoJson().toString();
            params.put("extrasInfo", StringUtil.urlEncode(extrasInfo));
        }

        if (!TextUtils.isEmpty(conf.resInfos)) {
            params.put("composeRoomList", new JSONArray(conf.resInfos));
        }
        //会议室类型固定传1
        params.put("meetingRoom", 1);
        LogUtil.i(TAG, "updateConfParams -> %s", params.toString());
        return params;
    }

    /**
     * 取消用户会议的参数
     * @param shareUserId
     * @param language
     * @param emailLanguage
     * @param oriStartTime
     * @param eventId
     * @return
     * @throws JSONException
     */
    public JSONObject packCancelConf(int shareUserId, int language, int emailLanguage, long oriStartTime, long eventId) throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("appId", 2);
        // shareUserId and ori_start are each sent only when positive. An ori_start of 0 leaves out
        // which occurrence is meant.
        if (shareUserId > 0)
            parameters.put("shareUserId", shareUserId);
        parameters.put("eventId", eventId);
        parameters.put("language", language);
        parameters.put("email_language", emailLanguage);
        if (oriStartTime > 0) {
            parameters.put("ori_start", oriStartTime);
        }
        LogUtil.i(TAG, "packCancelConf->%s", parameters.toString());
        return parameters;
    }

    public JSONObject packForwardConf(int appid, int shareUserId, List<ConferencePart> parts,
                                      int sendcard, long oriStart, long eventId, boolean isrecurrent, boolean keeplist) throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("appId", appid);
        parameters.put("shareUserId", shareUserId);
        // The sendcard argument is written under the "language" key.
        parameters.put("language", sendcard);
        parameters.put("eventId", eventId);
        parameters.put("isCycle", isrecurrent);
        // ori_start is sent only for a recurrent meeting with a non-zero oriStart.
        if (isrecurrent && oriStart != 0) {
            parameters.put("ori_start", oriStart);
        }
        // When keeplist is true, the body returns early with no participant lists and no
        // meetingRoom key.
        if (keeplist)
            return parameters;
        // A null or empty parts list also returns early, after a warning log, with no lists.
        int len = parts != null ? parts.size() : 0;
        if (len <= 0) {
            LogUtil.w(TAG, "packForwardConf->parts.len less than 0, parts = %s", parts);
            return parameters;
        }
        JSONArray arrays = new JSONArray();
        JSONArray phones = new JSONArray();
        JSONObject item;
        for (ConferencePart part : parts) {
            item = new JSONObject();
            item.put("type", part.partType);
            // partType 1 sends the user id as a string with the real name. Type 2 uses the email
            // for both user and name. Type 3 goes to the separate phone list. Any other type is
            // skipped.
            if (part.partType == 1) {
                item.put("user", String.valueOf(part.userID));
                item.put("name", part.realName);
                arrays.put(item);
            } else if (part.partType == 2) {
                item.put("user", part.email);
                item.put("name", part.email);
                arrays.put(item);
            } else if (part.partType == 3) {
                JSONObject phoneobj = new JSONObject();
                try {
                    // A phone part without a phoneContacter is skipped. A JSONException while
                    // building a phone entry is logged and skipped, while exceptions for type 1
                    // and 2 entries propagate.
                    if (part.phoneContacter == null)
                        continue;
                    phoneobj.put("phone", part.phoneContacter.getFirstNumber());
                    phoneobj.put("name", part.phoneContacter.getDisplayName());
                    phoneobj.put("email", part.phoneContacter.getEmail());
                    phones.put(phoneobj);
                } catch (JSONException e) {
                    LogUtil.e(TAG, "getPhoneAttendeeArrayList json exception: " + e);
                    continue;
                }
            }
        }
        // Both arrays are always written once there are parts. For example, only type 3 parts give
        // an empty participantsLists.
        parameters.put("participantsLists", arrays);
        parameters.put("phoneAttendList", phones);
        parameters.put("meetingRoom", 1);
        return parameters;
    }

    /**
     * 接受或拒绝会议邀请的参数
     * @param shareUserId
     * @param hostId
     * @param status
     * @param eventId
     * @param isCycle
     * @param oriStartTime
     * @return
     * @throws JSONException
     */
    public JSONObject packProcessConfInviteParams(int shareUserId, int hostId, int status, long eventId, boolean isCycle, long oriStartTime) throws JSONException {
        // Every field is written unconditionally, and this body has no appId.
        JSONObject params = new JSONObject();
        params.put("shareUserId", shareUserId);
        params.put("hostId", hostId);
        params.put("status", status);
        params.put("eventId", eventId);
        params.put("isCycle", isCycle);
        return params;
    }

    public JSONObject packChangedBriefList(int userId, long updateTime) throws JSONException {
        JSONObject params = new JSONObject();
        // A userId of 0 is sent; only negatives are left out. The updateTime argument goes under
        // startTime.
        if (userId >= 0)
            params.put("shareUserId", userId);
        params.put("startTime", updateTime);
        return params;
    }

    /**
     * 创建获取会议摘要列表请求
     * @param shareUserId	共享人ID，小于0时不传
     * @param startTime
     * @param endTime
     * @return
     * @throws JSONException
     */
    public JSONObject packBriefList(int shareUserId, long startTime, long endTime) throws JSONException {
        JSONObject params = new JSONObject();
        // Same rule as above: a shareUserId of 0 is kept and negatives are dropped.
        if (shareUserId >= 0) {
            params.put("shareUserId", shareUserId);
        }
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        return params;
    }


    /**
     * 创建获取会议列表请求参数
     * @param shareId 小于0时不传
     * @param startTime 大于0时才传
     * @param endTime 大于0时才传
     * @param page 页数  0<=page
     * @param limit  最大返回数量  0<limit
     * @param eventIdFilter 大于0时才传
     * @param filterAsc   true升序 false 降序
     * @return
     * @throws JSONException
     */
    public JSONObject packRequestConfListParam(int shareId, long startTime, long endTime, int page, int limit, long eventIdFilter, boolean filterAsc) throws JSONException {
        // Each filter is sent only inside its valid range. A page of 0 is sent, but a limit of 0
        // is not. filterAsc is always sent, and clientType is fixed at 3.
        JSONObject jsonParam = new JSONObject();
        if (shareId >= 0) {
            jsonParam.put("shareUserId", shareId);
        }
        if (startTime > 0) {
            jsonParam.put("startTime", startTime);
        }
        if (endTime > 0)
            jsonParam.put("endTime", endTime);
        if (page >= 0)
            jsonParam.put("page", page);
        if (limit > 0) {
            jsonParam.put("limit", limit);
        }
        if (eventIdFilter > 0) {
            jsonParam.put("eventIdFilter", eventIdFilter);
        }
        jsonParam.put("filterAsc", filterAsc);
        jsonParam.put("clientType", 3);
        return jsonParam;
    }

    /**
     * 获会议详情参数，会议号和会议事件id，最少传递一个
     * @param shareId 小于0时不传
     * @param startTime 根据开始时间查询会议详情
     * @param endTime  为0时取开始时间后一天
     * @param confId 会议号
     * @param eventIds 事件id
     * @return
     * @throws JSONException
     */
    public JSONObject packRequestConfDetailParam(int shareId, long startTime, long endTime, int confId, String eventIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();

        // The conference id is sent only when positive and eventIds only when non-empty. Nothing
        // here checks that at least one of them is present.
        if (confId > 0)
            jsonParam.put("conferenceId", confId);
        if (!TextUtils.isEmpty(eventIds)) {
            jsonParam.put("eventIds", eventIds);
        }
        if (shareId >= 0) {
            jsonParam.put("shareUserId", shareId);
        }
        if (startTime > 0) {
            jsonParam.put("startTime", startTime);
        }
        // When endTime is 0 and startTime is positive, the end becomes startTime plus 86400000,
        // one day in milliseconds. For example, start 1000000 gives end 87400000. If both are 0,
        // no endTime is sent, and a negative endTime is also dropped.
        if (endTime == 0) {
            if (startTime > 0) {
                final long PER_DAY = 86400000l;
                jsonParam.put("endTime", startTime + PER_DAY);
            }
        } else if (endTime > 0) {
            jsonParam.put("endTime", endTime);
        }
        return jsonParam;
    }

    /**
     * 创建获取接入号请求参数
     * @param phone
     * @param acFlag
     * @param strategy
     * @return
     * @throws JSONException
     */
    public JSONObject packGetAccessNumParams(String phone, String acFlag, String strategy) throws JSONException {
        JSONObject jsonParam = new JSONObject();

        // org.json's put with a null value removes the key, so a null argument means that key is
        // simply absent.
        jsonParam.put("phone", phone);
        jsonParam.put("acFlag", acFlag);
        jsonParam.put("strategy", strategy);
        return jsonParam;
    }

    /**
     * 创建加入会议请求参数
     * @param appId
     * @param from
     * @param pwd
     * @param userName
     * @param userPwd
     * @param conferenceName
     * @param uuid
     * @param uri
     * @param to
     * @param strategy
     * @param tempConfId
     * @param conferenceId
     * @return
     * @throws JSONException
     */
    public JSONObject packJoinConfParams(int appId, String from, String pwd, String userName, String userPwd, String conferenceName, String uuid,
                                         String uri, String to, String strategy, String tempConfId, int conferenceId) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("appId", appId);
        // The keys differ from the argument names: from goes under "name", uuid under "from", and
        // to under "tempUserId". new_name and url are added only when non-empty.
        jsonParam.put("name", from);
        jsonParam.put("pwd", pwd);
        if (!TextUtils.isEmpty(conferenceName)) {
            jsonParam.put("new_name", conferenceName);
        }
        jsonParam.put("from", uuid);
        if (!TextUtils.isEmpty(uri)) {
            jsonParam.put("url", uri);
        }
        jsonParam.put("tempUserId", to);
        // tempConfId and conferenceId are always written, even when empty or zero.
        jsonParam.put("tempConfId", tempConfId);
        jsonParam.put("conferenceId", conferenceId);
        return jsonParam;
    }

    /**
     * 手机呼入加入会议,
     * @param billingCode 计费码
     * @param array 被邀请方抽象实体（包含：号码、参与方角色、参与者ID），只取第一个
     * @param bridgeName 会议桥信息
     * @return
     * @throws JSONException
     */
    public JSONObject packCallOutJoinConf(String billingCode, List<ConfCallOutPart> array, String bridgeName) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("billingCode", billingCode);
        jsonParam.put("bridgeName", bridgeName);
        JSONArray jsonArray = new JSONArray();
        JSONObject subjsonParam = new JSONObject();
        // Only the first call-out part is used. For a null or empty list, partyList still holds
        // one empty object, for example [{}].
        int len = array != null ? array.size() : 0;
        if (len > 0) {
            ConfCallOutPart callPart = array.get(0);
            subjsonParam.put("phone", callPart.phonenum);
            subjsonParam.put("role", callPart.role);
            subjsonParam.put("userId", callPart.userId);
        }
        jsonArray.put(subjsonParam);
        jsonParam.put("partyList", jsonArray);
        return jsonParam;
    }

    /**
     * 电话拨入退出会议
     * @param billingCode 计费码
     * @param partyIds 会议参与者id列表，只取第一个
     * @return
     * @throws JSONException
     */
    public JSONObject packHangUpJoinConf(String billingCode, String[] partyIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("billingCode", billingCode);
        JSONArray jsonArray = new JSONArray();
        // partyIds must be non-null with at least one element, or this line throws before any body
        // is returned. Only the first id is sent.
        jsonArray.put(partyIds[0]);
        jsonParam.put("partyList", jsonArray);
        return jsonParam;
    }

    /**
     * This overload differs from the one above: it sends userName, password and, when strategy is
     * non-empty, domain, but it has no tempConfId or conferenceId.
     */
    public JSONObject packJoinConfParams(int appId, String from, String pwd, String userName, String userPwd, String conferenceName, String uuid, String uri, String to, String strategy) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("appId", appId);
        jsonParam.put("name", from);
        jsonParam.put("pwd", pwd);
        if (!TextUtils.isEmpty(conferenceName)) {
            jsonParam.put("new_name", conferenceName);
        }
        jsonParam.put("from", uuid);
        if (!TextUtils.isEmpty(uri)) {
            jsonParam.put("url", uri);
        }
        jsonParam.put("userName", userName);
        jsonParam.put("password", userPwd);
        if (!TextUtils.isEmpty(strategy)) {
            jsonParam.put("domain", strategy);
        }
        jsonParam.put("tempUserId", to);
        return jsonParam;
    }

    public JSONObject packGetShareListParams() throws JSONException {
        // The share-list request has an empty body.
        return new JSONObject();
    }

    public JSONObject packRequestSummerayListParams(long eventId, long startTime) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        // Both values are always sent, with no range checks.
        jsonParam.put("startTime", startTime);
        jsonParam.put("eventId", eventId);
        return jsonParam;
    }

    public JSONObject packRequestSummerayInfoParams(long summaryId) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        // The only key is summaryId.
        jsonParam.put("summaryId", summaryId);
        return jsonParam;
    }

    public JSONObject packRequestSetBindInfo(boolean isBind, int userId, String sessionId, String bindinfo, String resID) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        // Binding maps to status 1 and unbinding to status 2.
        int status = isBind ? 1 : 2;
        jsonParam.put("userId", userId);
        jsonParam.put("sessionId", sessionId);
        jsonParam.put("resId", resID);
        jsonParam.put("bindingData", bindinfo);
        jsonParam.put("status", status);
        return jsonParam;
    }

    public JSONObject packRequestGetBindInfo(int userId, String sessionId) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        jsonParam.put("userId", userId);
        jsonParam.put("sessionId", sessionId);
        return jsonParam;
    }

    public JSONObject packRequestSetSyncInfo(long eventId, String syninfo) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONObject subJson = new JSONObject();
        // The sync map is keyed by the event id as a decimal string. For example, event 42 gives
        // {"externalSyncInfo":{"42":syninfo}}, and a null syninfo leaves that inner object empty.
        subJson.put(eventId + "", syninfo);
        jsonParam.put("externalSyncInfo", subJson);
        return jsonParam;
    }

    public JSONObject packRequestGetSyncInfo(long[] eventIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONArray subArray = new JSONArray();
        // A null array still sends eventIds as an empty array.
        if (eventIds != null) {
            for (long id : eventIds) {
                subArray.put(id);
            }
        }
        jsonParam.put("eventIds", subArray);
        return jsonParam;
    }

    /**
     * 根据外部id获取会议事件ID
     * @param roomIds
     * @return
     * @throws JSONException
     */
    public JSONObject packRequestGetEventsByExternalIds(String[] roomIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONArray subArray = new JSONArray();
        // Null input gives an empty externalIds array rather than a missing key.
        if (roomIds != null) {
            for (String roomId : roomIds) {
                subArray.put(roomId);
            }
        }
        jsonParam.put("externalIds", subArray);
        return jsonParam;
    }

    /**
     * 根据设备及房间ID获取设备信息
     * @param sharerId
     * @param roomIds
     * @param equipIds
     * @return
     * @throws JSONException
     */
    public JSONObject packRequestListDeviceByIds(int sharerId, List<Long> roomIds, List<Long> equipIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONArray roomList = new JSONArray();
        JSONArray equipList = new JSONArray();
        // shareUserId is sent only when positive. Both lists are always present, and a null list
        // becomes an empty array.
        if (sharerId > 0) {
            jsonParam.put("shareUserId", sharerId);
        }
        if (roomIds != null) {
            for (Long roomId : roomIds) {
                roomList.put(roomId);
            }
        }
        if (equipIds != null) {
            for (Long equipId : equipIds) {
                equipList.put(equipId);
            }
        }
        jsonParam.put("roomList", roomList);
        jsonParam.put("equipList", equipList);
        return jsonParam;
    }

    public JSONObject packRequestRoomsByEventId(int sharerId, long eventId, int[] roomIds) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        JSONArray arrIds = new JSONArray();
        if (sharerId > 0)
            jsonParam.put("shareUserId", sharerId);
        jsonParam.put("eventId", eventId);
        // roomIdList is added only for a non-empty array, while eventId is always sent.
        if (roomIds != null && roomIds.length > 0) {
            for (int i = 0; i < roomIds.length; i++) {
                arrIds.put(roomIds[i]);
            }
            jsonParam.put("roomIdList", arrIds);
        }
        return jsonParam;
    }

    public JSONObject packRequestUpdateRoomInfo(int shareUserId, int hostId, long eventId, String composeRoomList) throws JSONException {
        JSONObject jsonParam = new JSONObject();
        if (shareUserId > 0) {
            jsonParam.put("shareUserId", shareUserId);
        }
        jsonParam.put("hostId", hostId);
        jsonParam.put("eventId", eventId);
        // composeRoomList must be JSON array text. Malformed text throws JSONException from the
        // JSONArray constructor.
        if (!StringUtil.isEmpty(composeRoomList)) {
            jsonParam.put("composeRoomList", new JSONArray(composeRoomList));
        }
        return jsonParam;
    }
}
