package cn.dranevex.mobileoa.constant;

/**
 * Codes for starting activities for a result. Every value is distinct, so a handler can tell the
 * callers apart.
 */
public class ActSkipConstants {

    // captcha
    public static final int ACT_SKIP_CAPTCHA_REQUEST_CODE = 10001;
    public static final int ACT_SKIP_CAPTCHA_RESULT_CODE = 10002;

    // todo list
    public static final int ACT_SKIP_TODO_LIST_REQUEST_CODE = 10003;
    public static final int ACT_SKIP_TODO_LIST_RESULT_CODE = 10004;

    // lock pattern
    public static final int ACT_SKIP_LOCK_PATTERN_REQUEST_CODE = 10005;
    public static final int ACT_SKIP_LOCK_PATTERN_RESULT_CODE = 10006;

    // webview
    public static final int ACT_SKIP_WEBVIEW_REQUEST_CODE = 10007;
    public static final int ACT_SKIP_WEBVIEW_RESULT_CODE = 10008;

    public static final int ACT_SKIP_CAPTCHA_NUMBER_ERROR_RESULT_CODE = 10009;
}
