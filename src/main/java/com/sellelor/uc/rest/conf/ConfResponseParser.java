/*
 * Turns JSON bodies returned by the conference REST calls into the app's conference, summary,
 * calendar-sync, video-room, meeting-room and free/busy objects. Each public method takes the
 * whole response object and reads its "data" member. That member may be an array, an object, or a
 * string that is parsed again as JSON or as iCalendar text. The iCalendar parsing is left to
 * CalendarUtil, and its IOException is rethrown as ical4j's ParserException. The parser keeps no
 * state between calls, except that parseShareListResponse pushes attendee external rights into the
 * MyApplication singleton.
 */
package com.sellelor.uc.rest.conf;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.conf.ConfBriefBean;
import com.sellelor.uc.biz.conf.ConfBriefResponse;
import com.sellelor.uc.biz.conf.ConfCallOutResultInfo;
import com.sellelor.uc.biz.conf.ConfSummary;
import com.sellelor.uc.biz.conf.ConfSummaryDetail;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.RoomRecord;
import com.sellelor.uc.biz.conf.TripRemindInfo;
import com.sellelor.uc.biz.conf.VideoRoom;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.CalendarBindInfo;
import com.sellelor.uc.biz.settings.CalendarEventSyncInfo;
import com.sellelor.uc.thrift.CloudType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fortuna.ical4j.data.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议数据rest解析类
 */
public class ConfResponseParser {
    /**
     * Log tag for every LogUtil call here; it is the simple class name, "ConfResponseParser".
     */
    private String TAG = ConfResponseParser.class.getSimpleName();

    public ConfResponseParser() {
    }

