/*
 * Reads and writes user settings through the settings DAO. Server-backed settings go to UCClient
 * or UCConfClient first and are stored locally only after the server accepts them. Local-only
 * setters write once and retry once on failure, returning the second attempt's result. Other
 * methods pull server data into local storage and memory: the settings map, the app list, account
 * binding and conference mappings to an external calendar. clearAllChatMsg moves the session sync
 * marker forward before wiping messages.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.conf.UCConfClient;

import java.util.List;

/**
 * 首页设置功能
 * 
 */
public class SettingsMgr {
    private static final String TAG = "SettingsMgr";
    
    /**
     * Local storage is written only after the server accepts the new state, and the returned
     * message then gets error code 0; the result of the local write does not affect the return
     * value.
     */
    public ReturnMessage updateCallForwardState(boolean state) {
        ReturnMessage rm = UCClient.getInstance().updateCallForwardState(state);
        if (rm.isSuccessFul()) {
            rm.errorCode = 0;
            // 更新设置表
            AppFactory.getSettingDAO().setValue("callfor_switch", state);
        }
        return rm;
    }
    
    /**
     * The access type is saved locally only on server success, and the server's ReturnMessage is
     * returned either way.
     */
    public ReturnMessage updateAccessType(int type) {
        ReturnMessage rm = UCClient.getInstance().updateAccessType(type);
        if (rm.isSuccessFul()) {
            AppFactory.getSettingDAO().setValue("access_type", type);
        }
        return rm;
    }
    
    /**
     * Each status maps to its own setting key, and any other value falls through to the talking
     * key. For example, "busy" gives callfor_busy_number, while "meeting" gives
     * callfor_talking_number.
     */
    public ReturnMessage updateCallForwardNumber(String statusType, String newNumber) {
        ReturnMessage rm = new ReturnMessage();
        String key;
        if ("online".equals(statusType)) {
            key = "callfor_online_number";
        } else if ("busy".equals(statusType)) {
            key = "callfor_busy_number";
        } else if ("offline".equals(statusType)) {
            key = "callfor_offline_number";
        } else if ("away".equals(statusType)) {
            key = "callfor_away_number";
        } else {
            key = "callfor_talking_number";
        }
        
        // An empty or null status skips the server call and returns error code 101 on a fresh
        // ReturnMessage.
        if (!TextUtils.isEmpty(statusType)) {
            rm = UCClient.getInstance().updateCallForwardNumber(statusType, newNumber);
            /** 先更新服务端，再更新本地数据库 */
            if (rm.isSuccessFul()) {
                // The local write is retried once, and the result of the last attempt becomes the
                // return value.
                rm = AppFactory.getSettingDAO().setValue(key, newNumber);
                // 更新设置表
                if (!rm.isSuccessFul()) {
                    // 重试
                    rm = AppFactory.getSettingDAO().setValue(key, newNumber);
                }
            } else {
                // A server failure is returned unchanged without touching the local table, so the
                // local value is not changed to something the server rejected.
                return rm;
            }
        } else {
            rm.errorCode = 101;
        }
        return rm;
    }
    
