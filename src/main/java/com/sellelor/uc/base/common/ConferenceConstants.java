/*
 * Holds the shared constants of the conference feature as plain static values. They cover integer
 * codes for conference states, participant address types and roles, change and edit kinds,
 * recurrence types and a weekday bitmask. They also cover time spans and caps for recurring
 * meetings, and string keys for passed extras, server request paths, calendar columns and custom
 * iCalendar properties. Nothing is computed at runtime apart from the static initializers. The
 * class has a single method, a getter that returns one of the download addresses.
 */
package com.sellelor.uc.base.common;

public final class ConferenceConstants {
    /**
     * Connection-style state codes run from 0 to 5, while the later state group reuses 1 to 5 with
     * other meanings. A bare integer such as 3 only makes sense against the group it was read
     * from, so compare a value only with constants of the same group.
     */
    public static final int CONF_STATE_DISCONNECTED = 0;

    /**
     * Scope codes for a cancel action, kept separate from the state codes even though they share
     * the values 0 and 1.
     */
    public static final int CANCEL_TYPE_ALL = 0;
    public static final int CANCEL_TYPE_THIS = 1;

    public static final int CONF_STATE_DISCONNETING = 1;

    public static final int CONF_STATE_CONNETING = 2;

    public static final int CONF_STATE_MEETHOLD = 3;

    public static final int CONF_STATE_ENDED = 4;

    public static final int CONF_STATE_CANCELED = 5;

    /**
     * Second group of state codes, covering 1 to 5 plus 100 to 103. Values 1 to 5 coincide with
     * the connection states above, so mixing the two groups in one switch would make cases
     * collide.
     */
    public static final int CONF_STATE_NOTSTART = 1;

    public static final int CONF_STATE_ABOUT_TO_BEGIN = 2;

    public static final int CONF_STATE_MEETING = 3;

    public static final int CONF_STATE_MEETMUTE = 4;

    public static final int CONF_STATE_SERVERING = 101;

    public static final int CONF_STATE_CALLOUTING = 102;

    public static final int CONF_STATE_CALL_HOLD = 103;

    public static final int CONF_STATE_HEAR_SPEAK = 5;

    public static final int CONF_STATE_HEAR_MUSIC = 100;

    public static final int CLOUD_CONF_STATE_FINISHED = 1;

    /**
     * Address kinds of a participant are declared as byte so they can be stored in byte fields
     * without a cast. The codes are 1 for account, 2 for email and 3 for phone.
     */
    public static final byte CONFPART_PHONE_TYPE = 3;
    public static final byte CONFPART_EMAIL_TYPE = 2;
    public static final byte CONFPART_ACCOUNT_TYPE = 1;

    /**
     * Role codes behave like bits: ROLE_HOST_SPEAKER is ROLE_SPEAKER | ROLE_HOST (1 | 2 = 3). A
     * test such as (role & ROLE_HOST) != 0 is therefore true for both 2 and 3.
     */
    public static final byte CONFPART_ROLE_PART = 0;
    public static final byte CONFPART_ROLE_SPEAKER = 1;
    public static final byte CONFPART_ROLE_HOST = 2;
    public static final byte CONFPART_ROLE_HOST_SPEAKER = 3;

    /**
     * Kinds of change to a conference, numbered 0 to 4 with 0 as the default.
     */
    public static final int CONF_CHANG_DEFAULT = 0;
    public static final int CONF_CHANG_ONLY_PART = 1;
    public static final int CONF_CHANG_BASIC = 2;
    public static final int CONF_CHANG_OTHER_PART = 3;
    public static final int CONF_CHANG_RECURRENT_INFO = 4;

    public static final int EDIT_CONF_DEFAULT = 0;
    public static final int EDIT_CONF_REC_THIS = 1;

    /**
     * Recurrence kinds numbered 0 to 5: daily, weekly, monthly by date, monthly by nth weekday,
     * and the two yearly forms.
     */
    public static final int RECURRENT_TYPE_DAILY = 0;
    public static final int RECURRENT_TYPE_WEEKLY = 1;
    public static final int RECURRENT_TYPE_MONTHLY = 2;
    public static final int RECURRENT_TYPE_MONTH_NTH = 3;
    public static final int RECURRENT_TYPE_YEARLY_MONTH = 4;
    public static final int RECURRENT_TYPE_YEARLY_MONTH_NTH = 5;