    /**
     * Reads only the first element of the "data" array and returns its "accessno", or "" if that
     * key is absent. getJSONArray and getJSONObject(0) throw JSONException when "data" is missing,
     * is not an array, or is empty.
     */
    public String parseGetAccessNumResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("The value of data property in json is null");
        }

        JSONArray jsonArray = json.getJSONArray("data");
        JSONObject responseJson = jsonArray.getJSONObject(0);
        return responseJson.optString("accessno");
    }

    /**
     * Builds one ConfCallOutResultInfo from two levels of the response. The outer "data" object
     * supplies the call-out status and callSeq. The first entry of data.result supplies role,
     * phone, per-party status, partyId and userId. Any further result entries are ignored.
     */
    public ConfCallOutResultInfo parseCallOutResponse(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("The value of data property in json is null");
        }

        // getJSONObject and getJSONArray throw when "data" or "result" is missing, so a call-out
        // response without a result array fails here instead of returning a half-filled object.
        JSONObject jsonValue = json.getJSONObject("data");
        JSONObject jsonRet = jsonValue.getJSONArray("result").getJSONObject(0);
        ConfCallOutResultInfo resultInfo = new ConfCallOutResultInfo();
        resultInfo.role = jsonRet.optString("role");
        resultInfo.phonenum = jsonRet.optString("phone");
        resultInfo.statusReslut = jsonRet.optInt("status"); //结果状态
        resultInfo.partyId = jsonRet.optString("partyId");
        resultInfo.userId = jsonRet.optInt("userId");
        resultInfo.status = jsonValue.optInt("status"); //呼出状态
        resultInfo.callSeq = jsonValue.optString("callSeq");

        return resultInfo;
    }

    /**
     * Returns the ids listed under data.other, in array order; the owner id is not added to the
     * list.
     */
    public List<Integer> parseShareListResponse(JSONObject json) throws JSONException {
        List<Integer> resultUserIds = new ArrayList<>();
        // On Android, getString gives the JSON text of whatever "data" holds, and a JSON null
        // comes back as the string "null". That is why the next check compares against "null"
        // before parsing the text again as an object.
        String data = json.getString("data");
        LogUtil.d(TAG, "return data -> %s", data.toString( ));
        if (data != null && !"null".equals(data)) {
            JSONObject dataJson = new JSONObject(data);
            String owner = dataJson.getString("owner");
            if (!TextUtils.isEmpty(owner) && TextUtils.isDigitsOnly(owner)) {
                // 所有者不添加到结果中
                Integer.parseInt(owner);
            }
            JSONArray others = dataJson.getJSONArray("other");
            // optInt yields 0 for entries that are not numbers, so such entries are still added to
            // the list as 0 and keep their position.
            for (int i = 0; i < others.length(); i++) {
                int other = others.optInt(i);
                resultUserIds.add(other);
            }

            /*
             * 如果是参会人分享列表，则将参会人外部访问权限添加到内存中供列表中成员选择时使用
             */
            HashMap<Integer, Integer> attendeeExtRights = new HashMap<>();
            JSONArray extRightArray = dataJson.optJSONArray("other_allow_external");
            // Rights are paired with user ids by position, so they are stored only when both
            // arrays have the same length. For example, other [7, 9] with other_allow_external [1,
            // 0] gives {7→1, 9→0}. If the same user id appears twice, the later right overwrites
            // the earlier one in the map.
            if (extRightArray != null && extRightArray.length() == others.length()) {
                for (int i = 0; i < extRightArray.length(); i++) {
                    int extright = extRightArray.optInt(i);
                    attendeeExtRights.put(resultUserIds.get(i), extright);
                }
                // Replaces the application-wide rights map only when a matching rights array was
                // found; otherwise the previous value is left as it was.
                MyApplication.getInstance().setExtPartRights(attendeeExtRights);
            }
        }
        return resultUserIds;
    }

    /**
     * Returns null, not an empty list, when "data" is empty or the string "null". Otherwise it
     * returns whatever CalendarUtil.parseICalendar builds from the iCalendar text.
     */
    public List<Conference> parseConfDetailResponse(JSONObject json, boolean hasAlarm) throws JSONException, ParserException {
        List<Conference> conferences = null;
        String data = json.getString("data");
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            LogUtil.e(TAG, "parseConfDetailResponse->invalid data: %s", data);
            return null;
        }
        try {
            conferences = CalendarUtil.parseICalendar(data);
            return conferences;
        } catch (IOException e) {
            throw new ParserException("", 0, e);
        }
    }

    /**
     * Maps one document "extrasInfo" object onto a DocumentInfo. Missing numeric fields default to
     * 0 and missing strings to "", following the org.json opt* rules.
     */
    private DocumentInfo parseDocumentItemResponse(JSONObject json) throws JSONException {
        DocumentInfo document = new DocumentInfo();
        document.groupId = json.optInt("group_id");
        document.title = json.optString("title");
        document.format = json.optString("format");
        // The "url" key takes priority whenever it is present, even if its value is empty.
        // "file_url" is read only when "url" is absent altogether.
        if(json.has("url")){
            document.url = json.optString("url");
        }else{
            document.url = json.optString("file_url");
        }
        document.createTime = json.optLong("created");
        document.updateTime = json.optLong("modify");
        document.size = json.optLong("size");
        document.id = json.optInt("id");
        document.uploadUserId = json.optInt("user_id");
        document.uploadUserName = json.optString("user_name");
        document.commentsCount = json.optInt("comment_count");
        document.desciption = json.optString("description");
        document.contentThumb = json.optString("thumbnail");
        document.lines = json.optInt("total_lines");
        document.cloudType = json.optInt("cloud_type");
        // Which key holds the content type depends on the storage kind. FS documents use
        // "content_type", and every other cloud_type, including a missing one (0), uses
        // "detail_type".
        if(document.cloudType == CloudType.FS.getValue()){
            document.contentType = json.optInt("content_type");
        }else{
            document.contentType = json.optInt("detail_type");
        }
        document.detailContent = json.optString("detail_content");
        document.mountId = json.optInt("mount_id");
        document.hash = json.optString("hash_code");

        return document;
    }

    /**
     * 解析会议纪要资源列表请求结果
     *
     * @param json - 包含会议纪要列表的JSONObject对象
     * @throws JSONException
     */
    public List<ConfSummary> parseConfSummaryListResponse(JSONObject json) throws JSONException {
        JSONArray summaryJsonArray = json.optJSONArray("data");
        // A missing or non-array "data" gives len 0, so the method returns an empty list instead
        // of throwing.
        int len = (summaryJsonArray == null ? 0 : summaryJsonArray.length());
        List<ConfSummary> summarys = new ArrayList<ConfSummary>(len);

        JSONObject summaryJson = null;
        ConfSummary summary = null;
        ConfVideoInfo confVideoInfo = null;
        for (int i = 0; i < len; i++) {
            summaryJson = summaryJsonArray.optJSONObject(i);
            LogUtil.i(TAG, summaryJson.toString( ));
            summary = new ConfSummary();
            summary.eventId = summaryJson.optInt("eventId");
            summary.conferenceId = summaryJson.optInt("conferenceId");
            summary.summaryId = summaryJson.optInt("summaryId");
            summary.groupId = summaryJson.optInt("groupId");
            summary.createTime = summaryJson.optInt("createTime");
            summary.updateTime = summaryJson.optInt("updateTime");
            summary.creator = summaryJson.optInt("creator");
            summary.type = summaryJson.optString("type");

            // Record-type summaries get a decoded title and a ConfVideoInfo. Document and
            // cloud-file summaries get a DocumentInfo. Summaries of any other type are added with
            // only the common fields filled in.
            if (summary.isConfRecordType()) {
                summary.confTitle = summaryJson.optString("confTitle"); //会议标题

                try {
                    if (!TextUtils.isEmpty(summary.confTitle)) {
                        // URLDecoder turns %XX sequences into UTF-8 characters and '+' into a
                        // space, so "a%20b+c" becomes "a b c". If decoding throws, the title is
                        // left in its encoded form.
                        summary.confTitle = URLDecoder.decode(summary.confTitle, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace( );
                }
                JSONObject extrasJson = summaryJson.optJSONObject("extrasInfo"); //会议纪要数据
                if (extrasJson != null) {
                    // The video info carries no title or ids of its own, so they are copied in
                    // from the enclosing summary after it has been parsed.
                    confVideoInfo = parseConfVideoInfoResponse(extrasJson);
                    confVideoInfo.title = summary.confTitle;
                    confVideoInfo.conferenceId = summary.conferenceId;
                    confVideoInfo.eventId = summary.eventId;
                    confVideoInfo.startTime = summary.startTime;
                    summary.confVideoInfo = confVideoInfo;
                } else {
                    // A record summary without extrasInfo is still added to the result, with
                    // confVideoInfo left unset.
                    LogUtil.e(TAG, "parseConfSummaryListResponse extrasInfo is null");
                }
            } else if (summary.isConfDocType() || summary.isCloudFileType()) {
                JSONObject extrasJson = summaryJson.optJSONObject("extrasInfo");
                if (extrasJson != null) {
                    DocumentInfo documentInfo = parseDocumentItemResponse(extrasJson);
                    summary.documentInfo = documentInfo;
                } else {
                    // A document without its extras has nothing to show; it is left out.
                    LogUtil.e(TAG, "parseConfSummaryListResponse extrasInfo is null");
                    continue;
                }
            }

            summarys.add(summary);
        }

        LogUtil.i(TAG, "parseConfSummaryListResponse->size of summarys: %d", len);

        return summarys;
    }

    /**
     * 解析会议纪要数据
     */
    private ConfVideoInfo parseConfVideoInfoResponse(JSONObject json) {
        ConfVideoInfo confVideoInfo = new ConfVideoInfo();
        confVideoInfo.videoURL = json.optString("videoURL");
        confVideoInfo.videoStreamUrl = json.optString("videoStreamUrl");
        confVideoInfo.thumb = json.optString("thumb");
        confVideoInfo.thumbnail = json.optString("thumbnail");
        confVideoInfo.operatorId = json.optInt("operatorId");
        confVideoInfo.videoLength = json.optInt("videoLength");

        return confVideoInfo;
    }

    /**
     * 解析会议纪要摘要信息
     *
     * @param json - 包含会议纪要摘要信息的JSONObject对象
     * @throws JSONException
     */
    public ConfSummaryDetail parseConfSummaryInfoResponse(JSONObject json) throws JSONException {
        // Flattens data into a ConfSummaryDetail. The event id is read from the lower-case key
        // "eventid", unlike the "eventId" key used in the summary list. Times are read as long
        // here, while the list parser reads them with optInt.
        ConfSummaryDetail summary = new ConfSummaryDetail();
        JSONObject data = json.optJSONObject("data");
        summary.eventId = data.optInt("eventid");
        summary.summaryId = data.optInt("summaryId");
        summary.groupId = data.optInt("groupId");
        summary.conferenceTitle = data.optString("conferenceTitle");
        summary.confTitle = data.optString("confTitle");
        summary.createTime = data.optLong("createTime");
        summary.updateTime = data.optLong("updateTime");
        summary.creator = data.optInt("creator");
        summary.confSummary = data.optString("confSummary");
        summary.confStartTime = data.optLong("confStartTime");

        return summary;
    }

    /**
     * Returns null when there is no "data" object. It returns a response with only curServerTime
     * set when eventInfo is missing or empty. Otherwise it returns the parsed briefs, sorted.
     */
    public ConfBriefResponse parseChangedBriefList(JSONObject json) throws JSONException {
        //{"data",{"currServerTime":1234, "@defaultTimeZone":{"gmtOffset":0}, "eventInfo":[{"eventId" : "708415610461995", "parentId" : "-1", "oriStart" : "-1", "startTime" : "0", "endTime" : "0", "newStartTime" : "0", "newEndTime" : "0"}]}}
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            return null;
        }

        ConfBriefResponse briefResponse = new ConfBriefResponse();
        briefResponse.curServerTime = dataJson.optLong("currServerTime");

        JSONArray eventInfo = dataJson.optJSONArray("eventInfo");

        if (VerifyUtil.isNullOrEmpty(eventInfo)) {
            return briefResponse;
        }

        List<ConfBriefBean> briefs = new ArrayList<ConfBriefBean>(eventInfo.length( ));

        ConfBriefBean briefInfo = null;

        // optJSONObject returns null for an entry that is not an object, and also for the index
        // equal to length(), which lies past the last element; both cases fall through to
        // continue.
        for (int i = 0; i <= eventInfo.length( ); i++) {
            JSONObject obj = eventInfo.optJSONObject(i);
            if (obj == null) {
                continue;
            }

            briefInfo = new ConfBriefBean( );

            // eventId, endTime and startTime use getLong, so a single entry missing any of them
            // throws JSONException and the whole list is lost. oriStart and parentId are optional
            // and default to 0. String values such as "708415610461995" are converted to numbers.
            briefInfo.eventId = obj.getLong("eventId");
            briefInfo.endTime = obj.getLong("endTime");

            briefInfo.oriStartTime = obj.optLong("oriStart");
            briefInfo.parentEventId = obj.optLong("parentId");
            briefInfo.startTime = obj.getLong("startTime");

            // A parentId that is absent or "0" becomes the event's own id. A "-1" parentId, as in
            // the sample above, stays -1 because only 0 is replaced.
            if (briefInfo.parentEventId == 0) {
                briefInfo.parentEventId = briefInfo.eventId; //无父ID时以自身ID作为父ID
            }

            briefs.add(briefInfo);

        }
        // Sorts with ConfBriefBean's own natural ordering, so the result order depends on how that
        // class compares.
        Collections.sort(briefs);
        briefResponse.confBriefBeanList = briefs;
        return briefResponse;
    }

    /**
     * Full and incremental brief lists have the same shape, so this simply delegates to
     * parseChangedBriefList.
     */
    public ConfBriefResponse parseBriefList(JSONObject json) throws JSONException {
        return parseChangedBriefList(json);
    }

    /**
     * 解析获取绑定信息的Rest响应数据
     */
    public CalendarBindInfo parseGetBindInfoResponse(JSONObject json) throws JSONException {
        CalendarBindInfo bindInfo = null;
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            bindInfo = new CalendarBindInfo(true);
            bindInfo.accountIdentify = data.optString("bindingData");
            bindInfo.deviceId = data.optString("resId");
            bindInfo.uid = data.optInt("userId");
        }

        return bindInfo;
    }

    /**
     * 解析获取增量的同步信息Rest响应数据
     *
     * @throws JSONException
     */
    public CalendarEventSyncInfo[] parseGetSyncInfoResponse(JSONObject json) throws JSONException {
        JSONArray data = json.optJSONArray("data");
        CalendarEventSyncInfo[] eventSyncInfos = null;
        if (data != null && data.length( ) > 0) {
            eventSyncInfos = new CalendarEventSyncInfo[data.length( )];
            for (int i = 0; i < data.length( ); i++) {
                JSONObject eventSyncJson = data.optJSONObject(i);
                long eventId = eventSyncJson.optLong("eventId");
                long lastSyncDate = eventSyncJson.optLong("lastSyncDate");
                String externalId = eventSyncJson.optString("externalId");
                // The server can send the literal text "null" in any letter case for an unlinked
                // event; it is turned into a real null so callers can test externalId against
                // null.
                if (externalId != null && "null".equalsIgnoreCase(externalId)) {
                    externalId = null;//如果值为null字符串，则将externalId置为null
                }
                eventSyncInfos[i] = new CalendarEventSyncInfo(lastSyncDate, externalId, eventId);
            }
        }

        return eventSyncInfos;
    }

    /**
     * ReturnMessage carries two results here. body holds the conference list, and errorMessage
     * holds the "pagecount" string ("" if absent). An empty or "null" data returns an empty list
     * with errorMessage not set.
     */
    public ReturnMessage parseConfListResponse(JSONObject json) throws JSONException, ParserException {
        ReturnMessage message = new ReturnMessage(0);
        List<Conference> conferences = new ArrayList<Conference>(0);
        String data = json.getString("data");
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            message.body = conferences;
            return message;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Here "data" is a JSON object wrapping the calendar under "icalendar". get() throws
            // when that key is missing, and toString() takes the text of whatever value is found.
            String icalendar = jsonObject.get("icalendar").toString( );
            String strPageCount = jsonObject.optString("pagecount");
            conferences = CalendarUtil.parseICalendar(icalendar, false);
            message.body = conferences;
            message.errorMessage = strPageCount;
            
        } catch (IOException e) {
            throw new ParserException("", 0, e);
        }
        
         return message;
    }


    /**
     * Every field except attendLists is read with a get* method, so a room missing any of them
     * throws JSONException and the whole list fails. Titles and remarks are URL-decoded through
     * StringUtil.
     */
    public List<VideoRoom> praseVideoRommListResponse(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.getJSONArray("data");
        List<VideoRoom> videoRooms = new ArrayList<VideoRoom>(jsonArray.length( ));
        for (int index = 0; index < jsonArray.length( ); index++) {
        	VideoRoom mVideoRoom = new VideoRoom( );
            JSONObject tempJsonObject = jsonArray.getJSONObject(index);
            mVideoRoom.roomId = tempJsonObject.getString("roomId");
            mVideoRoom.roomTitle = StringUtil.urlDecode(tempJsonObject.getString("roomTitle"));
            mVideoRoom.startTime = tempJsonObject.getLong("startTime");
            mVideoRoom.endTime = tempJsonObject.getLong("endTime");
            mVideoRoom.defaultAttendsVisible = tempJsonObject.getInt("defaultAttendsVisible");
            mVideoRoom.defaultAttendsJoin = tempJsonObject.getInt("defaultAttendsJoin");
            mVideoRoom.isSetPassword = tempJsonObject.getInt("isSetPassword");
            mVideoRoom.roomPassword = tempJsonObject.getString("roomPassword");
            mVideoRoom.roomHostId = tempJsonObject.getInt("roomHostId");
            mVideoRoom.orgId = tempJsonObject.getInt("orgId");
            mVideoRoom.remarks = StringUtil.urlDecode(tempJsonObject.getString("remarks"));
            mVideoRoom.conferenceId = tempJsonObject.getString("conferenceId");
            mVideoRoom.pcode1 = tempJsonObject.getString("pcode1");
            mVideoRoom.pcode2 = tempJsonObject.getString("pcode2");
            mVideoRoom.billingCode = tempJsonObject.getString("billingCode");
            JSONArray attendLists = tempJsonObject.optJSONArray("attendLists");
            // An attendLists array that is absent or empty leaves the room's attendLists
            // unassigned; the int array is stored only when it has at least one element.
            if (attendLists != null) {
                int attendListArray[] = new int[attendLists.length( )];
                if (attendLists.length( ) > 0) {
                    for (int i = 0; i < attendLists.length( ); i++) {
                        attendListArray[i] = attendLists.getInt(i);
                    }
                    mVideoRoom.attendLists = attendListArray;
                }
            }

            videoRooms.add(mVideoRoom);

        }
        return videoRooms;
    }

    /**
     * Returns a three-slot array in a fixed order: [0] hasPassword, [1] isValid, [2] mayJoin. Each
     * slot is 0 when its key is missing.
     */
    public int[] praseCheckResponse(JSONObject json) throws JSONException {
        JSONObject jsonObject = json.getJSONObject("data");
        int[] infos = new int[3];
        infos[0] = jsonObject.optInt("hasPassword");
        infos[1] = jsonObject.optInt("isValid");
        infos[2] = jsonObject.optInt("mayJoin");
        return infos;
    }

    /**
     * For this check the whole result is the integer stored directly in "data"; getInt throws when
     * it is missing or not numeric.
     */
    public int praseCheckPwdResponse(JSONObject json) throws JSONException {
        return json.getInt("data");
    }

    /**
     * Unlike parseConfListResponse, "data" is the iCalendar text itself and is read with
     * optString. A missing key therefore gives an empty list instead of a JSONException. The
     * parser is called with true rather than false.
     */
    public ReturnMessage parseRecurrentConfListResponse(JSONObject json) throws JSONException, ParserException {
        ReturnMessage message = new ReturnMessage(0);
        List<Conference> conferences = new ArrayList<Conference>(0);
        String data = json.optString("data");
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            message.body = conferences;
            return message;
        }
        try {
            conferences = CalendarUtil.parseICalendar(data, true);
            message.body = conferences;
        } catch (IOException e) {
            throw new ParserException("", 0, e);
        }
        return message;
    }
    /**
     * 解析会议室及设备信息列表
     */

    public ReturnMessage parseDeviceListResponse(JSONObject json) throws JSONException, ParserException {
        ReturnMessage message = new ReturnMessage(0);
        List<ConferenceRoomInfo> conferenceRoomInfos = new ArrayList<ConferenceRoomInfo>( ); //默认为空数组
        String data = json.optString("data");
        // body is set before the empty check, so an empty or "null" data still returns an empty
        // list instead of a null body.
        message.body = conferenceRoomInfos;
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return message;
        }

        try {
            JSONObject dataJson = new JSONObject(data);
            JSONArray roomJsons = dataJson.optJSONArray("room");
            if (roomJsons != null) {
                for (int i = 0; i < roomJsons.length( ); i++) {
                    JSONObject roomJson = roomJsons.optJSONObject(i);
                    ConferenceRoomInfo conferenceRoomInfo = new ConferenceRoomInfo( );

                    if (roomJson != null) {
                        // A room without a non-negative roomId is skipped entirely. The -1 default
                        // marks a missing key, and that room's devices and managers are never
                        // read.
                        conferenceRoomInfo.roomId = roomJson.optInt("roomId", -1);
                        if (conferenceRoomInfo.roomId < 0) {
                            continue;
                        }

                        conferenceRoomInfo.roomBFStatus = roomJson.optInt("status");
                        conferenceRoomInfo.roomDes = roomJson.optString("roomNote");
                        conferenceRoomInfo.roomName = roomJson.optString("roomName");
                        conferenceRoomInfo.roomStatus = roomJson.optInt("roomStatus");
                        conferenceRoomInfo.roomCapacity = roomJson.optInt("roomCapacity");
                        conferenceRoomInfo.roomCity = roomJson.optString("roomCity");
                        conferenceRoomInfo.roomLocation = roomJson.optString("roomLocation");
                        conferenceRoomInfo.roomBriefUrl = roomJson.optString("roomLogoUrl");
                        conferenceRoomInfo.roomFloor = roomJson.optInt("roomFloor");
                        JSONArray equipInfos = roomJson.optJSONArray("equip");

                        if (equipInfos != null) {
                            for (int j = 0; j < equipInfos.length( ); j++) {
                                JSONObject equipInfo = equipInfos.optJSONObject(j);
                                if (equipInfo != null) {
                                    ConferenceRoomInfo.DeviceInfoBean deviceInfoBean = conferenceRoomInfo.new DeviceInfoBean( );
                                    // The same -1 default rule applies to devices: one with no
                                    // equipId is left out of the room's device list.
                                    deviceInfoBean.equipId = equipInfo.optInt("equipId", -1);
                                    if (deviceInfoBean.equipId < 0) {
                                        continue;
                                    }

                                    deviceInfoBean.equipName = equipInfo.optString("equipName");
                                    deviceInfoBean.equipNote = equipInfo.optString("equipNote");
                                    deviceInfoBean.equipStatus = equipInfo.optInt("equipStatus");
                                    deviceInfoBean.equipBriefUrl = equipInfo.optString("equipLogoUrl");
                                    deviceInfoBean.equipLabel = equipInfo.optString("equipLabel");
                                    JSONObject equipType = equipInfo.optJSONObject("equipType");
                                    if (equipType != null) {
                                        deviceInfoBean.equipTypeId = equipType.optInt("typeId");
                                        deviceInfoBean.equipTypeName = equipType.optString("typeName");
                                    }
                                    // Each parsed device starts out selected.
                                    deviceInfoBean.isSelected = true;
                                    conferenceRoomInfo.mDeviceInfoList.add(deviceInfoBean);
                                }
                            }
                        }

                        JSONArray managerInfos = roomJson.optJSONArray("manager");

                        if (managerInfos != null) {
                            for (int k = 0; k < managerInfos.length( ); k++) {
                                JSONObject managerInfo = managerInfos.optJSONObject(k);
                                if (managerInfo != null) {
                                    ConferenceRoomInfo.ManagerInfoBean managerInfoBean = conferenceRoomInfo.new ManagerInfoBean( );
                                    managerInfoBean.mangerId = managerInfo.optInt("userId");
                                    managerInfoBean.managerName = managerInfo.optString("name");
                                    conferenceRoomInfo.mManagerInfoList.add(managerInfoBean);
                                }
                            }
                        }

                        JSONArray approvals = roomJson.optJSONArray("approval");
                        if (approvals != null) {
                            // The approval fields are single values on the room, so each non-null
                            // approval entry overwrites the previous one, and the last one in the
                            // array is what remains.
                            for (int l = 0; l < approvals.length( ); l++) {
                                JSONObject approval = approvals.optJSONObject(l);
                                if (approval != null) {
                                    conferenceRoomInfo.applyUserId = approval.optInt("applyUserId");
                                    conferenceRoomInfo.approvalStatus = approval.optInt("approvalStatus");
                                    conferenceRoomInfo.applyName = approval.optString("applyName");
                                }
                            }
                        }

                        conferenceRoomInfos.add(conferenceRoomInfo);
                    }
                }
            }
            message.body = conferenceRoomInfos; //无会议室设备信息返回空数组

        } catch (Exception e) {
            throw new ParserException("", 0, e);
        }

        return message;
    }

    /**
     * 解析参会人员、会议室和设备的忙闲状态
     * 忙闲时间封装成Map，这个Map被封装到ReturnMessage的body中
     */

    public ReturnMessage parseBusyFreeResponse(List<Long> userIds, List<Long> roomIds, List<Long> deviceIds, JSONObject json) throws JSONException, ParserException {
        ReturnMessage message = new ReturnMessage(0);
        Map<String, Map<Long, List<Map<String, Long>>>> freeBusyResultMap = new HashMap<String, Map<Long, List<Map<String, Long>>>>( );//默认为空
        String data = json.getString("data");
        message.body = freeBusyResultMap;

        // An empty or "null" data leaves the empty map already placed in body, so callers can
        // still cast and read it.
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return message;
        }

        try {
            JSONObject dataJson = new JSONObject(data);
            //获取参会人的忙闲状态
            JSONObject userBusyListJson = dataJson.optJSONObject("userBusyList");

            if (userBusyListJson != null) {
                if (userIds != null) {//只有userIds 不为空的时候才解析参会人的忙闲状态
                    Map<Long, List<Map<String, Long>>> freeBusyList = new HashMap<Long, List<Map<String, Long>>>( );
                    JSONArray freeBusys = null;
                    for (Long userId : userIds) {

                        // The JSON object is keyed by the decimal text of the id; for example,
                        // userId 42 is looked up as "42". Requested ids that have no entry are
                        // left out of the inner map instead of mapping to an empty list.
                        freeBusys = userBusyListJson.optJSONArray(userId + "");

                        if (freeBusys == null) {
                            continue;
                        }

                        List<Map<String, Long>> freeBusyList1 = new ArrayList<Map<String, Long>>( );
                        for (int i = 0; i < freeBusys.length( ); i++) {
                            JSONObject freeBusy = freeBusys.optJSONObject(i);
                            if (freeBusy != null) {
                                // Missing times default to -1 rather than 0. User slots carry only
                                // startTime and endTime, with no eventId or hostId.
                                long startTime = freeBusy.optLong("startTime", -1l);
                                long endTime = freeBusy.optLong("endTime", -1l);

                                Map<String, Long> freeBusyResultMap1 = new HashMap<String, Long>( );
                                freeBusyResultMap1.put("startTime", startTime);
                                freeBusyResultMap1.put("endTime", endTime);
                                freeBusyList1.add(freeBusyResultMap1);
                            }
                        }
                        freeBusyList.put(userId, freeBusyList1);
                    }

                    freeBusyResultMap.put("user", freeBusyList);
                }

            }

            JSONObject roomBusyListJson = dataJson.optJSONObject("roomBusyList");
            if (roomBusyListJson != null) {
                if (roomIds != null) {//只有roomIds 不为空的时候才解析会议室忙闲状态
                    JSONArray freeBusys = null;
                    Map<Long, List<Map<String, Long>>> freeBusyList = new HashMap<Long, List<Map<String, Long>>>( );
                    for (Long roomId : roomIds) {
                        freeBusys = roomBusyListJson.optJSONArray(roomId + "");

                        if (freeBusys == null) {
                            continue;
                        }

                        List<Map<String, Long>> freeBusyList1 = new ArrayList<Map<String, Long>>( );

                        for (int i = 0; i < freeBusys.length( ); i++) {
                            JSONObject freeBusy = freeBusys.optJSONObject(i);
                            if (freeBusy != null) {
                                long startTime = freeBusy.optLong("startTime", -1l);
                                long endTime = freeBusy.optLong("endTime", -1l);
                                // Room and device slots add eventId and hostId, each -1 when
                                // absent, so all four keys are always present in these maps.
                                long eventId = freeBusy.optLong("eventId", -1l);
                                long hostId = freeBusy.optLong("hostId", -1l);

                                Map<String, Long> freeBusyListMap = new HashMap<String, Long>( );
                                freeBusyListMap.put("startTime", startTime);
                                freeBusyListMap.put("endTime", endTime);
                                freeBusyListMap.put("eventId", eventId);
                                freeBusyListMap.put("hostId", hostId);
                                freeBusyList1.add(freeBusyListMap);
                            }
                        }
                        freeBusyList.put(roomId, freeBusyList1);
                    }

                    freeBusyResultMap.put("room", freeBusyList);
                }

            }

            // Device busy times come from "equipBusyList" but are stored under the key "equip".
            JSONObject deviceBusyListJson = dataJson.optJSONObject("equipBusyList");
            if (deviceBusyListJson != null) {
                if (deviceIds != null) {//只有deviceIds不为空的时候才解析设备的忙闲状态
                    JSONArray freeBusys = null;
                    Map<Long, List<Map<String, Long>>> freeBusyList = new HashMap<Long, List<Map<String, Long>>>( );
                    for (Long deviceId : deviceIds) {
                        freeBusys = deviceBusyListJson.optJSONArray(deviceId + "");

                        if (freeBusys == null) {
                            continue;
                        }

                        List<Map<String, Long>> freeBusyList1 = new ArrayList<Map<String, Long>>( );

                        for (int i = 0; i < freeBusys.length( ); i++) {
                            JSONObject freeBusy = freeBusys.optJSONObject(i);

                            if (freeBusy != null) {
                                long startTime = freeBusy.optLong("startTime", -1l);
                                long endTime = freeBusy.optLong("endTime", -1l);
                                long eventId = freeBusy.optLong("eventId", -1l);
                                long hostId = freeBusy.optLong("hostId", -1l);

                                Map<String, Long> freeBusyListMap = new HashMap<String, Long>( );
                                freeBusyListMap.put("startTime", startTime);
                                freeBusyListMap.put("endTime", endTime);
                                freeBusyListMap.put("eventId", eventId);
                                freeBusyListMap.put("hostId", hostId);

                                freeBusyList1.add(freeBusyListMap);
                            }
                        }
                        freeBusyList.put(deviceId, freeBusyList1);
                    }

                    freeBusyResultMap.put("equip", freeBusyList);
                }

            }
            message.body = freeBusyResultMap;
        } catch (Exception e) {
            throw new ParserException("", 0, e);
        }

        return message;
    }

    /**
     * 解析会议出行提醒
     *
     * @param json rest返回的json数据
     * @return 包含会议出行消息实体对象的ReturnMessage
     * @throws JSONException
     * @throws ParserException
     */
    public ReturnMessage parseTripRemidResponse(JSONObject json) throws JSONException, ParserException {
        ReturnMessage message = new ReturnMessage(0);
        String data = json.getString("data");
        if (TextUtils.isEmpty(data) || "null".equals(data)) {
            return message;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            TripRemindInfo tripRemind = new TripRemindInfo( );
            tripRemind.originDesc = jsonObject.optString("originDesc", "");
            tripRemind.originLat = jsonObject.optDouble("originLat", 0);
            tripRemind.originLng = jsonObject.optDouble("originLng", 0);
            tripRemind.destDesc = jsonObject.optString("destDesc", "");
            tripRemind.destLat = jsonObject.optDouble("destLat", 0);
            tripRemind.destLng = jsonObject.optDouble("destLng", 0);
            tripRemind.duration = jsonObject.optLong("duration", 0);
            message.body = tripRemind;
        } catch (Exception e) {
            throw new ParserException("", 0, e);
        }

        return message;
    }

    /*
     * 召开会议查询
     */
    public List<RoomRecord> RoomRecordList(JSONObject json) throws JSONException {
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray == null || jsonArray.length( ) <= 0) {
            return null;
        }

        List<RoomRecord> roomRecords = new ArrayList<>(jsonArray.length( ));
        JSONObject roomJson = null;
        for (int i = 0; i < jsonArray.length( ); i++) {
            roomJson = jsonArray.getJSONObject(i);
            RoomRecord roomRecord = new RoomRecord( );
            roomRecord.recordId = roomJson.optInt("recordId");
            roomRecord.initiateName = roomJson.optString("initiateName");
            roomRecord.initiateUserId = roomJson.optInt("initiateUserId");
            roomRecord.userId = roomJson.optInt("userId");
            roomRecord.siteId = roomJson.optInt("siteId");
            roomRecord.type = roomJson.optInt("type");
            roomRecord.opType = roomJson.optInt("opType");
            roomRecord.status = roomJson.optInt("status");
            roomRecord.eventId = roomJson.optInt("eventId");
            roomRecord.roomId = roomJson.optInt("roomId");
            roomRecord.roomName = roomJson.optString("roomName");
            roomRecord.approvalStatus = roomJson.optInt("approvalStatus");
            // timestamp is read with optInt, so a value beyond the int range is not kept as a
            // long.
            roomRecord.timestamp = roomJson.optInt("timestamp");
            roomRecords.add(roomRecord);
        }

        return roomRecords;
    }
}