    public ReturnMessage updateVibratePromptState(boolean state) {
        // This is a local-only switch: there is no server call, so the settings table is the only
        // copy that changes.
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("msgnotice_vibrate_switch", state);
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("msgnotice_vibrate_switch", state);
        }
        return rm;
    }
    
    public ReturnMessage updateVoicePromptState(boolean state) {
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("msgnotice_sound_switch", state);
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("msgnotice_sound_switch", state);
        }
        return rm;
    }
    
    public ReturnMessage updateVoicePromptType(int type) {
        // The sound type is stored as an int under msgnotice_sound, and no range check is done
        // here.
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("msgnotice_sound", type);
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("msgnotice_sound", type);
        }
        return rm;
    }
    
    public ReturnMessage udpateLanguageType(int type) {
        return null;
    }
    
    public ReturnMessage updateChatFontSize(int fontSizeLevel) {
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("chat_fontsize", fontSizeLevel);
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("chat_fontsize", fontSizeLevel);
        }
        return rm;
    }
    
    /**
     * update local number
     * 
     * @param newNumber
     *            the number of updated
     * @return update summary
     */
    public ReturnMessage updateLocalNumber(String newNumber) {
        // The number is stored without a country code; getLocalNumber adds the code from
        // local_countrycode when asked.
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("local_number", newNumber);
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("local_number", newNumber);
        }
        return rm;
    }
    
    /**
     * get current local number
     * 
     * @return local number
     */
    public String getLocalNumber(boolean simpleNumber) {
        String strCountryCode = AppFactory.getSettingDAO().getNumValue("local_countrycode");
        String strNumber = AppFactory.getSettingDAO().getNumValue("local_number");
        
        // When no number is stored, the method returns null whatever simpleNumber is.
        if (TextUtils.isEmpty(strNumber)) {
            return null;
        }
        
        // With simpleNumber true, the stored country code is prepended, so "+44" and "1234" give
        // "+441234"; with false, the bare number is returned.
        if (simpleNumber) {// 需要带上国家代码的手机号码
            strNumber = strCountryCode + strNumber;
        }
        LogUtil.i(TAG, "getLocalNumber: " + strNumber);
        return strNumber;
    }
    
    /**
     * 更新本地国家代码
     * 
     * @param newCode
     *            country code
     */
    public ReturnMessage updateLocalCountryCode(String newCode) {
        // The country code is stored apart from the number and is read back by getLocalNumber and
        // getLastCountryCode.
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("local_countrycode", newCode);
        // update setting table
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("local_countrycode", newCode);
        }
        return rm;
    }
    
    /**
     * 获取最近上传的国家代码
     */
    public String getLastCountryCode() {
        // Falls back from the last uploaded code to the local country code and finally to "+86",
        // so the result is never empty.
        String lastCC = AppFactory.getSettingDAO().getNumValue("last_country_code");
        if (TextUtils.isEmpty(lastCC)) {
            lastCC = AppFactory.getSettingDAO().getNumValue("local_countrycode");
            if (TextUtils.isEmpty(lastCC)) {
                lastCC = "+86";
            }
        }
        return lastCC;
    }
    
    /**
     * 免提开关处理
     * 
     * @param state
     *            开关状态
     */
    public ReturnMessage updateEarphoneState(boolean state) {
        ReturnMessage rm = AppFactory.getSettingDAO().setValue("chat_earphone_switch", state);
        
        // 更新设置表
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getSettingDAO().setValue("chat_earphone_switch", state);
        }
        
        // The in-memory flag and the earphone mode follow only a successfully saved value, which
        // keeps them in step with the settings table.
        if (rm.isSuccessFul()) {
            Constants.CHATVOICE_EARPHONE_SWITCH = state;
            // 设置报音器模式
            TudouManager.getInstance().updateEarphoneMode(state);
        }
        
        return rm;
    }
    
    /**
     * 更新与会人员邀请开关状态
     * 
     * @param state
     *            true--开，false--关
     * @return 处理结果
     */
    public ReturnMessage updateConfPartInviteState(boolean state) {
        ReturnMessage rm;
        // 更新服务器
        rm = UCClient.getInstance().updateAllowConfPartInviteState(state);
        // A server failure is replaced by a new ReturnMessage(-1), so the server's own error code
        // does not reach the caller, and local storage is left unchanged.
        if (rm.isSuccessFul()) {
            // 更新本地
            rm = AppFactory.getSettingDAO().setValue("allow_part_invite_switch", state);
            if (!rm.isSuccessFul()) {
                rm = AppFactory.getSettingDAO().setValue("allow_part_invite_switch", state);
            }
        } else {
            rm = new ReturnMessage(-1);
        }
        
        return rm;
    }
    
    public ReturnMessage updateMemberPromptState(boolean enable) {
        return null;
    }
    
    public ReturnMessage updateMsgDelSyncServerState(boolean enable) {
        return null;
    }
    
    /**
     * 同步setting_kv表数据
     */
    public ReturnMessage syncSettingInfo() {
        // Used by LoginInitTask and SyncSettingsTask; a failed request returns without writing
        // anything.
        ReturnMessage rm = UCClient.getInstance().requestSettingsMap();
        if (rm.isSuccessFul()) {
            ContentValues cvMap = (ContentValues) rm.body;
            // The whole server map is written to the settings table in one call before the two
            // keys below are copied into memory.
            AppFactory.getSettingDAO().setValue(cvMap);
            
            // 同步一下内存配置表
            if (cvMap.containsKey("alert_interval_time")) {
                // The alert interval is also set on the logged-in user's config; this step is
                // skipped when there is no user or config.
                int alert_interval_time = cvMap.getAsInteger("alert_interval_time");
                UserInfo user = MyApplication.getInstance().getLoginUser();
                if (user != null && user.config != null)
                    user.config.calendar_alarm_second = alert_interval_time;
            }
            if (cvMap.containsKey("dnpush_pconline")) {
                // 推送通知PC在线
                int dnpush_pconline = cvMap.getAsInteger("dnpush_pconline");
                // The PC-online push value is cached on the application object and announced by
                // broadcast.
                MyApplication.getInstance().pushToCache("dnpush_pconline", dnpush_pconline);
                BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.dn_push_pc_online_notify"));
            }
        }
        return rm;
    }
    
    public ReturnMessage clearAllTrafficStatisticsData() {
        return null;
    }
    
    public ReturnMessage getTrafficStatisticsData() {
        return null;
    }
    
    public ReturnMessage getValueByKey(String key) {
        return null;
    }
    
    /**
     * 清空所有消息及会话中的未读数
     * 
     * @return 删除消息的结果
     */
    public ReturnMessage clearAllChatMsg() {
        ReturnMessage rm;
        long lastMsgTimestamp = 0;
        
        // 清空所有消息前取最后一条消息的时间（timestamp），保存到本地，如果本地会话同步标记快于该时间，则更新标记
        rm = AppFactory.getMessageDAO().queryLastMsg(0);
        if (rm.isSuccessFul()) {
            lastMsgTimestamp = ((Message) rm.body).timestamp;
            long localSessionTimestamp = PreferenceMgr.getUserInstance().getLongConfigValue(
                    "last_sessionsync_time");
            if (lastMsgTimestamp >= localSessionTimestamp) {
                PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time",
                        lastMsgTimestamp + 1);
                LogUtil.i(TAG, "clearAllChatMsg->update last_session_sync_time: %d", lastMsgTimestamp);
            }
        }
        
        // 清空所有信息
        rm = AppFactory.getMessageDAO().delAllMsg();
        // The delete is retried once, and the returned result is from the last attempt.
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getMessageDAO().delAllMsg();
        }
        // 重置未读数量
        if (!AppFactory.getSessionInfoDAO().clearAllNewMsgNum().isSuccessFul()) {
            AppFactory.getSessionInfoDAO().clearAllNewMsgNum();
        }
        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));
        return rm;
    }
    
    /**
     * 获取国家代码列表
     * 
     * @return java.util.List<CountryCode>
     */
    public List<CountryCode> getCountryCodeList() {
        return DeviceDBHelper.getInstance(MyApplication.getInstance()).queryCountryCodeList();
    }
    
    /**
     * 上传日志
     * 
     * @param filePath
     *            需要上传的日志文件路径
     * @param clientName
     *            当前操作发生的客户端类型
     */
    public ReturnMessage logUpload(String filePath, String clientName, String content) {
        // Passes the file path, client name and content straight through to UCClient and returns
        // its result.
        return UCClient.getInstance().uploadLog(filePath, clientName, content);
    }
    
    /**
     * 同步应用列表数据
     */
    public ReturnMessage getAppListFromServer() {
        // The list is saved to the DAO as a whole, then each non-null entry is also cached in
        // AppInfoMgr under its appId; a failed or empty response leaves both untouched.
        ReturnMessage rm = UCClient.getInstance().requestAppList();
        if (rm.isSuccessFul()) {
            if (rm.body != null) {
                List<AppInfo> appInfoList = (List<AppInfo>) rm.body;
                AppFactory.getAppInfoDAO().saveOrUpdateAppList(appInfoList);
                for (AppInfo info : appInfoList) {
                    if (info != null) {
                        AppInfoMgr.getInstance().putAppInfo(info.appId, info);
                    }
                }
            }
        }
        return rm;
    }
    
    /**
     * 同步账号绑定信息
     */
    public void getAccountBindInfo() {
        // When no user is logged in, no request is made and nothing is stored; only an error is
        // logged.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            ReturnMessage rm = UCConfClient.getInstance().requestGetExchangeBindingInfo(user.userID,
                    user.loginSessionID);
            // A failed request or empty body stores CalendarBindInfo(false), so the application
            // holds bind info after every request, and initCalendarId runs in both cases.
            if (rm.isSuccessFul() && rm.body != null) {
                CalendarBindInfo info = (CalendarBindInfo) rm.body;
                MyApplication.getInstance().setBindInfo(info);
            } else {
                CalendarBindInfo info = new CalendarBindInfo(false);
                MyApplication.getInstance().setBindInfo(info);
            }
            CalendarUtil.initCalendarId();
        } else {
            LogUtil.e(TAG, "getAccountBindInfo failed with invalid user info");
        }
    }
    
    /**
     * 查询会议的第三方系统映射id接口
     */
    public ReturnMessage requestGetExchangeSyncInfo(Conference conference) {
        /** 向服务器查询映射ID */
        long eventId = conference.eventID;
        // The single event id is sent as a one-element array, so only the first entry of the
        // result is looked at.
        long[] events = {eventId};
        ReturnMessage rm = UCConfClient.getInstance().requestGetExchangeSyncInfo(events);
        if (rm != null && rm.isSuccessFul() && rm.body != null) {
            CalendarEventSyncInfo[] result_userEventIDList = (CalendarEventSyncInfo[]) rm.body;
            // An empty result array is logged and leaves the conference and the database
            // untouched; a null or failed response is returned as is.
            if (result_userEventIDList.length > 0) {
                CalendarEventSyncInfo resultInfo = result_userEventIDList[0];
                // The conference and its stored row are updated only when hasExternalId()
                // returns true.
                if (resultInfo.hasExternalId()) {
                    conference.externalId = resultInfo.externalId;
                    conference.lastSyncDate = resultInfo.syncTime;
                    LogUtil.i(TAG, "requestGetExchangeSyncInfo->, conference.externalId=%s ", conference.externalId);
                    // Both the in-memory conference and its database row get the same external id
                    // and sync time.
                    AppFactory.getConferenceDAO().updateConfSyncData(conference.eventID, conference.externalId,
                            conference.lastSyncDate);
                } else {
                    LogUtil.i(TAG, "requestGetExchangeSyncInfo-> return null.not update db. ");
                }
            } else {
                LogUtil.i(TAG, "requestGetExchangeSyncInfo-> success,but rm.body is null");
            }
        }
        return rm;
    }
    
    /**
     * 上传更新与第三方系统映射id接口，并保存到本地数据库
     */
    public ReturnMessage requestSetExchangeSyncInfo(long cid, String exUserEventID, long syncTime) {
        // The local mapping is saved whether or not the server call succeeded, and the caller gets
        // the server's result.
        ReturnMessage rm = UCConfClient.getInstance().requestSetExchangeSyncInfo(cid, exUserEventID);
        LogUtil.i(TAG, " requestSetExchangeSyncInfo->  save externalId to db.");
        AppFactory.getConferenceDAO().updateConfSyncData(cid, exUserEventID, syncTime);
        return rm;
    }
}
