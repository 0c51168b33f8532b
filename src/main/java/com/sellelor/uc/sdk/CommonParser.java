/*
 * Turns the data object of a login response into a UserInfo. praserLoginResponse reads the session
 * and server fields at the top level. It hands the profile object to parseProfileData and the
 * app_config array to parseMsgAppConfig. It then reads the optional server blocks, limits and
 * feature switches. Keys read with get* (user_id, session_id, cluster_url, profile,
 * profile.user_account) throw JSONException to the caller when missing, while opt* keys fall back
 * to defaults. The parser keeps no state between calls.
 */
package com.sellelor.uc.sdk;

import android.util.Log;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.settings.BBSConfig;
import com.sellelor.uc.biz.settings.MsgAppInfo;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser {
    private static final String TAG = "CommonParser";

    /**
     * Returns null only for a null jsonData; otherwise it returns one new UserInfo. A missing
     * required key aborts with JSONException instead of yielding a partly filled object.
     */
    public UserInfo praserLoginResponse(JSONObject jsonData) throws JSONException {
        if(jsonData == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userID = jsonData.getInt("user_id");
        userInfo.loginSessionID = jsonData.getString("session_id");
        userInfo.cluster_url = jsonData.getString("cluster_url");
        // optString and optInt without a fallback yield "" and 0 for absent keys, so an absent
        // boot page or res_id is stored as those values, not null.
        userInfo.meetingBootUrl = jsonData.optString("download_boot_page");
        userInfo.resourceId = jsonData.optInt("res_id");

        JSONObject profile = jsonData.getJSONObject("profile");
        parseProfileData(profile, userInfo);

        // ucas_https takes precedence, and the plain ucas block is consulted only when ucas_https
        // is absent or not an object; with neither, token, channelName and ucasAddress keep the
        // values UserInfo starts with.
        JSONObject ucasHttpsJson = jsonData.optJSONObject("ucas_https");
        if(ucasHttpsJson != null) {
            userInfo.token = ucasHttpsJson.optString("token");
            userInfo.channelName = ucasHttpsJson.optString("cname");
            userInfo.ucasAddress = ucasHttpsJson.optString("domain");
        } else {
            LogUtil.i(TAG, "parseLoginResp->not found ucas https data, will use ucas data");
            JSONObject ucasJson = jsonData.optJSONObject("ucas");
            if(ucasJson != null) {
                userInfo.token = ucasJson.optString("token");
                userInfo.channelName = ucasJson.optString("cname");
                userInfo.ucasAddress = ucasJson.optString("domain");
            } else {
                LogUtil.w(TAG, "parseLoginResp->not found ucas data");
            }
        }

        // The fs domain is assigned before fs_config is read so that a non-empty fs_config domain
        // can override it.
        JSONObject fsJson = jsonData.optJSONObject("fs");
        if(fsJson != null) {
            userInfo.fsAddress = fsJson.optString("domain");
        }

        // fs_config arrives as a string holding JSON, so it is parsed separately; a parse failure
        // is only logged and the fs block's domain stays in place. Example: fs.domain "A" and
        // fs_config "{\"domain\":\"B\",\"onPremMode\":1}" give fsAddress "B" and isPublicFs false.
        String fsConfigStr = jsonData.optString("fs_config");
        if(!StringUtil.isEmpty(fsConfigStr)) {
            try {
                JSONObject fsConfigJson = new JSONObject(fsConfigStr);
                String fsAddress = fsConfigJson.optString("domain");
                if(!StringUtil.isEmpty(fsAddress)) {
                    userInfo.fsAddress = fsAddress;
                }
                // isPublicFs is written only when the key exists; onPremMode 0, or a value optInt
                // cannot read as a number, gives true.
                if(fsConfigJson.has("onPremMode")) {
                    int onPremMode = fsConfigJson.optInt("onPremMode", 0);
                    userInfo.isPublicFs = (onPremMode == 0);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "parseLoginResp->parse fs config error: ", e);
            }
        }

        JSONObject emojiServerJson = jsonData.optJSONObject("emojiserver");
        if(emojiServerJson != null) {
            userInfo.emojiAddress = emojiServerJson.optString("domain");
        }
        JSONObject todoTaskServerJson = jsonData.optJSONObject("todotaskserver");
        if(todoTaskServerJson != null) {
            // The explicit null fallback leaves tudouServerUrl null, not "", when the domain key
            // is missing; the bbs domains below use the same fallback.
            userInfo.tudouServerUrl = todoTaskServerJson.optString("domain", null);
            Log.i(TAG, "praserLoginResponse: tudouServerUrl : " + userInfo.tudouServerUrl);
        }
        JSONObject bbsConfigJson = jsonData.optJSONObject("bbs_config");
        if(bbsConfigJson != null) {
            BBSConfig bbsConfig = new BBSConfig();
            bbsConfig.httpDomain = bbsConfigJson.optString("http_domain", null);
            bbsConfig.httpsDomain = bbsConfigJson.optString("https_domain", null);
            userInfo.bbsConfig = bbsConfig;
        }
        //解析硬视通IP列表
        JSONArray hardwareVideoIpList = jsonData.optJSONArray("hardware_video_ip_list");
        if(hardwareVideoIpList != null) {
            // Entries are appended to the existing list, and non-string entries become their JSON
            // text, e.g. the number 5 is added as "5".
            for(int index=0;index < hardwareVideoIpList.length();index++) {
                userInfo.config.hardwareIPList.add(hardwareVideoIpList.get(index).toString());
            }
        }
        // 解析会议号管理员信息
        JSONObject meetingManagerJson = jsonData.optJSONObject("meetingmanager");
        if(meetingManagerJson != null) {
            // MeetingManager is an inner class, so it is instantiated through this userInfo;
            // without the block, manager keeps its initial value.
            userInfo.manager = userInfo.new MeetingManager();
            userInfo.manager.role = meetingManagerJson.optInt("role");
            userInfo.manager.url = meetingManagerJson.optString("mobileUrl");
        }
        JSONObject groupConfigJson = jsonData.optJSONObject("group_config");
        if(groupConfigJson != null) {
            // Only the "default" entry of group_config is read; any limit missing there becomes 0.
            JSONObject configJson = groupConfigJson.optJSONObject("default");
            if(configJson != null) {
                userInfo.config.groupCountLimit = configJson.optInt("group_count");
                userInfo.config.groupMemberLimit = configJson.optInt("member_count");
                userInfo.config.smallMemberLimit = configJson.optInt("small_member_count");
            }
        }
        JSONArray msgAppArray = jsonData.optJSONArray("app_config");
        // A null array is handled inside the call by logging, leaving msgAppList untouched.
        parseMsgAppConfig(msgAppArray, userInfo);


        JSONObject siteConfig = jsonData.optJSONObject("site_config");
        if(siteConfig != null) {
            // The listed flags are reset to 0 only when site_config carries a visable array;
            // without it they keep UserInfo's initial values.
            JSONArray array = siteConfig.optJSONArray("visable");
            if(array != null) {
                userInfo.config.imType = 0;
                userInfo.config.calendarType = 0;
                userInfo.config.confType = 0;
                userInfo.config.callType = 0;
                userInfo.config.appCenterType = 0;
                userInfo.config.appMomentsType = 0;
                userInfo.config.appScanType = 0;
                userInfo.config.cloud_meeting = 0;
                userInfo.config.meeting_room = 0;
                userInfo.config.meeting_email_participant = 0;
                userInfo.config.document = 0;
                userInfo.config.bbs_task_receive =  0;
                // 转发语音通话给其他手机
                userInfo.config.conf_call_forward = 0;
                userInfo.config.broadcast_station = 0;
                userInfo.config.chat = 0;
                // 硬视通接口
                userInfo.config.hardware_video = 0;
                // 硬终端接口
                userInfo.config.hardware_box = 0;
                userInfo.config.join_conf_lync = 0;
                // Names match exactly and case-sensitively, unknown names are ignored, and a
                // repeated name just sets the same value again. Most switches become 2, while
                // forward_conf_call and trip_reminder set 1. Example: ["im","chat"] gives imType 2
                // and chat 2, and calendarType, confType and the other reset flags stay 0.
                for(int i = 0; i < array.length(); i++) {
                    String flag = array.getString(i);
                    if("im".equals(flag)) {
                        userInfo.config.imType = 2;
                    } else if("calendar".equals(flag)) {
                        userInfo.config.calendarType = 2;
                    } else if("conf".equals(flag)) {
                        userInfo.config.confType = 2;
                    } else if("call".equals(flag)) {
                        userInfo.config.callType = 2;
                    } else if("app_center".equals(flag)) {
                        userInfo.config.appCenterType = 2;
                    } else if("app_moments".equals(flag)) {
                        userInfo.config.appMomentsType = 2;
                    } else if("scan".equals(flag)) {
                        userInfo.config.appScanType = 2;
                    } else if("cloud_disk".equals(flag)) {
                        userInfo.config.cloudDiskType = 2;
                    } else if("pbx".equals(flag)) {
                    } else if("cloud_meeting".equals(flag)) {
                        userInfo.config.cloud_meeting = 2;
                    } else if("meeting_room".equals(flag)) {
                        userInfo.config.meeting_room = 2;
                    } else if("external_contacts_in_meeting".equals(flag)) {
                        userInfo.config.meeting_email_participant = 2;
                    } else if("document".equals(flag)) {
                        userInfo.config.document = 2;
                    }else if("bbs_task_receive".equals(flag)){
                        userInfo.config.bbs_task_receive =2;
                    }else if("todotask".equals(flag)){
                        userInfo.config.todoTaskType = 2;
                        // 转发语音通话给其他手机
                    }else if("forward_conf_call".equals(flag)){
                        userInfo.config.conf_call_forward = 1;
                    }else if("forward_pbx_call".equals(flag)){
                    }else if("trip_reminder".equals(flag)){
                        userInfo.config.trip_remind = 1;
                    }else if("broadcast_station".equals(flag)){
                        userInfo.config.broadcast_station = 2;
                    }else if("chat".equals(flag)){
                        userInfo.config.chat = 2;
                    }else if("hardware_video".equals(flag)) {
                        userInfo.config.hardware_video = 2;
                    }else if("hardware_box".equals(flag)) {
                        userInfo.config.hardware_box = 2;
                    }else if("lync".equals(flag)) {
                        userInfo.config.join_conf_lync = 2;
                    }
                }
            }
        }
        return userInfo;
    }

    /**
     * Builds a new list and assigns it only after every element parsed, so an element that is not
     * an object or lacks app_id or app_name drops the whole list (logged) and msgAppList keeps its
     * previous value; an empty array yields an empty list.
     */
    private void parseMsgAppConfig(JSONArray array, UserInfo userInfo) {
        if(array == null) {
            LogUtil.e(TAG, "parseMsgAppConfig->invalid app json null");
            return;
        }
        try {
            final int length = array.length();
            List<MsgAppInfo> appList = new ArrayList<MsgAppInfo>(length);
            JSONObject appJson = null;
            for(int i = 0; i < length; i++) {
                appJson = array.getJSONObject(i);
                MsgAppInfo appInfo = new MsgAppInfo();
                appInfo.appId = appJson.getLong("app_id");
                appInfo.appName = appJson.getString("app_name");
                appInfo.siteId = appJson.optInt("site_id");
                appList.add(appInfo);
            }

            userInfo.msgAppList = appList;
            LogUtil.i(TAG, "parseMsgAppConfig->app size: %d", length);
        } catch(Exception e) {
            LogUtil.w(TAG, "parseMsgAppConfig->json exception: %s", e.getMessage());
        }
    }

    /**
     * profile must be non-null; the caller guarantees this because getJSONObject throws rather
     * than returning null. Of the keys read here, only user_account is required.
     */
    private void parseProfileData(JSONObject profile, UserInfo user) throws JSONException {
        // With the key absent, changing the password counts as allowed; with it present, only the
        // value 1 allows it.
        if(profile.has("is_allow_change_pwd")) {
            user.isAllowChangePwd = (profile.optInt("is_allow_change_pwd") == 1);
        } else {
            user.isAllowChangePwd = true;
        }
        user.siteID = profile.optInt("site_id");
        user.customCode = profile.optString("customer_code");
        // personal_sign is URL-decoded before it is stored.
        user.personal_sign = StringUtil.urlDecode(profile.optString("personal_sign"));// 个性签名

        user.userAccount = profile.getString("user_account");
        user.accountStatus = profile.optInt("account_status");
        user.cardVersion = profile.optLong("card_version", 0);

        user.realName = profile.optString("display_name");
        user.realNameEn = profile.optString("name_pinyin");
        user.userKey = profile.optString("user_key");

        user.deptID = profile.optInt("department_id");
        user.deptName = profile.optString("department");
        user.position = profile.optString("position");
        user.avatarUrl = profile.optString("avatar");
        user.lastLogoutTime = profile.optLong("last_logout_time");

        user.detail.email = profile.optString("email");
        user.detail.sex = profile.optInt("sex");
        user.detail.mobile = profile.optString("mobile");
        user.detail.workPhone = profile.optString("fix_tel");
        user.detail.isLDAP = (profile.optInt("is_ldap") == 1);
        user.detail.role = profile.optInt("is_ecology");
        user.detail.pbxNumber = profile.optString("pbx_code");
        user.needInitialPwdModify = (profile.optInt("force_change_pwd") == 1);
        user.pwdExpiredDays = profile.optInt("pwd_expired_days");
        // device is set to 2 on every parse, independent of the response.
        user.contacterStatus.device = 2;
    }
}
