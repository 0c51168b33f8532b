/*
 * Builds analytics events for meeting login, join and in-meeting actions and hands them to
 * QSAnalytics. Each tracking method fills a string map with its own fields, then onEvent adds the
 * fields shared by every event and submits the map under the given action name. Join timing relies
 * on shared static state: trackJoinMeetingEventBegin records a start time and source,
 * setLoginStatus and setPCode store context, and trackJoinMeetingEventEnd reads all of these,
 * reports the elapsed time and clears the start time. pushEvents asks the analytics library to
 * send its stored log.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;

import com.sellelor.analytics.qsanalytics.QSAnalytics;
import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {
  private static final String APP_KEY = "YOUR_APP_KEY";
  /**
   * Set through setLoginStatus; decides whether a finished join is reported as a login join or a
   * quick join.
   */
  private static boolean isLogin;
  /**
   * Stored by setPCode and sent as "pcode" with every join event until it is set again.
   */
  private static String pCode;
  /**
   * Start of the pending join in epoch milliseconds; -1 means no join is being timed, which makes
   * trackJoinMeetingEventEnd return without reporting.
   */
  private static long trackJoinMeetingStartTime = -1;
  private static long trackEnterMeetingStartTime = -1;
  /**
   * Set only by the one-argument begin method; the no-argument overload leaves it as it was, so a
   * source from an earlier join can be reported again.
   */
  private static String joinMeetingFrom = "";

  public static final String RS_SUCCESS = "00000";
  public static final String RS_SUCCESS_0 = "0";
  public static final String RS_JOINCONF_FAIL = "15000";
  /**
   * Formatted with the default locale once, when the class loads, so the code is held as a decimal
   * string such as "15001".
   */
  public static final String RS_JOINCONF_FAIL_NETWORKCONNECTFAILED = String.format("%d", 15001);
  public static final String RS_JOINCONF_FAIL_NETWORKAUTHFAILED = String.format("%d", 15002);
  public static final String RS_JOINCONF_FAIL_GETCONFINFOFAILED = String.format("%d", 15003);
  public static final String RS_JOINCONF_FAIL_GETUSERINFOFAILED = String.format("%d", 15004);
  public static final String RS_JOINCONF_FAIL_NOAUDIOPERM = String.format("%d", 15005);
  public static final String RS_JOINCONF_FAIL_TIMEOUT = String.format("%d", 15006);
  public static final String RS_JOINCONF_CANCEL = String.format("%d", 15007);
  public static final String RS_JOINCONF_FAIL_GET_MEETING_INFO_FAILED = String.format("%d", 15008);
  public static final String RS_JOINCONF_FAIL_CALL_ERR = String.format("%d", 15009);
  public static final String RS_CMDLINE_ERROR = String.format("%d", 16000);
  public static final String EVENT_LOGIN_RESULT = "login";
  public static final String EVENT_PSTN_CALL = "pstn";
  public static final String EVENT_JOIN_MEETING = "join_meeting";
  public static final String EVENT_ENTER_MEETING = "enter_meeting";
  public static final String EVENT_GET_CMDLINE = "get_cmdline";

  public static void initStatService(Context context, boolean logEnable, boolean testEnable) {
  }

  /**
   * The user id is read from LoginContext at call time, so it reflects whoever is logged in when
   * this runs.
   */
  public static void onLoginEvent(int code, String reason, long duration) {
    Map<String, String> params = new HashMap<>(4);
    params.put("duration", String.valueOf(duration));
    params.put("result", String.valueOf(code));
    params.put("user_id", String.valueOf(LoginContext.getInstance().getLoginUserId()));
    params.put("description", reason);
    params.put("action", "conference_login");
    onEvent("conference_login", params);
  }

  public static void onResume(Context context) {
  }

  public static void onPause(Context context) {
  }

  public static void trackJoinMeetingEventBegin(String from) {
    trackJoinMeetingStartTime = System.currentTimeMillis();
    joinMeetingFrom = from;
  }

  public static void setLoginStatus(int status) {
    // Only status 1 counts as logged in; 0, negative or any other value selects the quick join
    // action.
    isLogin = status == 1 ? true : false;
  }

  public static void setPCode(String code) {
    pCode = code;
  }

  /**
   * Restarts the timer but keeps the previously stored joinMeetingFrom.
   */
  public static void trackJoinMeetingEventBegin() {
    trackJoinMeetingStartTime = System.currentTimeMillis();
  }

  public static void trackLoginEventResult(String result, long duration) {
  }

  public static void trackJoinMeetingEventEnd(String result, String note) {
    // No begin was recorded, or this join was already reported: nothing is sent.
    if (trackJoinMeetingStartTime == -1) {
      return;
    }
    Map<String, String> endParams = new HashMap<>(1);
    endParams.put("result", result);
    long duration = System.currentTimeMillis() - trackJoinMeetingStartTime;
    endParams.put("duration", String.valueOf(duration));

    // Cleared before sending so that a repeated end call for the same join is ignored.
    trackJoinMeetingStartTime = -1;

    Map<String, String> params = new HashMap<>(7);
    // The action name is chosen from the login flag and is also the event name passed to onEvent.
    String joinType = isLogin ? "conference_login_join" : "conference_quick_join";
    params.put("action", joinType);
    params.put("joinMeetingFrom", joinMeetingFrom);
    params.put("result", result);
    params.put("pcode", pCode);
    params.put("description", note);
    params.put("duration", String.valueOf(duration));
    // Only the result "0" counts as success here, not "00000"; on success the user id comes from
    // the command line object, otherwise "0" is sent. E.g. result "15006" gives user_id "0".
    params.put("user_id", RS_SUCCESS_0.equals(result) ? TangSdkApp.getmCmdLine().getPuid() : RS_SUCCESS_0);

    onEvent(joinType, params);
  }

  public static void trackGetCmdLineEvent(String result, long duration) {
  }

  public static void trackShareScreen(int result, String conferenceId, String temperConferenceId,
                                      String customerCode, String userId) {
    Map<String, String> params = new HashMap<>(6);
    params.put("action", "conference_phone_desktop");
    params.put("result", String.valueOf(result));
    params.put("conference_id", conferenceId);
    params.put("temp_conference_id", temperConferenceId);
    params.put("customer_code", customerCode);
    params.put("user_id", userId);
    onEvent("conference_phone_desktop", params);
  }

  public static void trackShareVideo(int result, String conferenceId, String temperConferenceId,
                                     String customerCode, String userId) {
    Map<String, String> params = new HashMap<>(7);
    params.put("action", "conference_share_video");
    params.put("result", String.valueOf(result));
    params.put("conference_id", conferenceId);
    params.put("temp_conference_id", temperConferenceId);
    params.put("customer_code", customerCode);
    params.put("user_id", userId);
    params.put("description", "");
    onEvent("conference_share_video", params);
  }

  public static void trackRecordEvent(int result, String conferenceId, String temperConferenceId,
                                      String customerCode, String userId) {
    Map<String, String> params = new HashMap<>(6);
    params.put("action", "conference_audio_recording");
    params.put("result", String.valueOf(result));
    params.put("conference_id", conferenceId);
    params.put("temp_conference_id", temperConferenceId);
    params.put("customer_code", customerCode);
    params.put("user_id", userId);
    onEvent("conference_audio_recording", params);
  }

  public static void trackEnterMeetingEventBegin() {
  }

  public static void trackEnterMeetingEventEnd(String result) {
  }

  public static void trackPSTNCallEvent(String result) {
  }

  /**
   * Writes into the caller's map, so caller values under these keys are replaced; "action" is set
   * again from the argument, and "time" is the moment of sending, not of the tracked action.
   */
  public static void onEvent(String action, Map<String, String> params) {
    params.put("action", action);
    params.put("language", LanguageSettingUtil.getInstance(TangSdkApp.getAppContext()).getLanguageString());
    params.put("app_version", SystemUtils.getAppVersion());
    params.put("product_type", "cloudmeeting");
    params.put("time", String.valueOf(System.currentTimeMillis()));
    params.put("service_name", "client-report");
    QSAnalytics.getInstance().onEvent(action, params);
  }

  /**
   * Asks the analytics library to post its stored event log; no events are built here.
   */
  public static void pushEvents() {
    LogUtil.i("StatUtil", "push events logs");
    QSAnalytics.getInstance().postHistoryLog();
  }

}