    /**
     * Each weekday takes one bit, from Sunday at bit 0 to Saturday at bit 6, so a full week
     * combines to 127. For example, Monday, Wednesday and Friday give 2 + 8 + 32 = 42, and (mask &
     * MASK_WEDNESDAY) != 0 tests a single day.
     */
    public static final int MASK_SUNDAY = 1;
    public static final int MASK_MONDAY = 1 << 1;
    public static final int MASK_TUESDAY = 1 << 2;
    public static final int MASK_WEDNESDAY = 1 << 3;
    public static final int MASK_THURSDAY = 1 << 4;
    public static final int MASK_FRADAY = 1 << 5;
    public static final int MASK_SATURDAY = 1 << 6;

    /**
     * Spans are counted in seconds, using 24*60*60 = 86,400 per day. The first two come to 30 days
     * (2,592,000), monthly to 360 days (31,104,000) and yearly to 3,600 days (311,040,000). The
     * products are evaluated in int before widening to long, and even the largest stays below
     * Integer.MAX_VALUE.
     */
    public static final long DIALY_TIMESTAMP = 24 * 60 * 60 * 30;
    public static final long WEEKLY_TIMESTAMP = 24 * 60 * 60 * 30;
    public static final long MONTHLY_TIMESTAMP = 24 * 60 * 60 * (30 * 12);
    public static final long YEARLY_TIMESTAMP = 24 * 60 * 60 * (30 * 120);
    public static final int PER_RECURRENT_MAX_COUNT = 300;
    //定期会议的结束时间的上限
    public static final int PER_RECURRENT_MAX_END_TIME = 2145887999;
    /**
     * Two-letter weekday codes in iCalendar BYDAY form, indexed Monday first (0 = MO, 6 = SU).
     * This order differs from the MASK bits, which start at Sunday, so an index must be converted
     * before it is used as a bit position.
     */
    public static final String[] WEEK_NO = new String[]{"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
    /**
     * Ordinal suffixes indexed directly by day of month; index 0 is an empty filler so that days 1
     * to 31 need no offset. For example, 1 gives "st", 2 "nd", 3 "rd", 11 to 13 "th", 21 "st", 22
     * "nd", 23 "rd" and 31 "st". The array has 32 entries, so any index above 31 throws.
     */
    public static final String[] MONTH_NO = new String[]{"", "st", "nd", "rd", "th", "th", "th", "th", "th", "th",
            "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "th", "st", "nd", "rd", "th", "th", "th", "th",
            "th", "th", "th", "st"};

    public static final String REPEATE_TYPE_DAILY = "daily";
    public static final String REPEATE_TYPE_WEEKLY = "weekly";
    public static final String REPEATE_TYPE_MONTHLY = "monthly";
    public static final String REPEATE_TYPE_YEARLY = "yearly";

    public static final String EXTRA_ROOM_DATA_FROM_CONF_MSG = "extra_room_from_conf_msg";
    public static final String EXTRA_FROM_DETAIL_INFO = "extra_from_detail_info";
    public static final String EXTRA_DEVICE_UPDATE_DATA = "extra_device_update_data";
    public static final String EXTRA_PHONEBOOK_CONTACTER_DATA = "extra_phone_contacter_data";

    public static final String EXTRA_ROOM_FROM_ADD_CONF = "extra_room_from_add_conf";
    public static final String EXTRA_SHOW_HARDWARE_VIDEO = "extra_show_hardware_video";
    public static final String EXTRA_SHOW_LYNC = "extra_show_lync";
    public static final String EXTRA_IS_ALLOW_HARDWARE = "extra_is_allow_hardware_video";
    public static final String EXTRA_IS_ALLOW_LYNC = "extra_is_allow_lync";
    public static final String EXTRA_IS_ALLOW_BOX = "extra_is_allow_box";
    public static final String EXTRA_RES_ROOM_ID = "extra_res_room_id";
    public static final String EXTRA_GNET_CHECK_STATUS = "extra_gnet_check_status";

    public static final String RETURN_CONF_EVENT_ID = "eventId";

    public static final int DEVICE_TYPE_BOX = 1;
    public static final int DEVICE_TYPE_HARDWRAEVIDEO = 2;
    public static final int DEVICE_TYPE_PROJECTOR = 3;
    public static final int DEVICE_TYPE_TVTOUCHSCREEN = 4;
    public static final int DEVICE_TYPE_PHONE = 5;
    public static final int DEVICE_TYPE_OTHER = 256;

    /**
     * Approval states of a room booking: 0 waiting, 1 failed, 2 succeeded, 3 cancelled.
     */
    public static final int ROOM_APPROVAL_STATUS_WAIT = 0;
    public static final int ROOM_APPROVAL_STATUS_FAIL = 1;
    public static final int ROOM_APPROVAL_STATUS_SUCCESS = 2;
    public static final int ROOM_APPROVAL_STATUS_CANCEL = 3;

    /**
     * Sentinel call id that marks the absence of a call.
     */
    public static final int CONFERENCE_CALL_ID_NO_CALL = -1;

    /**
     * Request paths are relative and start with "/", so they must be appended to a base address
     * that does not end in a slash.
     */
    public static final String URL_AUDIO_REQUEST_CALL_STATUS = "/call/getUserCallStatus";
    public static final String URL_AUDIO_CALL_CONF_CREATE_ACTION = "/call/createCallConference";
    public static final String URL_AUDIO_CALL_CONF_JOIN_ACTION = "/call/joinCallConference";
    public static final String URL_AUDIO_CHANGE_P2P_TO_GROUP_STATE = "/call/changeCallType";
    public static final String URL_AUDIO_CALL_CONF_QUIT_ACTION = "/call/leaveCallConference";
    public static final String URL_AUDIO_CHECK_CONFERENCE_ID = "/call/checkConferenceId";

    public static final int DEFAULT_CONF_APPID = 2;
    public static final int CONF_ROOM_MAX_CAPACITY = 1000;
   
    /**
     * Network kinds: 0 means no network, 1 is Wi-Fi, and 2 to 4 follow the mobile generation
     * number.
     */
    public static final int NETWORK_DISABLE = 0;
    public static final int NETWORKTYPE_WIFI = 1;
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_4G = 4;

    /**
     * Names of non-standard iCalendar properties; the "X-" prefix is the iCalendar convention for
     * extension properties. They are read from and written into event data alongside the standard
     * fields.
     */
    public static final String CUSTOM_EVENT_ID = "X-WR-EVENTID";
    public static final String CUSTOM_GROUP_ID = "X-WR-GROUP-ID";
    public static final String CUSTOM_ROOM_ID = "X-WR-ROOMID";
    public static final String CUSTOM_DEVICES = "X-WR-MEETINGROOM";
    public static final String CUSTOM_EQUIPS = "X-WR-MEETINGEQUIP";

    public static final String CUSTOM_CONF_ID = "X-WR-CONFERENCEID";
    public static final String CUSTOM_REPEAT_DATE = "X-WR-REPEATDATE";
    public static final String CUSTOM_HOST_NAME = "X-WR-HOSTNAME";
    public static final String CUSTOM_HOST_ID = "X-WR-HOSTID";
    /**
     * Unlike the X- names around them, PARTSTAT and CN are standard iCalendar parameters, holding
     * a participant's participation status and common name.
     */
    public static final String CUSTOM_REPEAT_PART_STAT = "PARTSTAT";
    public static final String CUSTOM_REPEAT_PART_ACCOUNT = "CN";
    public static final String CUSTOM_IMPORTANCE = "X-WR-IMPORTANCE";
    public static final String CUSTOM_ALLOW_HARDWARE = "X-WR-ALLOWHARDVIDEO";
    public static final String CUSTOM_ALLOW_LYNC = "X-WR-ALLOWLYNC";
    public static final String CUSTOM_ALLOW_EXT_ATTEND = "X-WR-ALLOW-EXTERNAL-ATTEND";
    public static final String CUSTOM_CONF_PWD = "X-WR-PCODE2";
    public static final String CUSTOM_HOST_PWD = "X-WR-PCODE1";
    public static final String CUSTOM_HOST_ISGNET = "X-WR-ISGNET";
    public static final String CUSTOM_ALLOW_BOX = "X-WR-ALLOWBOX";
    public static final String CUSTOM_UPD_FLAG = "X-WR-UPD-FLAG";
    public static final String CUSTOM_EXTRA_INFO = "X-WR-EXTRASINFO";
    public static final String CUSTOM_ORI_START_TIME = "X-WR-ORI-START-TIME";
    public static final String CUSTOM_EXCHANGE_EVENET_SOURCE = "X-WR-EVENTSOURCE";
    public static final String CUSTOM_EXCHANGE_LAST_SYNC_DATE = "X-WR-EXCHANGE-LAST-SYNC-DATE";
    public static final String CUSTOM_EXCHANGE_PATENT_ID = "X-WR-PARENTID";
    public static final String CUSTOM_EXCHANGE_EXTERNALID = "X-WR-EXCHANGE-EXTERNAL-ID";
    public static final String CUSTOM_WHOLE_TYPE = "X-WR-WHOLETYPE";
    public static final String CUSTOM_BILLINGCODE = "X-WR-BILLINGCODE";
    public static final String CUSTOM_PHONE_ATTENDEE_PROPERTY = "X-PHONE-ATTENDEE";
    public static final String CUSTOM_PHONE_ATTENDEE_EMAIL = "X-EMAIL";
    public static final String CUSTOM_PHONE_ATTENDEE_NAME = "X-NAME";
    // 增加一个常量标识，用户在此会议中，是否输入过会议密码
    public static final String USER_ENTER_PWD = "enterPwd";
    public static final String USER_ENTER_BILLINGCODE = "enterBillingCode";
    
    //会议没开始提示的时间，三分钟
    public static final int CONF_PROMPT_BEFORESTART_SECOND = 180;
    
    /**
     * Pieces for building iCalendar text. BEGIN and END wrap the calendar body, while PROD_ID and
     * VERSION end in a colon so the value is appended directly after them.
     */
    public static final String ICS_BEGIN = "BEGIN:VCALENDAR";
    public static final String ICS_END = "END:VCALENDAR";
    public static final String PROD_ID = "PRODID:";
    public static final String VERSION = "VERSION:";
    public static final String ICS_FILE_NAME = "temp.ics";
    
    public static final String ENTER_HOSTNAME = "confHostName";

    //推送超过这个时间不要弹出提示框（毫秒）
    public static final int OUTTIME_SHOWMONITORNOTE = 1000*13;
    
    public static final String CONF_LOCATION_REMIND_ACTION = "conf_location_remind_action";

    public static final String CONF_DETAIL_PART_ACTION = "conf_detail_part_action";
    public static final String CONF_DETAIL_PART_ID = "conf_detail_part_id";
    public static final String CONF_DETAIL_PART_NAME = "conf_detail_part_name";

    //重复会议提前加入设置
    public static final int REQUEST_ALLOW_JOIN_CONF_METHOD_CODE = 28;
    
    public static final int REQUEST_CODE_FORWARD_CONF = 25;
    public static final int REQUEST_ATTENDEE_UPDATE_ROOM_CODE = 26;
    //从会议详情发起的添加会议室
    public static final int REQUEST_OPEN_DETAIL_CODE = 27;
    public static final String REQUEST_ROOM_ID = "roomId";
    public static final String REQUEST_ROOM_ONLY = "meetingRoom";
    public static final String REQUEST_EQUIP_ID_LIST = "equipIdList";
    //获取大客户定制的需要提交的设备列表
    public static final String REQUEST_CONF_EQUIP_LIST = "equipList";
    //获取会议的大客户会议室列表
    public static final String REQUEST_CONF_ROOM_LIST = "composeRoomList";

    //从会议详情发起的添加会议室返回数据
    public static final String RETURN_MEETING_RES_ROOM = "room";
    public static final String RETURN_MEETING_RES_EQUIP = "equip";
    public static final String RETURN_MEETING_RES_MANAGER = "manager";
    public static final String RETURN_MEETING_RES_APPLY = "approval";

    public static final int REQUEST_ADD_ADRESS_CONF = 37;

    /**
     * These strings match column names of Android's calendar provider, so they can be used
     * directly as keys in ContentValues and queries.
     */
    public static final String ALARM_MINUTES = "minutes";
    public static final String ALARM_METHOD = "method";
    public static final String ALARM_HAS_ALARM = "hasAlarm";
    public static final String ALARM_EVENT_ID = "event_id";

    /**
     * "_id" is the provider's row id column, and "dtstart" and "dtend" are event times in epoch
     * milliseconds. "rrule" and "exdate" hold iCalendar recurrence text.
     */
    public static final String CALENDAR_ID = "calendar_id";
    public static final String CALENDAR_EVENT_ID = "_id";
    public static final String EVENT_START_TIME = "dtstart";
    public static final String EVENT_TITLE = "title";
    public static final String EVENT_TIME_ZONE = "eventTimezone";
    public static final String EVENT_END_TIME = "dtend";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String EVENT_DESCRIPTOIN = "description";
    public static final String EVENT_ALLDAY = "allDay";
    public static final String EVENT_RULE = "rrule";
    //在循环规则中指定要忽略的循环事件时间，必须是ical格式的日期。
    public static final String EVENT_EXDATE = "exdate";
    public static final String ORIGINAL_INSTANCE_TIME = "originalInstanceTime";
    public static final String DURATION = "duration";
    public static final String CATEGORIES = "CATEGORIES";
    
    public static final int REQUEST_CYCLE_ROLE_CODE = 35;
    
    /**关联讨论组*/
    public static final int REQUEST_CODE_RELATE_CISCUSSION  = 34;
    /**关闭会议弹出的对话框*/
    public static final int REQUEST_CODE_STOP_COFE = 34;
    /**定期会议编辑结束日期*/
    public static final int REQUEST_REPEAT_END_DATE_CODE = 36;

    /**最近拨号码时间*/
    public static final String LASTDAIL_TIME = "lastDialTime";

    //会议时长（分钟）
    public static int[] durationTime = new int[] { 15, 30, 45, 60, 90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720};
    
    public static final int TANGCLIENT_CONF_ENDED = 50710;
    public static final int TANGCLIENT_CONF_NOT_START = 50711;

    //集成最低版本号
    public static final String TANGCLIENT_INTERGRATION_MIN_VERSION = "3.3.127";
    public static final String TANGCLIENT_MIN_VERSION_C = "1.0.97";
    /**
     * Package and launcher activity names of the two external meeting client builds, used to start
     * one or the other.
     */
    public static final String TANGCLIENT_INTEGRATION_MAIN_ACTIVITY = "com.sellelor.onemeeting.LaunchActivity";
    public static final String TANGCLIENT_MAIN_ACTIVITY = "com.cydelix.tangphone.MainActivity";
    public static final String TANGCLIENT_PACKAGE_NAME = "com.cydelix.tangphone";
    public static final String TANGCLIENT_INTEGRATION_PACKAGE_NAME = "com.sellelor.onemeeting";
    /**
     * Keys under which login and meeting details are handed to the external client when it is
     * launched.
     */
    public static final String TANGCLIENT_LOGIN_USERNAME = "username";
    public static final String TANGCLIENT_LOGIN_PASSWORD = "password";
    public static final String TANGCLIENT_LOGIN_USERID = "userId";
    public static final String TANGCLIENT_LOGIN_CONFPWD = "pcode";
    public static final String TANGCLIENT_LOGIN_APP_KEY = "appkey";
    public static final String TANGCLIENT_LOGIN_FROM = "from";
    public static final String TANGCLIENT_LOGIN_FROM_CONFERENCE_ID = "conferenceId";
    public static final String TANGCLIENT_LOGIN_FROM_UC = "uc";
    public static final String TANGCLIENT_ICON_URL = "icon_url";
    public static final String TANGCLIENT_LOGIN_DOMAIN = "ucDomain";

    //外网下载地址
    public static final String TANGCLIENT_DOWNLOAD_URL = "http://meet.vendor.example/new/faq/downloadPhoneClient/0/WEB";
    public static final String TANGCLIENT_DOWNLOAD_URL_D = "http://meet.vendor.example/demo/faq/downloadPhoneClient/0/WEB";

    /**
     * Always returns TANGCLIENT_DOWNLOAD_URL; TANGCLIENT_DOWNLOAD_URL_D is not read by this
     * getter.
     */
    public static final String getTangClientDownloadURL() {
        return TANGCLIENT_DOWNLOAD_URL;
    }
}
