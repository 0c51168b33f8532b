/*
 * Result codes for the outcome of a request, running from 0 to 16, with no constant for 10 or 15.
 * Several numbers are the same as values in ProtStatus: 0 here is STATUS_SUCCESS and 0 there is
 * STATUS_OK, and 1 means failure here but logout there. So check a code against the class that
 * matches the field it came from.
 */
package cn.dranevex.mobileoa.protocol.constant;

public class ProtSuccess {
    //返回数据成功
    public static final int STATUS_SUCCESS = 0;
    //返回数据失败
    public static final int STATUS_FAILURE = 1;
    //返回结果代表超过错误限制
    public static final int STATUS_ERROR_LIMIT = 2;
    /**
     * Code 3, the only constant in this class with no description next to it.
     */
    public static final int STATUS_FIRST_LOGIN = 3;
    //图片验证码错误
    public static final int STATUS_PIC_CAPTCHA_ERROR = 4;

    //短信验证码错误次数达到上限
    public static final int STATUS_SMS_CAPTCHA_ERROR = 5;

    //生成验证码失败
    public static final int STATUS_CREATE_CAPTCHA_FAILURE = 6;

    //发送短信验证码失败
    public static final int STATUS_SEND_SMS_CAPTCHA_ERROR = 7;

    //SSOToken校验失败，失败，发送dataError
    public static final int STATUS_SSO_FAILURE = 8;

    //访问PS中间系统异常
    public static final int STATUS_ACESS_PS_SYSTEM_FAILURE = 9;

    //userToken根据ssoToken获取user信息失败
    public static final int STATUS_USER_TOKEN_INVALID = 11;

    //访问sso中间系统异常
    public static final int STATUS_SSO_TOKEN_INVALID = 12;

    //穿透方式登陆的时候非法登陆
    public static final int STATUS_ILLEGAL_ACESS = 13;

    //短信验证码校验失败
    public static final int STATUS_SMS_CAPTCHA_INVALID = 14;

    //无需图片验证码校验
    public static final int STATUS_NO_NEED_PIC_CAPTCHA = 16;
}
