/*
 * Holds the field names that conference requests place in their parameters, grouped loosely by
 * feature (scheduling, recurrence, invitations, resource binding, room status, join options,
 * call-out). Each value is sent exactly as written, so changing one renames a field on every
 * request that uses it. Several constants share a value, such as "conferenceId", "userId", "phone"
 * and "name", so they are interchangeable on the wire even though they sit in different groups.
 */
package com.sellelor.uc.rest.conf;

/**
 * All members are static final strings, so the class is only read through its constants and holds
 * no state.
 */
public class ConfRequestConstant {
    public static final String REQUEST_CONF_ID = "conferenceId";
    public static final String REQUEST_CONF_SUMMARY = "summary";
    public static final String REQUEST_CONF_NAME = "title";
    public static final String REQUEST_CONF_STRATEGY = "strategy";
    /**
     * The duration is sent under the key "length", not a name containing "duration".
     */
    public static final String REQUEST_CONF_DURATION = "length";
    public static final String REQUEST_CONF_PARTYLIST = "partyList";
    public static final String REQUEST_CONF_PARTYID = "partyList";
    public static final String REQUEST_CONF_LOCATION = "location";
    public static final String REQUEST_CONF_PHONE = "phone";
    public static final String REQUEST_CONF_ACFLAG = "acFlag";
    public static final String REQUEST_START_TIME = "startTime";
    public static final String REQUEST_END_TIME = "endTime";
    public static final String REQUEST_PARTICIPANTSLIST = "participantsLists";
    public static final String REQUEST_EVENT_ID_FILTER = "eventIdFilter";
    public static final String REQUEST_SESSION_ID = "sessionId";
    public static final String REQUEST_EVENT_IDS = "eventIds";
    public static final String REQUEST_DATA = "data";
    public static final String REQUEST_OPERATION = "operation";
    public static final String REQUEST_APPID = "appId";
    public static final String REQUEST_INVITATELIST = "inviteList";
    public static final String REQUEST_HOST_ID = "hostId";
    /**
     * A few keys here use snake case ("contact_id", "new_name", "email_language", "ori_start")
     * while most use camel case; each must match the server field name exactly.
     */
    public static final String REQUEST_CONTACT_ID = "contact_id";
    public static final String REQUEST_JOINCONF_DOMAIN = "domain";
    public static final String REQUEST_JOINCONF_FROM = "from";
    public static final String REQUEST_JOINCONF_NEWNAME = "new_name";
    public static final String REQUEST_JOINCONF_PASSWORD = "pwd";
    public static final String REQUEST_JOINCONF_TEMPCONFID = "tempConfId";
    public static final String REQUEST_JOINCONF_TEMPUSERID = "tempUserId";
    public static final String REQUEST_USER_ID = "userId";
    public static final String REQUEST_USER_ACCOUNT = "userName";
    /**
     * Same value as REQUEST_CONFPART_NAME, so either constant produces the same field name.
     */
    public static final String REQUEST_JOINCONF_USERNAME = "name";
    public static final String REQUEST_USER_PASSWORD = "password";
    public static final String REQUEST_JOINCONF_HOMEURL = "url";
    public static final String REQUEST_CONF_REPEAT_COUNT = "repeatCount";
    public static final String REQUEST_CONF_REPEAT_END_DATE = "repeatEndDate";
    public static final String REQUEST_CONF_EXTERNAL_ID = "externalId";
    public static final String REQUEST_CONF_ISGNET = "isGnet";
    public static final String REQUEST_EMAIL_LANGUAGE = "email_language";
    public static final String REQUEST_ORI_START = "ori_start";
    public static final String REQUEST_CONF_CYCLE_ROLE = "cycleRole";

    public static final String REQUEST_CONFPART_TYPE = "type";
    public static final String REQUEST_CONFPART_NAME = "name";
    /**
     * Participant ids are sent under the key "user", distinct from "userId" used by
     * REQUEST_USER_ID.
     */
    public static final String REQUEST_CONFPART_ID = "user";

