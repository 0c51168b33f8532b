/*
 * Constants for SDK callers: leave-reason codes, log-upload result codes, and the environment and
 * language enums taken by initSdk, initSdkEx and setLanguage.
 */
package com.sellelor.sdk.control.sdk;

public class QSRemoteControlSDKConstants {

    /**
     * Leave reasons fall into three groups: 0, the band 1000 to 1003, and the band 4000 to 4003.
     * Callers should compare against these names rather than raw numbers.
     */
    public static final long LEAVE_REASON_NONE_ERROR = 0;
    public static final long LEAVE_REASON_GET_SERVER_LIST_FAILED = 1000;
    public static final long LEAVE_REASON_CANCEL = 1001;
    public static final long LEAVE_REASON_BOX_ALREADY_OCCUPIED = 1002;
    public static final long LEAVE_REASON_CONTROL_KICK_OUTED = 1003;

    public static final long LEAVE_REASON_HOSTENDMEETING = 4000;
    public static final long LEAVE_REASON_HOSTKICKOUT = 4001;
    public static final long LEAVE_REASON_SERVERSTOPPED = 4002;
    public static final long LEAVE_REASON_NETWORKDISCONNECT = 4003;

    /** -------------- log -------------- */
    public static final int LOG_UPLOAD_SUCCESS = 0;
    /**
     * The upload result values are not contiguous: no constant here has the value 3.
     */
    public static final int LOG_UPLOAD_FAILED_INVLIAD_PARAMS = 1;
    public static final int LOG_UPLOAD_FAILED_NETWORK_NOT_AVAILABLE = 2;
    public static final int LOG_UPLOAD_INTERNAL_ERROR = 4;
    public static final int LOAD_UPLOAD_FAILED_UNKNOWN = 5;
    public static final int LOAD_UPLOAD_HTTP_ERROR = 6;
    public static final int LOG_UPLOAD_FILE_TOO_LARGE = 7;


    /** -------------- Constants for init model -------------- */
    public enum Environment {
        /**
         * Each environment carries the string that initSdk passes to the controller through
         * getName.
         */
        ENV_ONLINE("e"),
        ENV_OFFLINE("env_offline"),
        ENV_BETA("env_beta");

        private final String name;

        private Environment(String s) {
            name = s;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * setLanguage maps ENGLISH to the English locale and every other value to the Chinese locale.
     */
    public enum Language {
        CHINESE,
        ENGLISH
    }

}
