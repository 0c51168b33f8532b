/*
 * Holds shared byte and int codes for call records: contact kind (unknown, UC user, local address
 * book), call direction, call outcome and call mode. It also holds page sizes for record lists and
 * searches, and two login error codes. CallRecord compares its fields against these values and
 * PBXCallUtil picks display strings from them, so renumbering a constant changes how stored
 * records are read.
 */
package com.sellelor.uc.biz.call;

public class CallConstants
{
    private static final String TAG = "CallConstants";

    /**
     * Zero is also the default of an unset int contactType field, so a freshly built CallRecord
     * counts as an unknown contact until the field is set.
     */
    public static final byte CALL_CONTACT_TYPE_UNKNOWN = 0;

    public static final byte CALL_CONTACT_TYPE_UC = 1;

    public static final byte CALL_CONTACT_TYPE_LOCALADDR = 2;

    /**
     * 呼入
     */
    public static final byte CALL_TYPE_IN = 0;

    /**
     * 呼出
     */
    public static final byte CALL_TYPE_OUT = 1;

    /**
     * 呼叫连接成功
     */
    public static final byte CALL_RESULT_SUCCESS = 0;

    /**
     * 主动挂断
     */
    public static final byte CALL_RESULT_DISMISS = 1;

    /**
     * 拒绝
     */
    public static final byte CALL_RESULT_REJECT = 2;

    /**
     * 本端取消
     */
    public static final byte CALL_RESULT_CANCEL = 3;

    /**
     * PBX呼叫
     */
    public static final byte CALL_MODE_PBX = 0;

    /**
     * uc呼叫
     */
    public static final byte CALL_MODE_UC = 1;


    /**
     * 拨号组件默认每页加载条数
     */
    public static final int DEFAULT_RECORDS_PAGECOUNT = 15;

    /**
     * 分页搜索用户默认每页加载条数
     */
    public static final int DEFAULT_SEARCH_CONTACTER_PAGECOUNT = 15;

    /**
     * 搜索功能最多显示3条当前locatnumber相关的呼叫记录
     */
    public static final int DEFAULT_SEARCH_RECORDS_PAGECOUNT = 3;

    //token for testing
    public static final String EASIIO_TOKEN_TEST = "YOUR_EASIIO_TOKEN_TEST";

    //token for onlining
    public static final String EASIIO_TOKEN_ONLINE = "YOUR_EASIIO_TOKEN_ONLINE";

    //developerKey for testing
    public static final String EASIIO_DEVELOPER_KEY_TEST =
            "YOUR_EASIIO_DEVELOPER_KEY_TEST";

    //developerKey for onlining
    public static final String EASIIO_DEVELOPER_KEY_ONLINE =
            "YOUR_EASIIO_DEVELOPER_KEY_ONLINE";

    //loginOAuth CHECK_FAILED
    public static final int LOGIN_OAUTH_CHECK_FAILED = 5000;

    public static final int LOGIN_SIP_SET_FAILED = 5001;
}