    // 用于创建周期会议的常量
    public static final String REQUEST_CONF_TIMEZONE = "timezone";
    /**
     * Recurrence fields such as "frequency", "interval", "byday" and "bymonthday" are sent as
     * separate keys alongside the timezone and language.
     */
    public static final String REQUEST_CONF_LANGUAGE = "language";
    public static final String REQUEST_CONF_FREQUENCY = "frequency";
    public static final String REQUEST_CONF_INTERVAL = "interval";
    public static final String REQUEST_CONF_BY_DAY = "byday";
    public static final String REQUEST_CONF_BY_MONTH_DAY = "bymonthday";
    public static final String REQUEST_IS_CYCLE = "isCycle";

    //用于邀请与会人的常量
    public static final String REQUEST_CONF_EVENT_ID = "eventId";
    /**
     * Sent with the event id when inviting participants, as the neighbouring comment groups them.
     */
    public static final String REQUEST_CONF_EVENT_SOURCE = "eventSource";

    //用于绑定外部资源
    public static final String REQUEST_CONF_CONFSUMMARYID = "summaryId";
    /**
     * Binding to an external resource sends the resource id and its data under these keys, next to
     * the summary id above.
     */
    public static final String REQUEST_CONF_BIND_RESID = "resId";
    public static final String REQUEST_CONF_BIND_DATA = "bindingData";

    public static final String REQUEST_CONF_BILLINGCODE = "billingCode";
    public static final String REQUEST_CONF_EQUIP_LIST = "equipList";

    public static final String REQUEST_CONF_CATEGORY = "categories";
    public static final String REQUEST_DELETETYPE = "deleteType";

    public static final String REQUEST_FILTER_ASC = "filterAsc";

    public static final String REQUEST_LIMIT = "limit";

    public static final String REQUEST_PHONEATTEND_LIST = "phoneAttendList";
    public static final String REQUEST_ROOMPASSWORD = "roomPassword";
    public static final String REQUEST_ROOMID = "roomId";

    /**
     * Paged list requests send the page number under "page" and can narrow results with "status"
     * and "limit".
     */
    public static final String REQUEST_PAGENUM = "page";
    public static final String REQUEST_STATUS = "status";

    public static final String REQUEST_CONF_IMPORTANCE = "importance";
    public static final String REQUEST_CONF_THIRD_SUB_ID = "thirdSubId";
    public static final String REQUEST_CONF_THIRD_APP_ID = "thirdAppId";
    public static final String REQUEST_ALLOW_BOX = "allowBox";
    public static final String REQUEST_CONF_BRIDGENAME = "bridgeName";
    public static final String REQUEST_ALLOW_LYNC = "allowLync";

    //用于不同入会方式的常量
    public static final String REQUEST_CONFERENCE_ID = "conferenceId";
    public static final String REQUEST_CONF_CLIENT_TYPE = "clientType";
    public static final String REQUEST_DOCUMENT_TYPE = "documentType";
    public static final String REQUEST_CONF_THIRD_SUB_TYPE = "thirdSubType";
    public static final String REQUEST_CONF_JOINURL_TYPE = "joinUrlType";
    public static final String REQUEST_ALLOW_HARDWARE_VIDEO = "allowHardVideo";

    public static final String REQUEST_CONF_WHOLE_TYPE = "wholeType";

    //获取会议室状态
    public static final String REQUEST_CONF_ROOM_ID_LIST = "roomIdList"; //房间Id列表
    public static final String REQUEST_CONF_ROOM_LIST_ACTION = "roomList";

    /**
     * These call-out keys repeat values already defined above, "userId" and "phone", so they line
     * up with REQUEST_USER_ID and REQUEST_CONF_PHONE.
     */
    public static final String REQUEST_CALL_OUT_CONF_USERID = "userId";
    public static final String REQUEST_CALL_OUT_CONF_PHONE = "phone";
    public static final String REQUEST_CALL_OUT_CONF_ROLE = "role";

    /**
     * Names the user id field used when sharing.
     */
    public static final String REQUEST_SHARE_USER_ID = "shareUserId";
}
