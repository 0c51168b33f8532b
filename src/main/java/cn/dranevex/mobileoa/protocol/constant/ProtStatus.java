/*
 * Integer status codes for protocol replies, held as public constants. The values are 0 and 4
 * through 10, with no constant for 3. Each name marks one outcome, from a good reply to an empty
 * result, a network failure or a timeout.
 */
package cn.dranevex.mobileoa.protocol.constant;

public class ProtStatus {
    //请求成功/返回数据OK
    public static final int STATUS_OK = 0;
    //用户名或密码错误
    public static final int STATUS_LOGOUT = 1;
    //缺少版本号字段(软件版本错误)
    public static final int STATUS_SAFE_CHECK_NOT_THROUGH = 2;
    //请求参数有误，例如userToken为空等
    public static final int STATUS_INFO_LACK = 4;
    //系统错误
    public static final int STATUS_SYSTEM_ERROR = 5;
    //参数错误
    public static final int STATUS_PARAM_ERROR = 6;
    //返回数据为空
    public static final int STATUS_EMPTY = 7;
    //网络不通,比如网络环境的原因
    public static final int STATUS_NOT_NETWORK = 8;
    //访问过程异常
    public static final int STATUS_REQUEST_ERROR = 9;
    //请求超时
    public static final int STATUS_REQUEST_TIMEOUT = 10;
}
