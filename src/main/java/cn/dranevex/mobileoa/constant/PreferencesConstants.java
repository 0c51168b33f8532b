package cn.dranevex.mobileoa.constant;

public class PreferencesConstants {

    // web
    public static final String PERSONAL_URL_KEY = "personalUrl";

    /**
     * Entries are matched by these string values, not by the constant names. If a string changes,
     * entries saved under the old string can no longer be found.
     */
    public static final String USER_TOKEN_KEY = "userToken";
    public static final String USER_NAME_KEY = "userName";
    public static final String USER_INFO_SSO_TOKEN_KEY = "SSOToken";
    public static final String USER_INFO_PORTRAIT_KEY = "portrait";
    public static final String USER_INFO_NAME_KEY = "name";
    public static final String USER_INFO_COMPNO_KEY = "compno";
    public static final String USER_INFO_DEPT_KEY = "dept";
    public static final String USER_INFO_DEPTID_KEY = "deptid";
    public static final String USER_INFO_TYPE_KEY = "type";
    // todo列表
    public static final String TODO_LIST_JSON_KEY = "todoListJson";
    // 消息页列表
    public static final String MESSAGE_LIST_JSON_KEY = "messageListJson";

    /**
     * The key text does not match the constant name, so search by the string when tracing stored
     * data.
     */
    public static final String PWD_KEY = "emailAES";
    public static final String EMAIL_KEY = "email";

    public static final String TAIL_NUMBER_KEY = "tailNumber";

    // 图标展示方式
    public static final String ICON_SIZE_KEY = "iconSize";

    // 未读消息数
    public static final String UNREAD_MSG_COUNT = "unread_msg_count";
    
    public static final String BANNER_SIZE_KEY = "bannerSize";

    // 版本号
    public static final String VERSION_CODE_KEY = "versionCode";

    // 手势密码状态
    public static final String LOCK_PATTERN_STATUS_KEY = "lockPatternStatus";

    // 广告
    public static final String GUANGGAO_URL = "guanggao_url";


    // qsUid
    public static final String USER_BEE_QSUID = "bee_qsuid";
    // qsToken
    public static final String USER_BEE_QSTOKEN = "bee_qstoken";
    // 登录状态
    public static final String USER_BEE_LOGIN_STATE = "bee_login_state";
    // 登录标识
    public static final String IS_LOGIN = "isLogin";

    /**
     * Key text as written; lookups use it exactly.
     */
    public static final String LOTTERN_PWD = "lottern_pwd";


    public static final String ACT_COUNT = "act_count";

    public static final String ADVERT_VALID = "advert_valid";
    public static final String ADVERT_COUNT_DOWN = "advert_count_down";
    public static final String ADVERT_URL ="advert_url";
    public static final String ADVERT_NAME = "advert_name";
}
