package com.sellelor.uc.rest;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.Available;
import com.sellelor.uc.activity.call.CallAudioInfo;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSContent;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.BBSConfig;
import com.sellelor.uc.biz.settings.CustomURLInfo;
import com.sellelor.uc.biz.settings.MsgAppInfo;
import com.sellelor.uc.biz.settings.UserConfig;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.WelcomPageImage;
import com.sellelor.uc.mq.msgparser.ContentParserProxy;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CloudType;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PriType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.sellelor.uc.thrift.UcMessageBody;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields, so calls do not depend on each other or on their order. Methods differ
 * in how they fail: some throw JSONException to the caller, some log and return null or an empty
 * list, and the search helpers skip bad entries one by one.
 */
public class ResponseParser
{
    /**
     * Tag passed to every LogUtil call in this class, so all of its log lines can be filtered
     * together.
     */
    private static final String TAG = "ResponseParser";

    /**
     * 解析用户登陆的响应数据
     * 
     * @param jsonObj
     *            Http的响应json对象
     * @return 返回数据
     * @throws JSONException
     */
    public Map<String, Object> parseLoginResponse(JSONObject jsonObj) throws JSONException
    {
        // A null body is reported as JSONException, so callers handle it the same way as malformed
        // data.
        if (jsonObj == null)
            throw new JSONException("param of jsonObj is null");

        Map<String, Object> lr = new HashMap<String, Object>(5);
        JSONObject od = null;

        // The login "data" may arrive as an array whose first element is the payload or as a plain
        // object. The array form is tried first, and any failure, including "data" being an
        // object, falls back to reading it as an object. If that also fails, getJSONObject throws
        // out of the method.
        try
        {
            JSONArray jaTmp = jsonObj.getJSONArray("data");
            od = jaTmp.getJSONObject(0);
        }
        catch (Exception e)
        {
            od = jsonObj.getJSONObject("data");
            LogUtil.d(TAG, "parseLoginResponse->exception: %s", e.getMessage());
        }

        // user_id and session_id are required: getInt and getString throw JSONException when they
        // are missing, which aborts the whole login parse. Every other field uses an opt getter
        // and defaults to 0, an empty string or null.
        int userId = od.getInt("user_id");
        lr.put("user_id", userId);

        UserInfo uinfo = new UserInfo();
        uinfo.userID = userId;
        uinfo.loginSessionID = od.getString("session_id");
        uinfo.resourceId = od.optInt("res_id");

        // UCAS connection data is read from "ucas_https" when present, otherwise from "ucas". Both
        // carry the same four keys. When neither exists, token, channel and addresses keep their
        // UserInfo defaults and only a warning is logged.
        JSONObject tmpObj = od.optJSONObject("ucas_https");
        if (tmpObj != null)
        {
            // 获取新的UCAS信息
            uinfo.token = tmpObj.optString("token");
            uinfo.channelName = tmpObj.optString("cname");
            uinfo.ucasAddress = tmpObj.optString("domain");
            uinfo.ucasAddressIP = tmpObj.optString("ip");
        }
        else
        {
            // 兼容旧版本的UCAS信息
            LogUtil.i(TAG, "parseLoginResp->not found ucas https data, will use ucas data");
            tmpObj = od.optJSONObject("ucas");
            if (tmpObj != null)
            {
                uinfo.token = tmpObj.optString("token");
                uinfo.channelName = tmpObj.optString("cname");
                uinfo.ucasAddress = tmpObj.optString("domain");
                uinfo.ucasAddressIP = tmpObj.optString("ip");
            }
            else
            {
                LogUtil.w(TAG, "parseLoginResp->not found ucas data");
            }
        }

        // 获取FS地址信息
        tmpObj = od.optJSONObject("fs");
        // Sets the file server domain from the "fs" object. The fs_config block below may still
        // replace it, so the order of these two blocks matters.
        if (tmpObj != null)
        {
            uinfo.fsAddress = tmpObj.optString("domain");
        }

        // 如果存在fs_config，一率使用fs_config中的地址
        String fs_config = od.optString("fs_config");
        // fs_config is a JSON object embedded as a string. A non-empty "domain" in it overrides
        // the "fs" domain set above. onPremMode 0 marks the file server as public and any other
        // value, such as 1, as not public; without the key isPublicFs keeps its default. A parse
        // error is only logged and leaves the earlier values in place.
        if (!StringUtil.isEmpty(fs_config))
        {
            try
            {
                JSONObject fs_config_obj = new JSONObject(fs_config);

                String domain = fs_config_obj.optString("domain");
                if (!StringUtil.isEmpty(domain))
                {
                    uinfo.fsAddress = domain;
                }

                if (fs_config_obj.has("onPremMode"))
                {
                    uinfo.isPublicFs = fs_config_obj.optInt("onPremMode", 0) == 0;
                }
            }
            catch (Exception ex)
            {
                LogUtil.e(TAG, "parseLoginResp->parse fs config error: ", ex);
            }
        }

        // 获取中继服务地址信息
        tmpObj = od.optJSONObject("relayserver");
        if (tmpObj != null)
        {
            uinfo.relayAddress = tmpObj.optString("domain");
        }

        // 获取表情服务地址信息
        tmpObj = od.optJSONObject("emojiserver");
        if (tmpObj != null)
        {
            uinfo.emojiAddress = tmpObj.optString("domain");
        }

        // 获得更新url
        tmpObj = od.optJSONObject("upgradeserver");
        // The upgrade URLs use null as the fallback, so an absent key leaves null rather than an
        // empty string, and callers can tell a missing URL from a blank one.
        if (tmpObj != null)
        {
            CustomURLInfo urlInfo = new CustomURLInfo();
            urlInfo.upgradeVersionURL = tmpObj.optString("upgradeserver_url", null);
            urlInfo.upgradePackageURL = tmpObj.optString("package_info_url", null);
            urlInfo.upgradeDownloadURL = tmpObj.optString("package_download_url", null);

            uinfo.urlInfo = urlInfo;
        }

        tmpObj = od.optJSONObject("todotaskserver");
        if (tmpObj != null)
        {
            CustomURLInfo urlInfo = new CustomURLInfo();
            uinfo.tudouServerUrl = tmpObj.optString("domain", null);
        }

        // Both BBS domains fall back to null. bbsConfig is set only when the object exists, so a
        // login without it leaves uinfo.bbsConfig at its default.
        tmpObj = od.optJSONObject("bbs_config");
        if (tmpObj != null)
        {
            BBSConfig bbsConfig = new BBSConfig();
            bbsConfig.httpDomain = tmpObj.optString("http_domain", null);
            bbsConfig.httpsDomain = tmpObj.optString("https_domain", null);
            uinfo.bbsConfig = bbsConfig;
        }

        // The push domain goes into the result map under "push" only when it is non-empty, so
        // callers must treat that key as optional.
        tmpObj = od.optJSONObject("push");
        if (tmpObj != null)
        {
            String pushAddress = tmpObj.optString("domain");
            if (!TextUtils.isEmpty(pushAddress))
            {
                lr.put("push", pushAddress);
            }
        }

        // 账户全局配置参数
        if (uinfo.config == null)
            uinfo.config = new UserConfig();
        // site_config drives which modules are visible. cloud_disk_type defaults to -1 when it is
        // missing, which the "cloud_disk" entry below checks to decide whether it may set the
        // value.
        tmpObj = od.optJSONObject("site_config");
        if (tmpObj != null)
        {
            uinfo.config.cloudDiskType = tmpObj.optInt("cloud_disk_type", -1);
            JSONArray ja = tmpObj.optJSONArray("visable");
            if (ja != null)
            {
                // 模块开关，默认为不显示
                uinfo.config.imType = 0;
                uinfo.config.calendarType = 0;
                uinfo.config.confType = 0;
                uinfo.config.callType = 0;
                uinfo.config.appCenterType = 0;
                uinfo.config.appMomentsType = 0;
                uinfo.config.appScanType = 0;
                uinfo.config.cloud_meeting = 0;
                uinfo.config.meeting_room = 0;
                uinfo.config.meeting_email_participant = 0;
                uinfo.config.document = 0;
                uinfo.config.bbs_task_receive = 0;
                uinfo.config.conf_call_forward = 0;
                uinfo.config.broadcast_station = 0;
                uinfo.config.chat = 0;
                uinfo.config.hardware_video = 0;
                uinfo.config.hardware_box = 0;
                uinfo.config.join_conf_lync = 0;
                // Unknown names fall through every branch and change nothing, and a repeated name
                // just sets the same switch again. Most switches take 2 when enabled, while
                // forward_conf_call and trip_reminder take 1. "pbx" and "forward_pbx_call" are
                // accepted but set nothing.
                for (int i = 0; i < ja.length(); i++)
                {
                    String item = ja.getString(i);
                    if ("im".equals(item))
                        uinfo.config.imType = 2;
                    else if ("calendar".equals(item))
                        uinfo.config.calendarType = 2;
                    else if ("conf".equals(item))
                        uinfo.config.confType = 2;
                    else if ("call".equals(item))
                        uinfo.config.callType = 2;
                    else if ("app_center".equals(item))
                        uinfo.config.appCenterType = 2;
                    else if ("app_moments".equals(item))
                        uinfo.config.appMomentsType = 2;
                    else if ("scan".equals(item))
                        uinfo.config.appScanType = 2;
                    else if ("cloud_disk".equals(item))
                    {
                        // 未配置site.xml的云盘开关时，获取登录接口的模块设置
                        if (uinfo.config.cloudDiskType == -1)
                            uinfo.config.cloudDiskType = 2;
                    }
                    else if ("pbx".equals(item))
                    {
                        // 不设置任何开关
                    }
                    else if ("cloud_meeting".equals(item))
                    {
                        // Each of the following branches enables one module switch that the reset
                        // above set to 0.
                        uinfo.config.cloud_meeting = 2;
                    }
                    else if ("meeting_room".equals(item))
                    {
                        uinfo.config.meeting_room = 2;
                    }
                    else if ("external_contacts_in_meeting".equals(item))
                    {
                        uinfo.config.meeting_email_participant = 2;
                    }
                    else if ("document".equals(item))
                    {
                        uinfo.config.document = 2;
                    }
                    else if ("bbs_task_receive".equals(item))
                    {
                        uinfo.config.bbs_task_receive = 2;
                    }
                    else if ("todotask".equals(item))
                    {
                        uinfo.config.todoTaskType = 2;
                    }
                    else if ("forward_conf_call".equals(item))
                    {
                        uinfo.config.conf_call_forward = 1;
                    }
                    else if ("forward_pbx_call".equals(item))
                    {
                        // 不设置任何开关
                    }
                    else if ("trip_reminder".equals(item))
                    {
                        uinfo.config.trip_remind = 1;
                    }
                    else if ("broadcast_station".equals(item))
                    {
                        uinfo.config.broadcast_station = 2;
                    }
                    else if ("chat".equals(item))
                    {
                        uinfo.config.chat = 2;
                    }
                    else if ("hardware_video".equals(item))
                    {
                        uinfo.config.hardware_video = 2;
                    }
                    else if ("hardware_box".equals(item))
                    {
                        uinfo.config.hardware_box = 2;
                    }
                    else if ("lync".equals(item))
                    {
                        uinfo.config.join_conf_lync = 2;
                    }
                }
            }

            // hardware_video_ip_list is read from the top-level login payload, not from
            // site_config, but only when site_config exists. Each entry is stringified with
            // toString, so numeric entries are accepted too. The addresses are appended to
            // whatever hardwareIPList already holds.
            ja = od.optJSONArray("hardware_video_ip_list");
            if (ja != null)
            {
                for (int i = 0; i < ja.length(); i++)
                {
                    String ip = ja.get(i).toString();
                    uinfo.config.hardwareIPList.add(ip);
                }
            }

            // is_allow_change_pwd defaults to 1, so a missing key allows password changes.
            // is_use_suffix is true for any non-zero value and false when the key is missing.
            uinfo.config.isAllowChangePwd = tmpObj.optInt("is_allow_change_pwd", 1) == 1;
            uinfo.config.loginNameUseSuffix = tmpObj.optInt("is_use_suffix") == 0 ? false : true;
            uinfo.config.loginNameSuffix = tmpObj.optString("login_name_suffix");
            // The PBX status from site_config goes onto the user's detail record rather than the
            // config.
            uinfo.detail.pbxStatus = tmpObj.optInt("pbx_status");
        }

        tmpObj = od.optJSONObject("meetingmanager");
        if (tmpObj != null)
        {
            // MeetingManager is an inner class of UserInfo, so it is created through the uinfo
            // instance. It is created only when "meetingmanager" is present; otherwise
            // uinfo.manager keeps its default.
            uinfo.manager = uinfo.new MeetingManager();
            uinfo.manager.role = tmpObj.optInt("role");
            uinfo.manager.url = tmpObj.optString("mobileUrl");
        }

        // Group limits come from group_config.default. If either object is missing, the limits are
        // not touched; if a key inside "default" is missing, that limit becomes 0.
        tmpObj = od.optJSONObject("group_config");
        if (tmpObj != null)
        {
            tmpObj = tmpObj.optJSONObject("default");
            if (tmpObj != null)
            {
                uinfo.config.groupCountLimit = tmpObj.optInt("group_count");
                uinfo.config.groupMemberLimit = tmpObj.optInt("member_count");
                uinfo.config.smallMemberLimit = tmpObj.optInt("small_member_count");
            }
        }

        // 获取PBX配置信息
        parsePBXConfig(od.optString("pbx"), uinfo.config);

        // 获取profile信息
        parseProfileData(od.optJSONObject("profile"), uinfo);

        // A missing app_config leaves msgAppList unchanged; otherwise the list is replaced by the
        // parsed apps.
        parseMsgAppConfig(od.optJSONArray("app_config"), uinfo);

        // On a normal return the map always holds "user_id" and "profile". "push" is present only
        // when a push domain was found.
        lr.put("profile", uinfo);

        // This is set after uinfo has gone into the map, but the map holds the same object, so the
        // caller still sees the value.
        uinfo.meetingBootUrl = od.optString("download_boot_page");
        return lr;
    }

    private void parseMsgAppConfig(JSONArray array, UserInfo uinfo)
    {
        // app_id and app_name are required. If any entry lacks them or is not an object, the
        // exception is caught and msgAppList is left unchanged, so the entries parsed before it
        // are discarded too.
        if (array == null)
        {
            LogUtil.e(TAG, "parseMsgAppConfig->invalid app json null");
            return;
        }

        try
        {
            int length = array.length();
            JSONObject tmpObj;
            List<MsgAppInfo> infos = new ArrayList<MsgAppInfo>(length);
            MsgAppInfo item;
            for (int i = 0; i < length; i++)
            {
                tmpObj = array.getJSONObject(i);
                item = new MsgAppInfo();
                item.appId = tmpObj.getLong("app_id");
                item.appName = tmpObj.getString("app_name");
                item.siteId = tmpObj.optInt("site_id");
                infos.add(item);
            }

            uinfo.msgAppList = infos;

            LogUtil.i(TAG, "parseMsgAppConfig->app size: %d", length);
        }
        catch (Exception e)
        {
            LogUtil.w(TAG, "parseMsgAppConfig->json exception: %s", e.getMessage());
        }

    }

    private void parsePBXConfig(String json, UserConfig uconfig)
    {
        // The pbx value is a JSON object serialized as a string. optString returns an empty string
        // for a missing key, so the parse below throws and is logged. developerKey and token fall
        // back to null when their keys are absent.
        if (json == null || uconfig == null)
        {
            LogUtil.w(TAG, "parsePBXConfig->invalid param pbxData = %s, uconfig = %s", json, uconfig);
            return;
        }

        try
        {
            JSONObject jobj = new JSONObject(json);
            uconfig.pbxDeveloperKey = jobj.optString("developerKey", null);
            uconfig.pbxToken = jobj.optString("token", null);
        }
        catch (JSONException e)
        {
            LogUtil.w(TAG, "parsePBXConfig->json exception: %s", e.getMessage());
        }
    }

    private void parseProfileData(JSONObject profileObj, UserInfo uinfo)
    {
        // Copies the login profile onto UserInfo and its detail record and expects a non-null
        // profile object. is_ldap counts as true only when it equals 1.
        uinfo.isLdap = profileObj.optInt("is_ldap", 0) == 1;

        // is_allow_change_pwd is true only for 1 when the key is present, and true when the key is
        // absent.
        if (profileObj.has("is_allow_change_pwd"))
        {
            uinfo.isAllowChangePwd = profileObj.optInt("is_allow_change_pwd") == 1;
        }
        else
        {
            uinfo.isAllowChangePwd = true;
        }

        uinfo.siteID = profileObj.optInt("site_id");
        uinfo.customCode = profileObj.optString("customer_code");
        // The personal signature arrives URL-encoded and is decoded here. Contact and search
        // parsers decode it the same way.
        uinfo.personal_sign = StringUtil.urlDecode(profileObj.optString("personal_sign"));
        uinfo.userAccount = profileObj.optString("user_account");
        uinfo.accountStatus = profileObj.optInt("account_status");
        uinfo.cardVersion = profileObj.optLong("card_version", 0);
        uinfo.realName = profileObj.optString("display_name");
        uinfo.realNameEn = profileObj.optString("name_pinyin");
        uinfo.userKey = profileObj.optString("user_key");
        uinfo.deptID = profileObj.optInt("department_id");
        uinfo.deptName = profileObj.optString("department");
        uinfo.position = profileObj.optString("position");
        uinfo.avatarUrl = profileObj.optString("avatar");
        uinfo.lastLogoutTime = profileObj.optLong("last_logout_time");

        uinfo.detail.email = profileObj.optString("email");
        uinfo.detail.sex = profileObj.optInt("sex");
        uinfo.detail.mobile = profileObj.optString("mobile");
        uinfo.detail.workPhone = profileObj.optString("fix_tel");
        // detail.isLDAP is true only for exactly 1 here, while the contact parsers treat any
        // non-zero is_ldap as LDAP.
        uinfo.detail.isLDAP = profileObj.optInt("is_ldap") == 1;
        // The role comes from "is_ecology" for the logged-in user; the contact parsers read
        // "is_ecology_user" instead.
        uinfo.detail.role = profileObj.optInt("is_ecology");
        uinfo.detail.pbxNumber = profileObj.optString("pbx_code");

        // 是否需要进行新密码设置
        uinfo.needInitialPwdModify = profileObj.optInt("force_change_pwd") == 1;
        uinfo.pwdExpiredDays = profileObj.optInt("pwd_expired_days");

        // 是否首次登录
        uinfo.firstLoginApp = profileObj.optInt("is_first_login") == 1;

        // The logged-in user's status defaults to online, while the contact parsers default to
        // offline. device is set to the constant 2 whatever the response says.
        uinfo.contacterStatus.status =
                profileObj.optInt("status", Constants.CONTACTER_STATE_ONLINE);
        uinfo.contacterStatus.device = 2;

        // 解析新增加的标签信息
        uinfo.toCompleteTagList = parseCustomTags(profileObj.optJSONArray("new_tags"), true);
    }

    /**
     * 解析升级URL信息
     * 
     * @param jsonObject
     * @return
     */
    public CustomURLInfo parseUpgradeURLResponse(JSONObject jsonObject)
    {
        // Returns null when "data" is missing or when any of the three URLs is absent, because
        // getString throws and the catch resets urlInfo. site_id is optional and defaults to 0.
        CustomURLInfo urlInfo = null;
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null)
        {
            LogUtil.w(TAG, "parseUpgradeURLResponse->not found data from response");
            return urlInfo;
        }

        try
        {
            urlInfo = new CustomURLInfo();

            urlInfo.upgradeVersionURL = dataObject.getString("upgradeserver_url");
            urlInfo.upgradePackageURL = dataObject.getString("package_info_url");
            urlInfo.upgradeDownloadURL = dataObject.getString("package_download_url");
            urlInfo.siteId = dataObject.optInt("site_id");
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "parseUpgradeURLResponse->exception: %s", e.getMessage());
            urlInfo = null;
        }

        return urlInfo;
    }

    /**
     * <p>
     * parse customer tag
     * </p>
     * 
     * @param tagJson
     * @param newTags
     * @return
     */
    public List<CustomTag> parseCustomTags(JSONArray tagJson, boolean newTags)
    {
        // Returns null for a null array and also when any entry fails, so one bad tag discards the
        // whole list. An empty array gives an empty list. When tag_scope is absent, new tags get
        // scope 2 and other tags get scope 0.
        List<CustomTag> customTags = null;

        if (tagJson != null)
        {
            try
            {
                int tagNum = tagJson.length();

                customTags = new ArrayList<CustomTag>();
                CustomTag customTag = null;
                for (int i = 0; i < tagNum; i++)
                {
                    customTag = new CustomTag();

                    JSONObject tagObj = tagJson.getJSONObject(i);
                    customTag.tagId = tagObj.optInt("tag_id");

                    customTag.tagName = tagObj.optString("tag_name");
                    customTag.tagValue = tagObj.optString("tag_value");
                    // 标识是系统标签还是用户标签
                    // 如果是新标签需要完善信息，标签值得作用域需要重新设置下
                    if (tagObj.has("tag_scope"))
                    {
                        customTag.tagScope = tagObj.optInt("tag_scope");
                    }
                    else
                    {
                        customTag.tagScope = newTags ? 2 : 0;
                    }

                    customTag.tagType = tagObj.optInt("tag_type");
                    customTag.tagFlag = tagObj.optInt("tag_flag");
                    customTag.userId = tagObj.optInt("user_id");

                    customTag.value_length = tagObj.optInt("tag_value_length");
                    customTag.is_edit = tagObj.optInt("is_edit");
                    customTag.tag_order = tagObj.optInt("tag_order");

                    customTags.add(customTag);
                }

            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "parseCustomTags->exception: %s", e.getLocalizedMessage());
                customTags = null;
            }
        }
        else
        {
            LogUtil.d(TAG, "parseCustomTags->custom tag array is null");
        }
        return customTags;
    }

    /**
     * parser contacter list
     * 
     * @param jsonObject
     * @param isMyContacter
     * @return
     * @throws JSONException
     */
    public List<Contacter> parseContacterListResponse(JSONObject jsonObject, boolean isMyContacter)
            throws JSONException
    {
        // A missing "data" array yields an empty list. Contacts without site_id fall back to the
        // current site, which is read once before the loop.
        JSONArray dataArray = jsonObject.optJSONArray("data");
        int numberOfContacter = (dataArray == null) ? 0 : dataArray.length();
        int curSiteId = MyApplication.getInstance().getCurSiteId();

        List<Contacter> contacterList = new ArrayList<Contacter>(numberOfContacter);
        JSONObject rawObject = null;
        for (int i = 0; i < numberOfContacter; i++)
        {
            rawObject = dataArray.optJSONObject(i);
            LogUtil.d(TAG, rawObject.toString());

            Contacter cinfo = new Contacter();
            cinfo.detail = new ContacterDetail();
            cinfo.userID = rawObject.optInt("user_id");
            cinfo.userAccount = rawObject.optString("user_account");

            String firstName = rawObject.optString("first_name");
            String middleName = rawObject.optString("middle_name");
            String lastName = rawObject.optString("last_name");
            String realName = rawObject.optString("display_name");
                
            // An empty display_name is rebuilt by joining last, first and middle name with no
            // separator. For example, last "Li", first "Lei" and middle "" give "LiLei". If all
            // three are missing, the name ends up as an empty string.
            if (TextUtils.isEmpty(realName))
            {
                realName = lastName + firstName + middleName;
                cinfo.realName = realName;
                LogUtil.w(TAG, "displayName of this user[%d] is empty, new displayName is %s ", cinfo.userID, realName);
            }
            else
            {
                cinfo.realName = realName;
            }

            cinfo.realNameEn = rawObject.optString("name_pinyin");
            // realPinyin is the upper-cased first letter of name_pinyin when that letter is A to
            // Z, and "#" otherwise. For example, "zhang" gives "Z", while "3d" or "" give "#".
            if (cinfo.realNameEn == null || "".equals(cinfo.realNameEn)
                    || !cinfo.realNameEn.substring(0, 1).toUpperCase().matches("[A-Z]"))
            {
                cinfo.realPinyin = "#";
            }
            else
            {
                cinfo.realPinyin = cinfo.realNameEn.substring(0, 1).toUpperCase();
            }

            cinfo.position = rawObject.optString("position");
            cinfo.deptID = rawObject.optInt("department_id");
            cinfo.deptName = rawObject.optString("department");
            cinfo.avatarUrl = rawObject.optString("avatar");
            cinfo.cardVersion = rawObject.optLong("card_version");
            cinfo.personal_sign = StringUtil.urlDecode(rawObject.optString("personal_sign"));
            cinfo.description = rawObject.optString("description");
            cinfo.siteID = rawObject.optInt("site_id", curSiteId);

            cinfo.detail.email = rawObject.optString("email");
            cinfo.detail.sex = rawObject.optInt("sex");
            cinfo.detail.mobile = rawObject.optString("mobile");
            cinfo.detail.workPhone = rawObject.optString("fix_tel");
            cinfo.detail.superiorID = rawObject.optInt("leader_id");
            cinfo.detail.superiorName = rawObject.optString("leader_name");
            cinfo.detail.superiorAvatarUrl = rawObject.optString("leader_avatar");
            cinfo.detail.fellowNum = rawObject.optInt("colleague_num");
            cinfo.detail.birthday = rawObject.optLong("birthday");
            cinfo.detail.employedDate = rawObject.optLong("entry_date");
            // Any non-zero is_ldap counts as LDAP here, and a missing key as not LDAP.
            cinfo.detail.isLDAP = rawObject.optInt("is_ldap") != 0;
            cinfo.detail.role = rawObject.optInt("is_ecology_user");
            cinfo.detail.pbxNumber = rawObject.optString("pbx_code");
            cinfo.detail.pbxStatus = rawObject.optInt("pbx_status");

            // Contacts default to offline when the status is missing, and device defaults to 0.
            cinfo.contacterStatus.status =
                    rawObject.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
            cinfo.contacterStatus.device = rawObject.optInt("device");

            LogUtil.d(TAG,
                    "userID = %d....status= %d....device = %d",
                    cinfo.userID,
                    cinfo.contacterStatus.status,
                    cinfo.contacterStatus.device);

            // is_delete, when present, overrides the caller's flag: 1 means the person is not a
            // contact and any other value means they are. Without the key, the isMyContacter
            // argument applies.
            if (rawObject.has("is_delete"))
            {
                cinfo.isMyContacter = !(rawObject.optInt("is_delete") == 1);
            }
            else
            {
                cinfo.isMyContacter = isMyContacter;
            }

            cinfo.addTime = rawObject.optLong("add_time");

            // parser user_tags
            JSONArray usertagJa = rawObject.optJSONArray("user_tags");
            // These tags take userId from the enclosing contact instead of the tag object, and
            // read tag_code but not tag_scope or tag_type, unlike parseCustomTags. Null items are
            // skipped. Without user_tags, detail.user_tags keeps its default.
            if (usertagJa != null)
            {
                List<CustomTag> customTags = new ArrayList<CustomTag>(usertagJa.length());
                for (int index = 0; index < usertagJa.length(); index++)
                {
                    JSONObject ub = usertagJa.optJSONObject(index);
                    if (ub != null)
                    {
                        CustomTag customTag = new CustomTag();
                        customTag.tagId = ub.optInt("tag_id");
                        customTag.tagName = ub.optString("tag_name");
                        customTag.tagValue = ub.optString("tag_value");
                        customTag.is_edit = ub.optInt("is_edit");
                        customTag.tag_order = ub.optInt("tag_order");
                        customTag.value_length = ub.optInt("tag_value_length");
                        customTag.tag_code = ub.optString("tag_code");
                        customTag.userId = cinfo.userID;
                        customTags.add(customTag);
                    }
                }
                cinfo.detail.user_tags = customTags;
            }

            contacterList.add(cinfo);

        }
        LogUtil.i(TAG, "parseContacterListResponse->size of contacters: %d", numberOfContacter);
        return contacterList;
    }

    /**
     * parser search contacter result
     * 
     * @param jsonArray
     * @param ava
     * @return
     */

    public List<Contacter> parseSearchCloudUserResponse(JSONArray jsonArray,
            Available<Contacter> ava)
    {
        try
        {
            // Any failure, including a null array or a missing user_id or display_name, is caught
            // below, and the whole result becomes null rather than a partial list.
            int length = jsonArray.length();
            JSONObject tmpObj;
            List<Contacter> contacters = new ArrayList<Contacter>(length);
            Contacter contact;
            int curSiteId = MyApplication.getInstance().getCurSiteId();
            for (int i = 0; i < length; i++)
            {
                tmpObj = jsonArray.getJSONObject(i);

                contact = new Contacter();
                contact.userID = tmpObj.getInt("user_id");
                contact.userAccount = tmpObj.optString("user_account");
                contact.realName = tmpObj.getString("display_name");
                contact.realNameEn = tmpObj.optString("name_pinyin");
                contact.avatarUrl = tmpObj.optString("avatar");
                contact.position = tmpObj.optString("position");
                contact.deptName = tmpObj.optString("department");
                contact.deptID = tmpObj.optInt("department_id");
                contact.cardVersion = tmpObj.optLong("card_version");
                contact.personal_sign = StringUtil.urlDecode(tmpObj.optString("personal_sign"));
                contact.siteID = tmpObj.optInt("site_id", curSiteId);

                contact.contacterStatus.status =
                        tmpObj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                contact.contacterStatus.device = tmpObj.optInt("device");

                contact.detail = new ContacterDetail();
                contact.detail.email = tmpObj.optString("email");
                contact.detail.sex = tmpObj.optInt("sex");
                contact.detail.mobile = tmpObj.optString("mobile");
                contact.detail.workPhone = tmpObj.optString("fix_tel");
                contact.detail.isLDAP = tmpObj.optInt("is_ldap") != 0;
                contact.detail.role = tmpObj.optInt("is_ecology_user");
                contact.detail.pbxNumber = tmpObj.optString("pbx_code");
                contact.detail.pbxStatus = tmpObj.optInt("pbx_status");

                // The optional filter decides which contacts are kept; a null filter keeps every
                // contact.
                if (ava == null || ava.isAvailable(contact))
                {
                    contacters.add(contact);
                }

            }

            LogUtil.i(TAG, "parseSearchCloudUserResponse->parse contacter size: %d", contacters.size());
            return contacters;
        }
        catch (Exception e)
        {
            LogUtil.i(TAG, "parseSearchCloudUserResponse->exception: ", e);
        }
        return null;
    }

    public List<Contacter> parseSearchContactersResponse(JSONArray orgArray, Available<Contacter> ava)
    {
        int[] local_userids = null;
        // Local contact ids come from the DAO and are sorted so the binarySearch below can work.
        // If the query fails, the array stays null and every result is marked as not a local
        // contact.
        ReturnMessage ret = AppFactory.getContacterDAO().queryContacterUserIds();
        if (ret.isSuccessFul())
        {
            local_userids = (int[]) ret.body;
            Arrays.sort(local_userids);
        }
        LogUtil.i(TAG, "local_userids=%s", Arrays.toString(local_userids));

        int length = orgArray.length();
        JSONObject tmpObj;
        List<Contacter> contacters = new ArrayList<Contacter>(length);
        Contacter contact;
        int curSiteId = MyApplication.getInstance().getCurSiteId();

        try
        {
            // parser(org_user)
            for (int i = 0; i < length; i++)
            {
                // user_id and display_name are required. A failure for any entry makes the method
                // return null, which drops the matches already collected.
                tmpObj = orgArray.getJSONObject(i);

                contact = new Contacter();
                contact.userID = tmpObj.getInt("user_id");
                contact.userAccount = tmpObj.optString("user_account");
                // binarySearch returns a non-negative index only on a match. For example, sorted
                // ids [3, 8, 15] and userID 8 give index 1, so true, while 9 gives a negative
                // insertion point, so false.
                if (local_userids != null && local_userids.length > 0)
                {
                    // 是否已经在本地联系人
                    contact.isMyContacter = Arrays.binarySearch(local_userids, contact.userID) >= 0;
                    LogUtil.d(TAG,
                            "parseContacterSearch->person[%d].myContacter: %b",
                            contact.userID,
                            contact.isMyContacter);
                }
                else
                {
                    contact.isMyContacter = false;
                }

                contact.realName = tmpObj.getString("display_name");
                contact.realNameEn = tmpObj.optString("name_pinyin");
                contact.avatarUrl = tmpObj.optString("avatar");
                contact.position = tmpObj.optString("position");
                contact.deptName = tmpObj.optString("department");
                contact.deptID = tmpObj.optInt("department_id");
                contact.cardVersion = tmpObj.optLong("card_version");
                contact.personal_sign = StringUtil.urlDecode(tmpObj.optString("personal_sign"));
                contact.siteID = tmpObj.optInt("site_id", curSiteId);
                contact.contacterStatus.status =
                        tmpObj.optInt("status", Constants.CONTACTER_STATE_OFFLINE);
                contact.contacterStatus.device = tmpObj.optInt("device");

                contact.detail = new ContacterDetail();
                contact.detail.email = tmpObj.optString("email");
                contact.detail.sex = tmpObj.optInt("sex");
                contact.detail.mobile = tmpObj.optString("mobile");
                contact.detail.workPhone = tmpObj.optString("fix_tel");
                contact.detail.isLDAP = tmpObj.optInt("is_ldap") != 0;
                contact.detail.role = tmpObj.optInt("is_ecology_user");
                contact.detail.pbxNumber = tmpObj.optString("pbx_code");
                contact.detail.pbxStatus = tmpObj.optInt("pbx_status");
                // The filter is applied after all fields are set, so it can test any of them; a
                // null filter keeps every contact.
                if (ava == null || ava.isAvailable(contact))
                {
                    contacters.add(contact);
                }
            }

            LogUtil.i(TAG, "parseContacterSearch->parse contacter size: %d", contacters.size());
            return contacters;
        }
        catch (Exception e)
        {
            LogUtil.i(TAG, "parseContacterSearch->exception: ", e);
        }
        return null;
    }

    /**
     * <p>
     * Parser discussion search info json array to List<Discussion>
     * </p>
     * 
     * @param jsonArray
     * @param ava
     * @return
     */
    public List<Discussion> parseSearchDiscussionResponse(JSONArray jsonArray,
            Available<Discussion> ava)
    {
        // Unlike the other search helpers, a null array yields an empty list, which
        // parseSearchResponse still stores under its key.
        if (jsonArray == null)
        {
            LogUtil.w(TAG, "parseSearchDiscussionResponse->param array null");
            return new ArrayList<Discussion>(0);
        }

        List<Discussion> discussions = null;
        try
        {
            int length = jsonArray.length();
            JSONObject tmpObj;
            discussions = new ArrayList<Discussion>(length);
            for (int i = 0; i < length; i++)
            {
                tmpObj = jsonArray.getJSONObject(i);
                Discussion dis = new Discussion();
                // group_id, group_name, created and group_pinyin are required. Any JSONException
                // makes the whole result null.
                dis.ID = tmpObj.getInt("group_id");
                dis.name = tmpObj.getString("group_name");
                dis.createTime = tmpObj.getInt("created");
                dis.namePinyin = tmpObj.getString("group_pinyin");
                dis.siteID = tmpObj.optInt("site_id");
                dis.count = tmpObj.optInt("member_count");
                // In search results, is_display is read from group_type with a default of 1; the
                // group list parsers read is_display itself.
                dis.is_display = tmpObj.optInt("group_type", 1);
                dis.state = tmpObj.optInt("group_status");

                // Multi-chat groups prefer group_chat_logo. Failing that, the group_logo integer
                // array is converted to a string by StringUtil. Other groups use group_logo as a
                // plain string.
                if (dis.isMultiChatGroup())
                {
                    String chatLogo = tmpObj.optString("group_chat_logo");
                    if (!TextUtils.isEmpty(chatLogo))
                    {
                        dis.avatarUrl = chatLogo;
                    }
                    else
                    {
                        JSONArray logoJson = tmpObj.optJSONArray("group_logo");
                        if (logoJson != null)
                        {
                            dis.avatarUrl = StringUtil.parseJsonIntArrayToStr(logoJson);
                        }
                    }
                }
                else
                {
                    dis.avatarUrl = tmpObj.optString("group_logo");
                }

                // mount_id is taken from cloud_library_info when that object exists, and from the
                // top level otherwise.
                JSONObject cloudLibraryInfo = tmpObj.optJSONObject("cloud_library_info");
                if (cloudLibraryInfo != null)
                {
                    dis.mountId = cloudLibraryInfo.optInt("mount_id");
                }
                else
                {
                    dis.mountId = tmpObj.optInt("mount_id");
                }

                if (ava == null || ava.isAvailable(dis))
                    discussions.add(dis);
            }
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "parseDiscussionListResponse->json parse error", e);
            discussions = null;
        }
        return discussions;
    }

    /**
     * 解析搜索结果到List<SessionInfo>
     * 
     * @param jsonArray
     * @param constant
     * @param map
     * @return
     * @throws JSONException
     */
    public List<SessionInfo> parseSearchSessionInfoResponse(JSONArray jsonArray, byte constant,
                                                            Map<Long, SessionInfo> map) throws JSONException
    {
        // An entry whose parse throws is logged and skipped, but a failure of getJSONObject is not
        // caught and propagates. Each parsed hit gets its last message state set to the given
        // constant. Each hit is also indexed in map by chat session id, so a later hit with the
        // same id replaces the earlier one in map while both stay in the list.
        int length = jsonArray.length();
        List<SessionInfo> result = new ArrayList<SessionInfo>(length);
        for (int i = 0; i < length; i++)
        {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            SessionInfo sinfo = null;
            try
            {
                sinfo = parseSessionInfoFromSearchJson(jsonObj);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "parseSearchSessionInfoResponse-> json exception: %s", e.getMessage());
                continue;
            }
            sinfo.lastMsg.state = constant;
            result.add(sinfo);
            map.put(sinfo.getChatSessionID(), sinfo);
        }
        return result;
    }

    /**
     * <p>
     * 解析搜索结果的组聊天数据
     * </p>
     * 
     * @param jsonList
     */
    private List<SessionInfo> parseSearchP2PMsgResponse(JSONArray jsonList)
    {
        // Returns null for a null or empty array. Entries that fail to parse are skipped without padding.
        if (jsonList == null)
            return null;
        int length = jsonList.length();
        if (length <= 0)
            return null;

        List<SessionInfo> sessions = new ArrayList<SessionInfo>(length);
        SessionInfo info;
        JSONObject tmpObj;
        for (int i = 0; i < length; i++)
        {
            try
            {
                tmpObj = jsonList.getJSONObject(i);
                // Group message hits go through the same builder as message search hits, so they
                // come back as SessionInfo items holding plain-text content.
                info = parseSessionInfoFromSearchJson(tmpObj);
                sessions.add(info);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "parseSearchP2PMsgResponse-> json exception: %s", e.getMessage());
            }
        }
        return sessions;
    }

    /**
     * <p>
     * 使用搜索结果对通讯录组织信息进行搜索
     * </p>
     * 
     * @param jsonList
     */
    private List<Department> parseSearchOrgResponse(JSONArray jsonList)
    {
        // Returns null for a null or empty array. org_id and org_name are both required, and an
        // entry missing either one is logged and skipped.
        if (jsonList == null)
            return null;
        int length = jsonList.length();
        if (length <= 0)
            return null;

        List<Department> depts = new ArrayList<Department>(length);
        Department dept;
        JSONObject tmpObj;
        for (int i = 0; i < length; i++)
        {
            try
            {
                tmpObj = jsonList.getJSONObject(i);
                dept = new Department();
                dept.deptID = tmpObj.getInt("org_id");
                dept.deptName = tmpObj.getString("org_name");
                depts.add(dept);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "parseSearchP2PMsgResponse-> json exception: %s", e.getMessage());
            }
        }
        return depts;
    }

    /**
     * <p>
     * 广播消息搜索
     * </p>
     * 
     * @param jsonList
     */
    private List<BBSBoardMsg> parseSearchBroadcastResponse(JSONArray jsonList)
    {
        // Returns null for a null or empty array. board_id is required, and an entry without it is
        // skipped; the name, avatar and category are optional.
        if (jsonList == null)
            return null;

        int length = jsonList.length();
        if (length <= 0)
            return null;

        List<BBSBoardMsg> result = new ArrayList<BBSBoardMsg>(length);
        BBSBoardMsg msg;
        JSONObject tmpObj;
        for (int i = 0; i < length; i++)
        {
            try
            {
                tmpObj = jsonList.getJSONObject(i);
                msg = new BBSBoardMsg();
                msg.boardId = tmpObj.getInt("board_id");
                msg.boardName = tmpObj.optString("board_name");
                msg.avatar = tmpObj.optString("avatar");
                msg.category = tmpObj.optString("category");
                result.add(msg);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "parseSearchBroadcastResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * <p>
     * BBS内容搜索
     * </p>
     * 
     * @param jsonList
     */
    private List<BBSContent> parseSearchBBSResponse(JSONArray jsonList)
    {
        // Returns null for a null or empty array. user_id, bbs_id and board_id are required. Each
        // flag is true for any non-zero value and false when its key is missing.
        if (jsonList == null)
            return null;

        int length = jsonList.length();
        if (length <= 0)
            return null;

        List<BBSContent> result = new ArrayList<BBSContent>(length);
        BBSContent msg;
        JSONObject tmpObj;
        for (int i = 0; i < length; i++)
        {
            try
            {
                tmpObj = jsonList.getJSONObject(i);
                msg = new BBSContent();
                msg.userId = tmpObj.getInt("user_id");
                msg.bbsId = tmpObj.getInt("bbs_id");
                msg.boardId = tmpObj.getInt("board_id");
                msg.boardName = tmpObj.optString("board_name");
                msg.avatar = tmpObj.optString("avatar");
                msg.category = tmpObj.optString("category");

                msg.title = tmpObj.optString("title");
                msg.siteId = tmpObj.optInt("site_id");
                msg.isDeleted = tmpObj.optInt("is_deleted") == 0 ? false : true;

                msg.commentEnabled = tmpObj.optInt("comment_enable") == 0 ? false : true;
                msg.isBrowser = tmpObj.optInt("is_browser") == 0 ? false : true;
                msg.isAuth = tmpObj.optInt("is_auth") == 0 ? false : true;
                msg.link = tmpObj.optString("link");
                result.add(msg);
            }
            catch (JSONException e)
            {
                LogUtil.w(TAG, "parseSearchBBSResponse-> json exception: %s", e.getMessage());
            }
        }
        return result;
    }

    /**
     * 解析搜索结果中的ical数据到Conference
     * 
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    public Map<Long, Conference> parseSearchConferenceResponse(JSONArray jsonArray)
            throws JSONException
    {
        JSONObject tmpObj;

        // The array must be non-null, and each element must be an object or getJSONObject throws
        // to the caller.
        int length = jsonArray.length();
        Map<Long, Conference> map = new HashMap<Long, Conference>(length);
        Conference conf;
        for (int i = 0; i < length; i++)
        {
            tmpObj = jsonArray.getJSONObject(i);
            // Line feeds are turned into CRLF, the line ending iCalendar text uses, before
            // parsing. A missing content gives an empty string, and that entry is skipped with a
            // warning.
            String ical = tmpObj.optString("content").replace("\n", "\r\n");
            if (!TextUtils.isEmpty(ical))
            {
                conf = CalendarUtil.parseIcalendar(ical);
                if (conf != null)
                {
                    long eventId = conf.eventID;
                    // Entries are keyed by eventID and the first one wins. Later duplicates are
                    // logged and dropped, so the map can be smaller than the array.
                    if (!map.containsKey(eventId))
                    {
                        map.put(eventId, conf);
                    }
                    else
                    {
                        LogUtil.w(TAG, "the conference is already exist, eventId = [%d]", conf.eventID);
                    }
                }
                else
                {
                    LogUtil.w(TAG, "parseSearchConferenceResponse -> parse this icalendar exception");
                }
            }
            else
            {
                LogUtil.w(TAG, "parseSearchConferenceResponse -> this icalendar from search result is empty");
            }

        }
        return map;
    }

    /**
     * 解析搜索的数据.
     * 
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    public Map<String, Object> parseSearchResponse(JSONObject jsonObj) throws JSONException
    {
        List<SessionInfo> sessions = new ArrayList<SessionInfo>();

        int totalCount = jsonObj.optInt("total_count");

        // The search reply's "data" holds one object whose arrays are grouped by category key.
        // Without that object, an empty map is returned with none of the keys below.
        JSONArray jarray = jsonObj.optJSONArray("data");
        JSONObject tmpObj = jarray.optJSONObject(0);

        if (tmpObj == null)
            return new HashMap<String, Object>();

        JSONArray userArray = tmpObj.optJSONArray("user");
        JSONArray groupArray = tmpObj.optJSONArray("group");
        JSONArray multichatArray = tmpObj.optJSONArray("group_chat");
        JSONArray msgArray = tmpObj.optJSONArray("msg");
        JSONArray confArray = tmpObj.optJSONArray("conf");
        JSONArray cloudGroupArray = tmpObj.optJSONArray("cloud_group");
        JSONArray p2pGroupMsgArray = tmpObj.optJSONArray("p2p_group_msg");
        JSONArray orgArray = tmpObj.optJSONArray("org");
        JSONArray cloudDiskUserArray = tmpObj.optJSONArray("cloud_disk_user");
        JSONArray todoTaskUserArray = tmpObj.optJSONArray("todo_task_user");
        JSONArray broadcastArray = tmpObj.optJSONArray("broadcast");
        JSONArray bbsArray = tmpObj.optJSONArray("bbs");

        // Message hits get state 4. They are parsed into a throwaway map, because only the list is
        // returned.
        List<SessionInfo> respMsg =
                parseSearchSessionInfoResponse(msgArray, (byte) 4,
                        new HashMap<Long, SessionInfo>());

        // Each category parser is called even when its key is absent. Null results are left out of
        // the map, so callers must check each "return_..." key before use.
        List<Contacter> respContact = parseSearchContactersResponse(userArray, null);
        List<Contacter> respCloudUser = parseSearchCloudUserResponse(cloudDiskUserArray, null);
        List<Contacter> respTaskUser = parseSearchCloudUserResponse(todoTaskUserArray, null);
        List<Discussion> respGroup = parseSearchDiscussionResponse(groupArray, null);
        List<Discussion> respMultichat = parseSearchDiscussionResponse(multichatArray, null);
        Map<Long, Conference> respConf = parseSearchConferenceResponse(confArray);
        List<Discussion> respCloudGroup = parseSearchDiscussionResponse(cloudGroupArray, null);

        List<SessionInfo> respP2Pmsg = parseSearchP2PMsgResponse(p2pGroupMsgArray);
        List<Department> respOrg = parseSearchOrgResponse(orgArray);

        List<BBSBoardMsg> respBroadcast = parseSearchBroadcastResponse(broadcastArray);
        List<BBSContent> respBBS = parseSearchBBSResponse(bbsArray);

        // cur_page_count adds up the sizes of every category included. For example, 3 contacts, 2
        // groups and 5 messages give 10, while total_count is the server's own number.
        int curPageCount = 0;
        Map<String, Object> result = new HashMap<String, Object>();

        result.put("total_count", totalCount);
        if (respContact != null)
        {
            result.put("return_contact", respContact);
            curPageCount += respContact.size();
        }

        if (respCloudUser != null)
        {
            result.put("return_cloud_user", respCloudUser);
            curPageCount += respCloudUser.size();
        }

        if (respTaskUser != null)
        {
            result.put("return_task_user", respTaskUser);
            curPageCount += respTaskUser.size();
        }

        if (respGroup != null)
        {
            result.put("return_group", respGroup);
            curPageCount += respGroup.size();
        }
        if (respMultichat != null)
        {
            result.put("return_multichat", respMultichat);
            curPageCount += respMultichat.size();
        }
        // When the server sends total_count as 0 or omits it but messages were found, total_count
        // is replaced by the message count; for example, 0 with 4 messages gives 4.
        if (respMsg != null)
        {
            result.put("return_msg", respMsg);
            curPageCount += respMsg.size();
            // total_count为0时使用消息数
            if (!respMsg.isEmpty() && totalCount == 0)
                result.put("total_count", respMsg.size());
        }
        if (respConf != null)
        {
            // Conferences are stored as the map's values collection, not as a List, so consumers
            // receive a Collection without duplicate event ids.
            result.put("return_conf", respConf.values());
            curPageCount += respConf.size();
        }

        if (respCloudGroup != null)
        {
            result.put("return_cloud_group", respCloudGroup);
            curPageCount += respCloudGroup.size();
        }

        if (respP2Pmsg != null)
        {
            result.put("return_p2p_group_msg", respP2Pmsg);
            curPageCount += respP2Pmsg.size();
        }

        if (respOrg != null)
        {
            result.put("return_org", respOrg);
            curPageCount += respOrg.size();
        }

        if (respBroadcast != null)
        {
            result.put("return_broadcast", respBroadcast);
            curPageCount += respBroadcast.size();
        }

        if (respBBS != null)
        {
            result.put("return_bbs", respBBS);
            curPageCount += respBBS.size();
        }

        result.put("cur_page_count", curPageCount);

        return result;
    }

    public Map<Integer, Integer> parseUserCallStatusResponse(JSONObject jsonObj) throws JSONException
    {
        // userId and status are required in each entry. A repeated userId keeps the last status.
        // The jsonObj parameter is reused for each element.
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        int length = jsonArray.length();
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();
        for (int i = 0; i < length; i++)
        {
            jsonObj = jsonArray.getJSONObject(i);
            int userId = jsonObj.getInt("userId");
            int status = jsonObj.getInt("status");
            result.put(userId, status);
        }
        return result;
    }

    /**
     * 解析最近一次呼叫邀请的响应数据
     * 
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public CallAudioInfo parseLastInviteCallResponse(JSONObject jsonObject) throws JSONException
    {
        // Returns null when "data" is absent. Otherwise missing fields default to 0.
        JSONObject tmpObj = jsonObject.optJSONObject("data");
        CallAudioInfo sessionInfo = new CallAudioInfo();
        if (tmpObj == null)
            return null;
        sessionInfo.confID = tmpObj.optLong("conf_id");
        sessionInfo.from = tmpObj.optInt("from");
        sessionInfo.to = tmpObj.optInt("to");
        sessionInfo.audioCallType = tmpObj.optInt("type");
        return sessionInfo;
    }

    /**
     * 解析会话列表(session, conf, contacter, discussion, hisnumber)的响应数据
     * 
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    public Map<String, Object> parseSessionListResponse(JSONObject jsonObj) throws JSONException
    {
        // All five keys are required: getJSONArray and getJSONObject throw when any of them is
        // missing, so the whole session list fails together.
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        JSONObject tmpObj = jsonArray.getJSONObject(0);
        JSONArray msgListArray = tmpObj.getJSONArray("msg_list");
        JSONArray conInfoArray = tmpObj.getJSONArray("contact_info");
        JSONArray groupInfoArray = tmpObj.getJSONArray("group_info");
        JSONArray convInfoArray = tmpObj.getJSONArray("conv_status");
        JSONObject conGroupAtArray = tmpObj.getJSONObject("groupat_counts");

        Map<String, Object> result = new HashMap<String, Object>(4);
        // Each array is wrapped as {"data": array} so the list parsers, which expect a response
        // object, can be reused as they are.
        JSONObject jsonObject = new JSONObject();
        jsonObject = jsonObject.put("data", msgListArray);

        // 解析结果赋值到结果集
        List<Message> msgList = parseMsgListResponse(jsonObject);
        result.put("msg_list", msgList);

        jsonObject = new JSONObject();
        jsonObject = jsonObject.put("data", conInfoArray);
        // Contacts from the session list count as non-contacts unless their own is_delete field
        // says otherwise.
        List<Contacter> conInfo = parseContacterListResponse(jsonObject, false);
        result.put("contact_info", conInfo);

        jsonObject = new JSONObject();
        jsonObject = jsonObject.put("data", groupInfoArray);
        // parseDiscussionListResponse catches its own JSON errors, so group_info may hold null or
        // a partial list.
        List<Discussion> groupInfo = parseDiscussionListResponse(jsonObject);
        result.put("group_info", groupInfo);

        // 会话未读数
        SparseIntArray convinfo = parseUnreadList(convInfoArray);
        result.put("conv_status", convinfo);

        // MAP<groupId, unreadCount>
        SparseIntArray groupat = parseGroupAtList(conGroupAtArray);
        result.put("groupat_counts", groupat);

        return result;
    }

    private SparseIntArray parseGroupAtList(JSONObject conGroupAtArray) throws JSONException
    {
        // Keys are group ids as decimal strings and values are counts; for example, {"1001": 2}
        // maps 1001 to 2. A non-numeric key makes Integer.valueOf throw NumberFormatException,
        // which is not caught here.
        if (conGroupAtArray == null)
            return null;

        int groupId;
        int count;

        int length = conGroupAtArray.length();
        SparseIntArray result = new SparseIntArray(length);
        Iterator<String> keys = conGroupAtArray.keys();
        while (keys.hasNext())
        {
            groupId = Integer.valueOf(keys.next());
            count = conGroupAtArray.getInt(String.valueOf(groupId));
            result.put(groupId, count);
        }
        return result;
    }

    /**
     * <p>
     * 解析获取未读消息数目的响应数据
     * </p>
     * 
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    public SparseIntArray parseUnreadList(JSONArray jsonArray) throws JSONException
    {

        // conv_id and count are required in every entry. A repeated conv_id keeps the last count.
        int count = jsonArray.length();
        SparseIntArray result = new SparseIntArray(count);
        for (int i = 0; i < count; i++)
        {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            int sessionId = jsonObj.getInt("conv_id");
            int unreadCount = jsonObj.getInt("count");
            result.put(sessionId, unreadCount);
        }
        return result;
    }

    /**
     * <p>
     * 解析消息列表的响应数据
     * <p>
     * 
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    public List<Message> parseMsgListResponse(JSONObject jsonObj) throws JSONException
    {
        // "data" is required. Each element must be an object, or getJSONObject throws out of the
        // method before the per-message catch.
        JSONArray jsonArr = jsonObj.getJSONArray("data");
        int length = jsonArr.length();
        List<Message> result = new ArrayList<Message>(length);

        JSONObject tmpObj;
        Message msg = null;
        for (int i = 0; i < length; i++)
        {
            tmpObj = jsonArr.getJSONObject(i);
            // Messages that fail to parse for any reason are logged and skipped here.
            try
            {
                msg = parseMessageFromJson(tmpObj);
            }
            catch (Exception e)
            {
                LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
                continue;
            }

            result.add(msg);
        }

        int copyLength = result.size();
        LogUtil.i(TAG, "parseMsgListResponse->size of msgList: %d", length);
        // When some but not all entries failed, the list is padded with the last parsed message
        // until its size equals the input length; for example, 5 entries with 3 parsed give those
        // 3 plus the third twice more. The copies are the same object. If none parsed, the list
        // stays empty.
        if (copyLength < length && copyLength > 0)
        {
            Message msgCopy = result.get(copyLength - 1);
            for (int i = copyLength; i < length; i++)
            {
                result.add(msgCopy);
            }

            LogUtil.w(TAG, "parseMsgListResponse->add false data count: %d", (length - copyLength));
        }
        return result;
    }

    /**
     * <p>
     * 解析消息列表的响应数据为按顺序List<Message>
     * </p>
     * 
     * @param jsonObject
     * @param seq
     * @return
     * @throws JSONException
     */
    public List<Message> parseMsgListResponse(JSONObject jsonObject, long seq) throws JSONException
    {
        // Same per-entry parsing as the one-argument overload, but filtered by sequence number
        // instead of padded.
        JSONArray jsonArr = jsonObject.getJSONArray("data");
        int length = jsonArr.length();
        List<Message> result = new ArrayList<Message>(length);

        JSONObject tmpObj;
        Message msg = null;
        for (int i = 0; i < length; i++)
        {
            tmpObj = jsonArr.getJSONObject(i);
            try
            {
                msg = parseMessageFromJson(tmpObj);
            }
            catch (Exception e)
            {
                LogUtil.w(TAG, "parseMsgListResponse-> json exception: %s", e.getMessage());
                continue;
            }

            // Drops every message whose seq equals the given seq and never pads, so the result can
            // be shorter than the input.
            if (msg.seq != seq)
                result.add(msg);
        }
        LogUtil.i(TAG, "parseMsgListResponse->size of msgList: %d", length);
        return result;
    }

    /**
     * 解析用户多会话的未读消息
     * 
     * @param jsonObj
     * @return map<sessionId, unreadCount>
     * @throws JSONException
     */
    public Map<String, Long> parseUnreadCountsResponse(JSONObject jsonObj) throws JSONException
    {
        // Keys are kept as strings. Each value must be numeric, or getLong throws.
        jsonObj = jsonObj.getJSONObject("data");
        String key = null;
        long count;
        Map<String, Long> result = new HashMap<String, Long>();
        for (Iterator<String> iter = jsonObj.keys(); iter.hasNext();)
        {
            key = String.valueOf(iter.next());
            count = jsonObj.getLong(key);
            result.put(key, count);
        }
        return result;
    }

    /**
     * 解析组聊天中的未读消息的用户ID列表
     * 
     * @param jsonObj
     * @return map<in id, long []>
     * @throws JSONException
     */
    public Map<String, long[]> parseUnreadUsersResponse(JSONObject jsonObj) throws JSONException
    {
        // Each key maps to an array of user ids in the order the server sent them. A non-numeric
        // element makes getLong throw.
        jsonObj = jsonObj.getJSONObject("data");
        String key = null;
        Map<String, long[]> result = new HashMap<String, long[]>();
        for (Iterator<String> iter = jsonObj.keys(); iter.hasNext();)
        {
            key = String.valueOf(iter.next());
            JSONArray keyArray = jsonObj.getJSONArray(key);
            long[] ary = new long[keyArray.length()];
            for (int i = 0; i < keyArray.length(); i++)
            {
                ary[i] = keyArray.getLong(i);
            }
            result.put(key, ary);
        }
        return result;
    }

    /**
     * <p>
     * 解析消息列表JSON对象为Message
     * </p>
     * 
     * @param tmpObj
     * @return
     * @throws Exception
     */
    private Message parseMessageFromJson(JSONObject tmpObj) throws Exception
    {
        // Builds a Message from one history entry: header fields first, then the Base64 body, then
        // the read state, OA extras and unread count. Missing numeric keys become 0.
        Message msg = new Message();
        msg.id = tmpObj.optInt("id");
        msg.seq = tmpObj.optLong("seq");
        msg.from = new JID();
        msg.to = new JID();

        msg.from.userID = tmpObj.optInt("from_user_id");
        msg.from.siteID = tmpObj.optInt("from_site_id");
        msg.from.resID = tmpObj.optInt("from_res_id");
        msg.to.userID = tmpObj.optInt("to_user_id");
        msg.to.siteID = tmpObj.optInt("to_site_id");
        msg.to.resID = tmpObj.optInt("to_res_id");
        // app_id and protocol_id are narrowed to short and protocol_type to byte, so values out of
        // range wrap; for example, 300 becomes 44 as a byte.
        msg.appid = (short) tmpObj.optInt("app_id");
        msg.conversation = tmpObj.optInt("conversation");
        msg.protocolid = (short) tmpObj.optInt("protocol_id");
        msg.protocoltype = (byte) tmpObj.optInt("protocol_type");
        // A non-empty system_topindex wins and is prefixed with "s", so "12" becomes "s12".
        // Otherwise topindex is used as it is.
        String tempTopIndex = tmpObj.optString("system_topindex");
        if (!TextUtils.isEmpty(tempTopIndex))
        {
            msg.topindex = "s" + tempTopIndex;
        }
        else
        {
            msg.topindex = tmpObj.optString("topindex");
        }
        msg.serviceId = tmpObj.optLong("service_id");
        // Without "pri", the value is rebuilt with is_group shifted above the low four bits and
        // content_type in the low bits. For example, is_group 1 and content_type 2 give (1 << 4) |
        // 2 = 18. A missing content_type falls back to PriType.thrift_type.
        if (tmpObj.has("pri"))
        {
            msg.pri = (byte) tmpObj.optInt("pri");
        }
        else
        {
            msg.pri =
                    (byte) ((tmpObj.optInt("is_group", 0) << 4) | tmpObj.optInt("content_type",
                            PriType.thrift_type.getValue()));
        }
        msg.controlPri = (byte) tmpObj.optInt("controlPri");
        msg.channelPri = (short) tmpObj.optInt("channelPri");
        msg.timestamp = tmpObj.optLong("timestamp");
        // groupat_users is read as a string and parsed as a JSON array, which works whether the
        // value is an array, since optString stringifies it, or a string holding JSON.
        if (tmpObj.has("groupat_users"))
        {
            String groupAtStr = tmpObj.optString("groupat_users");
            JSONArray groupArray = new JSONArray(groupAtStr);
            msg.groupAtUsers = msg.createGroupAtUserList(groupArray);
        }

        // Base64解码
        byte[] baseContent = Base64.decode(tmpObj.optString("content"), android.util.Base64.DEFAULT);

        // The decoded bytes are deserialized into a Thrift UcMessageBody. On success, the content
        // parser fills msg from both the body and the raw bytes.
        UcMessageBody body = new UcMessageBody();
        if (MessageDeserializer.deserialize(body, baseContent))
        {
            ContentParserProxy.parseContent(msg, body, baseContent);
        }
        else
        {
            String externalAppId = tmpObj.optString("external_app_id", null);
            String externalTopindex = tmpObj.optString("system_topindex", null);
            // If deserialization fails, an API-app message with external_app_id and a non-empty
            // system_topindex becomes an app message whose sender is the external app id; "5001"
            // sets from.userID to 5001. A non-numeric id throws NumberFormatException, which the
            // list parsers catch. Any other undecodable message is kept but marked canSave false.
            if (msg.appid == AppId.AppAPI.getValue() && externalAppId != null
                    && !TextUtils.isEmpty(externalTopindex))
            {
                msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
                msg.from.userID = Integer.valueOf(externalAppId);
                msg.topindex = "s" + externalTopindex;
            }
            else
            {
                LogUtil.i(TAG, "parseMessageFromJson->content parse failure of head: %s", msg);
                msg.canSave = false;
            }
        }

        // is_read 0, or a missing key, sets state 3. Any other value lets the Message mark itself
        // as read.
        if (tmpObj.optInt("is_read") == 0)
        {
            msg.state = 3;
        }
        else
        {
            msg.setMsgReadState();
        }

        Object body2 = msg.content;
        // For OA content, oa_last_status, when present, overrides the status carried in the
        // decoded body.
        if (body2 != null && body2 instanceof APIOAContent)
        {
            Integer lastStatus = JSONUtil.getInteger(tmpObj, "oa_last_status");
            if (lastStatus != null)
                ((APIOAContent) body2).status = lastStatus.shortValue();

            // 将oa_external_data追加到elements
            try
            {
                // The body's elements string is parsed as a JSON array, and oa_external_data,
                // given as an object or a JSON string, is appended as
                // {"type":"oa_external_data","oa_external_data":{...}}. A missing key gives an
                // empty string that fails to parse, and that or any other JSON error is logged and
                // leaves elements unchanged.
                JSONArray elements = new JSONArray(((APIOAContent) body2).elements);

                JSONObject jsonObject = tmpObj.optJSONObject("oa_external_data");

                if (jsonObject == null)
                {
                    String externalData = tmpObj.optString("oa_external_data");

                    if (externalData != null)
                    {
                        jsonObject = new JSONObject(externalData);
                    }
                }

                if (jsonObject != null)
                {
                    JSONObject tempJsonObject = new JSONObject();
                    tempJsonObject.put("type", "oa_external_data");
                    tempJsonObject.put("oa_external_data", jsonObject);
                    elements.put(tempJsonObject);
                }
                ((APIOAContent) body2).elements = elements.toString();
            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "fail to get extrenal data using content by id");
                e.printStackTrace();
            }
        }

        // The -1 default marks a missing unread_user_count, which leaves unReadCount at its
        // default.
        int unreadCount = tmpObj.optInt("unread_user_count", -1);
        if (unreadCount >= 0)
        {
            msg.unReadCount = unreadCount;
        }
        return msg;
    }

    private SessionInfo parseSessionInfoFromSearchJson(JSONObject tmpObj) throws JSONException
    {
        // Builds a SessionInfo for one search hit. The message body is always plain text, content
        // is required and its absence throws, and the timestamp is taken from seq.
        Message msg = new Message();
        msg.id = tmpObj.optInt("id");
        msg.seq = tmpObj.optLong("seq");
        msg.from = new JID();
        msg.to = new JID();

        msg.from.userID = tmpObj.optInt("from_user_id");
        msg.from.siteID = tmpObj.optInt("from_site_id");
        msg.from.resID = tmpObj.optInt("from_res_id");
        msg.to.userID = tmpObj.optInt("to_user_id");
        msg.to.siteID = tmpObj.optInt("to_site_id");
        msg.to.resID = tmpObj.optInt("to_res_id");
        msg.appid = (short) tmpObj.optInt("app_id");
        msg.event_id = tmpObj.optInt("event_id");
        // event_id is read first; when it is missing or not positive, the camel-case "eventId" key
        // is used instead.
        if (msg.event_id <= 0)
        {
            msg.event_id = tmpObj.optInt("eventId");
        }

        msg.conversation = tmpObj.optInt("conversation");
        msg.protocolid = (short) tmpObj.optInt("protocol_id");
        msg.protocoltype = (byte) tmpObj.optInt("protocol_type");
        if (tmpObj.has("pri"))
        {
            msg.pri = (byte) tmpObj.optInt("pri");
        }
        else
        {
            msg.pri =
                    (byte) ((tmpObj.optInt("is_group", 0) << 4) | tmpObj.optInt("content_type",
                            PriType.thrift_type.getValue()));
        }

        msg.controlPri = (byte) tmpObj.optInt("controlPri");
        msg.channelPri = (short) tmpObj.optInt("channelPri");
        // Search hits carry no timestamp of their own, so seq stands in for ordering.
        msg.timestamp = msg.seq;
        msg.content =
                new TextContent((byte) TextContentType.PlainText.getValue(),
                        tmpObj.getString("content"));
        msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
        msg.serviceId = tmpObj.optLong("service_id");

        SessionInfo sinfo = new SessionInfo();

        String content = "";
        // Meeting hits take their title from summary. When content parses as iCalendar, they also
        // get an avatar, a description built from start time and host, and a conference chat
        // session id. startTime is in seconds, so 1700000000 becomes 1700000000000 ms before
        // formatting. If parsing fails, msgContent stays empty.
        if (msg.appid == AppId.AppMeeting.getValue())
        {
            sinfo.sessionTitle = tmpObj.optString("summary");
            String icalStr = tmpObj.optString("content").replace("\n", "\r\n");
            if (!TextUtils.isEmpty(icalStr))
            {
                Conference conf = CalendarUtil.parseIcalendar(icalStr);
                if (conf != null)
                {
                    sinfo.avatarUri = AvatarUtil.buildConfMsgAvatar(conf);

                    String timeStr =
                            DateUtil.formatDate(new Date(conf.startTime * 1000L), 3);
                    content =
                            String.format(MyApplication.getInstance().getString(R.string.search_conf_msg_desc),
                                    timeStr,
                                    conf.hosterName);

                    msg.setChatSesssionID(Message.getChatSessionID(
                            Constants.SESSION_TYPE_CONFERENCE,
                            (int) conf.eventID));
                }
            }
            msg.msgContent = content;
        }
        else
        {
            // Non-meeting hits show the raw content text as the message content.
            msg.msgContent = tmpObj.getString("content");
        }

        sinfo.lastMsg = msg;
        // match_count defaults to 0 when the server omits it.
        sinfo.matchCount = tmpObj.optInt("match_count");
        return sinfo;
    }

    public List<Discussion> parseDiscussionListResponse(JSONObject jsonObject)
    {
        // Returns null when "data" is missing. If a later entry fails, the list with the groups
        // parsed so far is returned, because it was assigned before the loop.
        List<Discussion> discussions = null;
        try
        {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            JSONObject tmpObj;
            int myuid = MyApplication.getInstance().getAppUserId();

            if (jsonArray != null)
            {
                int length = jsonArray.length();
                discussions = new ArrayList<Discussion>(length);
                for (int i = 0; i < length; i++)
                {
                    tmpObj = jsonArray.getJSONObject(i);
                    Discussion dis = new Discussion();
                    // group_id and group_name are required, and so is member_list with its
                    // user_id, join_time and join_state; any failure ends the loop.
                    dis.ID = tmpObj.getInt("group_id");
                    dis.name = tmpObj.getString("group_name");
                    dis.createTime = tmpObj.optInt("created");
                    dis.namePinyin = tmpObj.optString("group_pinyin");
                    dis.siteID = tmpObj.optInt("site_id");
                    dis.nameFlag = (byte) tmpObj.optInt("name_flag");
                    dis.state = tmpObj.optInt("group_status");
                    // is_display defaults to 1 when the key is missing.
                    dis.is_display = tmpObj.optInt("is_display", 1);

                    dis.ownerId = tmpObj.optInt("admin_id");
                    dis.onlyAdminInvite = tmpObj.optInt("onlyAdminInvite");
                    dis.reachCountLimit = tmpObj.optInt("reachCountLimit");
                    dis.external_type = tmpObj.optInt("external_type");
                    dis.inviteStatus = tmpObj.optInt("onlyAdminInvite");
                    dis.watermark = tmpObj.optInt("watermark");

                    JSONArray tag_info = tmpObj.optJSONArray("tag_info");
                    if (null != tag_info && tag_info.length() > 0)
                    {
                        // tag_info is stored as raw JSON text and only when it is non-empty;
                        // otherwise the field keeps its default.
                        dis.tag_info = tag_info.toString();
                    }

                    dis.memberList = parseDisMemberList(tmpObj.getJSONArray("member_list"));
                    // joinState tells whether the current user is still an active member of this
                    // group.
                    dis.joinState = parseJoinState(dis.memberList, myuid);

                    // count is the number of members with joinState 0, so states 0, 1, 0 give 2.
                    // The current user's member record supplies rule, remind time, do-not-disturb,
                    // alert switch and top flag; if the user is absent, these keep their defaults.
                    int count = 0;
                    int size = dis.memberList.size();
                    for (int j = 0; j < size; j++)
                    {
                        MemberInfo mi = dis.memberList.get(j);
                        if (mi.joinState == 0)
                        {
                            count++;
                        }
                        if (mi.userID == myuid)
                        {
                            dis.rule = mi.rule;
                            dis.remindTime = mi.remindtime;
                            dis.msgNotDisturb = mi.isDisturb;
                            dis.alert_switch = mi.isRemind;
                            dis.isTop = mi.isTop;

                        }

                        // The owner's member record gets role 1, and isOwnerQuit becomes true when
                        // the owner's joinState is 1.
                        if (mi.userID == dis.ownerId)
                        {
                            mi.role = 1;
                            dis.isOwnerQuit = (mi.joinState == 1);
                        }
                    }
                    dis.count = count;

                    // Groups with alert_switch 1 are sorted under a localized label instead of the
                    // group letter taken from their pinyin.
                    if (dis.alert_switch == 1)
                    {
                        dis.realPinyin =
                                MyApplication.getInstance().getString(R.string.project_team_need_follow);
                    }
                    else
                    {
                        dis.realPinyin = StringUtil.getPinYinGroup(dis.namePinyin);
                    }

                    // Multi-chat groups use group_chat_logo when it is present and otherwise build
                    // a logo from their members. Other groups use group_logo.
                    if (dis.isMultiChatGroup())
                    {
                        String chatLogo = tmpObj.optString("group_chat_logo");
                        if (!TextUtils.isEmpty(chatLogo))
                        {
                            dis.avatarUrl = chatLogo;
                        }
                        else
                        {
                            dis.avatarUrl = AvatarUtil.getNewLogoFromMembers(dis);
                        }
                    }
                    else
                    {
                        dis.avatarUrl = tmpObj.optString("group_logo");
                    }
                    // mount_id is read only from the top level here, not from cloud_library_info
                    // as in the single-group parsers.
                    dis.mountId = tmpObj.optInt("mount_id");
                    discussions.add(dis);
                }
                LogUtil.i(TAG, "parseDiscussionListResponse->size of discussions: %d", length);
            }
        }
        catch (JSONException e)
        {
            LogUtil.w(TAG, "parseDiscussionListResponse->json parse error", e);
        }
        return discussions;
    }

    private boolean parseJoinState(List<MemberInfo> memberList, int userId)
    {
        // Returns true when the list is null or the user is not in it. Otherwise it returns true
        // only when the user's joinState is 0.
        if (memberList == null)
        {
            return true;
        }

        for (MemberInfo mi : memberList)
        {
            if (mi.userID == userId)
            {
                return (mi.joinState == 0 ? true : false);
            }
        }
        return true;
    }

    private List<MemberInfo> parseDisMemberList(JSONArray memberList) throws JSONException
    {
        // Expects a non-null array. user_id, join_time and join_state are required, so one bad
        // member aborts the whole group parse; the other fields default to 0.
        int length = memberList.length();
        List<MemberInfo> listt = new ArrayList<MemberInfo>(length);
        JSONObject tmpObj;
        for (int i = 0; i < length; i++)
        {
            tmpObj = memberList.getJSONObject(i);
            MemberInfo mem = new MemberInfo();

            mem.userID = tmpObj.getInt("user_id");
            mem.joinTime = tmpObj.getInt("join_time");
            mem.joinState = tmpObj.getInt("join_state");
            mem.rule = tmpObj.optInt("rule");
            mem.remindtime = tmpObj.optInt("remindtime");
            mem.isDisturb = tmpObj.optInt("is_disturb");
            mem.isTop = tmpObj.optInt("is_top");
            mem.isRemind = tmpObj.optInt("remind");
            mem.display_scope = tmpObj.optInt("display_scope");
            mem.member_status = tmpObj.optInt("member_status");

            listt.add(mem);
        }
        return listt;
    }

    public Discussion parseDiscussionInfoResponse(JSONObject jsonObject) throws JSONException
    {
        // Reads one group from the first "data" element. The group fields are optional, but
        // member_list entries still need their ids and states.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        JSONObject tmpObj = jsonArray.getJSONObject(0);
        Discussion info = new Discussion();
        if (tmpObj == null)
            throw new JSONException("The value of data property in json is null");
        info.ID = tmpObj.optInt("group_id");
        info.name = tmpObj.optString("group_name");
        info.is_display = tmpObj.optInt("is_display");

        info.createTime = tmpObj.optLong("created");
        info.siteID = tmpObj.optInt("site_id");
        info.ownerId = tmpObj.optInt("admin_id");
        info.namePinyin = tmpObj.optString("group_pinyin");
        // realPinyin is the group letter derived from group_pinyin, used the same way as in the
        // list parser.
        info.realPinyin = StringUtil.getPinYinGroup(info.namePinyin);
        // alert_switch starts from is_top and is overwritten by the current user's remind flag if
        // that user is a member.
        info.alert_switch = tmpObj.optInt("is_top");
        info.state = tmpObj.optInt("group_status");
        info.statusInfo = tmpObj.optString("status_info");
        info.onlyAdminInvite = tmpObj.optInt("onlyAdminInvite");
        info.reachCountLimit = tmpObj.optInt("reachCountLimit");
        info.external_type = tmpObj.optInt("external_type");
        info.inviteStatus = tmpObj.optInt("onlyAdminInvite");
        info.watermark = tmpObj.optInt("watermark");

        JSONArray tag_info = tmpObj.optJSONArray("tag_info");
        if (null != tag_info && tag_info.length() > 0)
        {
            info.tag_info = tag_info.toString();
        }

        info.memberList = parseDisMemberList(tmpObj.optJSONArray("member_list"));
        // Active member ids are packed from the front and then trimmed. For example, members 7
        // (state 0), 8 (state 1) and 9 (state 0) give ids [7, 9, 0], count 2 and memberIds [7, 9].
        int[] ids = new int[info.memberList.size()];
        int count = 0;
        int myuid = MyApplication.getInstance().getAppUserId();
        for (MemberInfo mi : info.memberList)
        {
            if (mi.joinState == 0)
            {
                ids[count] = mi.userID;
                count++;
            }

            if (mi.userID == myuid)
            {
                info.rule = mi.rule;
                info.remindTime = mi.remindtime;
                info.msgNotDisturb = mi.isDisturb;
                info.joinState = (mi.joinState == 0 ? true : false);
                info.alert_switch = mi.isRemind;
                info.isTop = mi.isTop;

            }

            if (mi.userID == info.ownerId)
            {
                info.isOwnerQuit = (mi.joinState == 1);
            }
        }
        info.memberIds = ArrayUtils.subarray(ids, 0, count);
        info.count = count;

        // Multi-chat groups use group_chat_logo when present, otherwise a logo built from the
        // active members computed above; other groups use group_logo.
        if (info.isMultiChatGroup())
        {
            String chatLogo = tmpObj.optString("group_chat_logo");
            if (!TextUtils.isEmpty(chatLogo))
            {
                info.avatarUrl = chatLogo;
            }
            else
            {
                info.avatarUrl = AvatarUtil.getNewLogoFromMembers(info);
            }
        }
        else
        {
            info.avatarUrl = tmpObj.optString("group_logo");
        }

        // mount_id is taken from cloud_library_info when present and from the top level otherwise.
        JSONObject cloudLibraryInfo = tmpObj.optJSONObject("cloud_library_info");
        if (cloudLibraryInfo != null)
        {
            info.mountId = cloudLibraryInfo.optInt("mount_id");
        }
        else
        {
            info.mountId = tmpObj.optInt("mount_id");
        }

        return info;
    }

    public Discussion parseCreateGroupResponse(JSONObject jsonObject) throws JSONException
    {
        // Requires a non-empty "data" array and throws otherwise. The member count comes from
        // member_count, while memberIds still lists only active members.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            JSONObject tmpObj = jsonArray.getJSONObject(0);
            Discussion info = new Discussion();
            info.ID = tmpObj.getInt("group_id");
            info.name = tmpObj.optString("group_name", null);
            info.is_display = tmpObj.optInt("is_display");
            info.createTime = tmpObj.optLong("created", 0);
            info.namePinyin = tmpObj.optString("group_pinyin");
            info.siteID = tmpObj.optInt("site_id", 0);
            info.nameFlag = (byte) tmpObj.optInt("name_flag", 0);
            info.state = tmpObj.optInt("group_status");
            info.count = tmpObj.optInt("member_count");
            info.onlyAdminInvite = tmpObj.optInt("onlyAdminInvite");
            info.reachCountLimit = tmpObj.optInt("reachCountLimit");
            info.external_type = tmpObj.optInt("external_type");

            info.inviteStatus = tmpObj.optInt("onlyAdminInvite");
            info.watermark = tmpObj.optInt("watermark");
            JSONArray tag_info = tmpObj.optJSONArray("tag_info");
            if (null != tag_info && tag_info.length() > 0)
            {
                info.tag_info = tag_info.toString();
            }

            // Members are walked the same way as in parseDiscussionInfoResponse: active ids are
            // packed and trimmed, and the current user's settings are copied.
            info.memberList = parseDisMemberList(tmpObj.optJSONArray("member_list"));
            int[] ids = new int[info.memberList.size()];
            int cmem = 0;
            int myuid = MyApplication.getInstance().getAppUserId();
            for (MemberInfo mi : info.memberList)
            {
                if (mi.joinState == 0)
                {
                    ids[cmem] = mi.userID;
                    cmem++;
                }

                if (mi.userID == myuid)
                {
                    info.rule = mi.rule;
                    info.remindTime = mi.remindtime;
                    info.msgNotDisturb = mi.isDisturb;
                    info.joinState = (mi.joinState == 0 ? true : false);
                    info.alert_switch = mi.isRemind;
                    info.isTop = mi.isTop;

                }

                if (mi.userID == info.ownerId)
                {
                    info.isOwnerQuit = (mi.joinState == 1);
                }
            }
            info.memberIds = ArrayUtils.subarray(ids, 0, cmem);
            // ownerId is set to the current app user, not read from the response.
            info.ownerId = MyApplication.getInstance().getAppUserId();

            if (info.isMultiChatGroup())
            {
                String chatLogo = tmpObj.optString("group_chat_logo");
                if (!TextUtils.isEmpty(chatLogo))
                {
                    info.avatarUrl = chatLogo;
                }
                else
                {
                    info.avatarUrl = AvatarUtil.getNewLogoFromMembers(info);
                }
            }
            else
            {
                info.avatarUrl = tmpObj.optString("group_logo");
            }

            JSONObject cloudLibraryInfo = tmpObj.optJSONObject("cloud_library_info");
            if (cloudLibraryInfo != null)
            {
                info.mountId = cloudLibraryInfo.optInt("mount_id");
            }
            else
            {
                info.mountId = tmpObj.optInt("mount_id");
            }

            return info;
        }
        throw new JSONException("no group info response");
    }

    public Discussion parseGroupUpdateResponse(JSONObject jsonObject) throws JSONException
    {
        // Requires a non-empty "data" array, otherwise it throws. group_id is the only required
        // group field.
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0)
        {
            JSONObject tmpObj = jsonArray.getJSONObject(0);
            Discussion info = new Discussion();
            info.ID = tmpObj.getInt("group_id");
            info.name = tmpObj.optString("group_name", null);
            info.is_display = tmpObj.optInt("is_display");
            info.createTime = tmpObj.optLong("created", 0);
            info.siteID = tmpObj.optInt("site_id", 0);
            info.namePinyin = tmpObj.optString("group_pinyin");
            // msgNotDisturb starts from is_disturb and is replaced by the current user's member
            // record when that user is in member_list.
            info.msgNotDisturb = tmpObj.optInt("is_disturb");
            info.state = tmpObj.optInt("group_status");
            info.ownerId = tmpObj.optInt("admin_id");
            info.realPinyin = StringUtil.getPinYinGroup(info.namePinyin);
            // nameFlag is always set to 1 after an update, whatever the response holds.
            info.nameFlag = 1;

            info.memberList = parseDisMemberList(tmpObj.optJSONArray("member_list"));
            int[] ids = new int[info.memberList.size()];
            int cmem = 0;
            int myuid = MyApplication.getInstance().getAppUserId();
            for (MemberInfo mi : info.memberList)
            {
                if (mi.joinState == 0)
                {
                    ids[cmem] = mi.userID;
                    cmem++;
                }

                if (mi.userID == myuid)
                {
                    info.rule = mi.rule;
                    info.remindTime = mi.remindtime;
                    info.msgNotDisturb = mi.isDisturb;
                    info.joinState = (mi.joinState == 0 ? true : false);
                    info.alert_switch = mi.isRemind;
                    info.isTop = mi.isTop;

                }

                if (mi.userID == info.ownerId)
                {
                    info.isOwnerQuit = (mi.joinState == 1);
                }
            }
            info.memberIds = ArrayUtils.subarray(ids, 0, cmem);
            // Unlike create, count here is the number of active members rather than the server's
            // member_count.
            info.count = cmem;

            if (info.isMultiChatGroup())
            {
                String chatLogo = tmpObj.optString("group_chat_logo");
                if (!TextUtils.isEmpty(chatLogo))
                {
                    info.avatarUrl = chatLogo;
                }
                else
                {
                    info.avatarUrl = AvatarUtil.getNewLogoFromMembers(info);
                }
            }
            else
            {
                info.avatarUrl = tmpObj.optString("group_logo");
            }

            // 解析mountId
            JSONObject cloudLibraryInfo = tmpObj.optJSONObject("cloud_library_info");
            if (cloudLibraryInfo != null)
            {
                info.mountId = cloudLibraryInfo.optInt("mount_id");
            }
            else
            {
                info.mountId = tmpObj.optInt("mount_id");
            }

            return info;
        }
        throw new JSONException("no group info response");
    }

    /**
     * 解析文档列表
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public List<DocumentInfo> parseSummaryListResponse(JSONObject result) throws JSONException
    {
        // Each entry goes through parseDocumentItemResponse. A non-object entry makes
        // getJSONObject throw and fails the whole list.
        JSONArray jsonArray = result.getJSONArray("data");
        int length = jsonArray.length();
        List<DocumentInfo> docList = new ArrayList<DocumentInfo>(length);
        for (int i = 0; i < length; i++)
        {
            docList.add(parseDocumentItemResponse(jsonArray.getJSONObject(i)));
        }
        LogUtil.i(TAG, "parseSummaryListResponse->size of summarys: %d", length);
        return docList;
    }

    /**
     * 解析文件夹评论列表
     * 
     * @param result
     * @return
     */
    public List<FileComments> parseCommentsListResponse(JSONObject result) throws JSONException
    {
        // Fields are read with opt getters, so a missing key leaves 0 or an empty string. The
        // commenter's id comes from from_commenter_id.
        JSONArray jsonArray = result.optJSONArray("data");
        int length = jsonArray.length();
        List<FileComments> commentList = new ArrayList<FileComments>(length);
        for (int i = 0; i < length; i++)
        {
            JSONObject comObj = jsonArray.optJSONObject(i);
            FileComments fileComments = new FileComments();
            fileComments.commentId = comObj.optLong("comments_id");
            fileComments.userId = comObj.optInt("from_commenter_id");
            fileComments.userName = comObj.optString("user_name");
            fileComments.content = comObj.optString("content");
            fileComments.time = comObj.optLong("create_time");

            fileComments.fileId = comObj.optInt("file_id");
            fileComments.fileType = comObj.optInt("file_type");

            commentList.add(fileComments);
        }
        LogUtil.i(TAG, "parseCommentsListResponse->size of comments: %d", length);
        return commentList;
    }

    /**
     * 获取组聊天人员列表中的员工ID
     * 
     * @param result
     * @return
     */
    public int[] parseStaffUseridsResponse(JSONObject result) throws JSONException
    {
        // Takes member_ids from the first "data" element and converts them to an int array through
        // StringUtil.
        result = result.optJSONArray("data").optJSONObject(0);
        int[] userid = StringUtil.parseJsonArrayToIntArray(result.optJSONArray("member_ids"));

        LogUtil.i(TAG, "parseStaffUseridsResponse->size of userid: %d", userid.length);
        return userid;
    }

    /**
     * 获取单个文档信息
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public DocumentInfo parseDocumentInfoResponse(JSONObject result) throws JSONException
    {
        // Throws when "data" is missing or empty, or when its first element is not an object.
        JSONArray result_array = result.optJSONArray("data");
        if (result_array != null && result_array.length() > 0)
        {
            JSONObject jsonObject = result_array.optJSONObject(0);
            if (jsonObject != null)
            {
                return parseDocumentItemResponse(jsonObject);
            }

            throw new JSONException("no document info found in json array");
        }
        throw new JSONException("no data found in json object");
    }

    /**
     * 新建文档成功信息
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public DocumentInfo parseSendDocumentResponse(JSONObject result) throws JSONException
    {
        // Unlike list items, the id comes from contentId and the URL from file_url, and the hash
        // from hash_code.
        JSONObject jsonObject = result.optJSONObject("data");
        if (jsonObject != null)
        {
            DocumentInfo docInfo = new DocumentInfo();
            docInfo.groupId = jsonObject.optInt("group_id");
            docInfo.title = jsonObject.optString("title");
            docInfo.format = jsonObject.optString("format");
            docInfo.url = jsonObject.optString("file_url");
            docInfo.createTime = jsonObject.optLong("created");
            docInfo.updateTime = jsonObject.optLong("modify");
            docInfo.size = jsonObject.optLong("size");
            docInfo.id = jsonObject.optInt("contentId");
            docInfo.uploadUserId = jsonObject.optInt("user_id");
            docInfo.uploadUserName = jsonObject.optString("user_name");
            docInfo.commentsCount = jsonObject.optInt("comment_count");
            docInfo.desciption = jsonObject.optString("description");
            docInfo.contentThumb = jsonObject.optString("thumbnail");
            docInfo.lines = jsonObject.optInt("total_lines");
            docInfo.cloudType = jsonObject.optInt("cloud_type");
            // The FS cloud type keeps the type in content_type; any other cloud type reads
            // detail_type instead.
            if (docInfo.cloudType == CloudType.FS.getValue())
            {
                // 兼容旧版本非挂载信息
                docInfo.contentType = jsonObject.optInt("content_type");
            }
            else
            {
                // 适配挂载信息
                docInfo.contentType = jsonObject.optInt("detail_type");
            }
            docInfo.detailContent = jsonObject.optString("detail_content");
            // 任务中心挂载文档
            docInfo.mountId = jsonObject.optInt("mount_id");
            docInfo.hash = jsonObject.optString("hash_code");

            return docInfo;
        }
        throw new JSONException("no data found in json object");
    }

    public List<DocumentInfo> parseDocumentListP2PResponse(JSONObject result) throws JSONException
    {
        // content_id and doc_info are required. A missing "data" array throws instead of returning
        // an empty list.
        JSONArray dataArray = result.optJSONArray("data");
        if (dataArray != null)
        {
            List<DocumentInfo> docList = new ArrayList<DocumentInfo>(dataArray.length());
            for (int i = 0; i < dataArray.length(); i++)
            {
                JSONObject jsonObject = dataArray.getJSONObject(i);
                DocumentInfo docInfo = new DocumentInfo();
                docInfo.id = jsonObject.getLong("content_id");
                docInfo.createTime = jsonObject.optLong("created");
                docInfo.updateTime = jsonObject.optLong("modify");
                docInfo.uploadUserId = jsonObject.optInt("user_id");
                // doc_info holds a JSON object encoded as a string, so it is parsed a second time;
                // getString also stringifies an object value, so both forms work. A missing or
                // malformed value throws and fails the whole list.
                JSONObject documentObj = new JSONObject(jsonObject.getString("doc_info"));
                docInfo.title = documentObj.optString("doc_name");
                docInfo.format = documentObj.optString("format");
                docInfo.size = documentObj.optLong("size");
                docInfo.cloudType = documentObj.optInt("cloud_type");
                if (docInfo.cloudType == CloudType.FS.getValue())
                {
                    // 兼容旧版本非挂载信息
                    docInfo.contentType = documentObj.optInt("content_type");
                }
                else
                {
                    // 适配挂载信息
                    docInfo.contentType = documentObj.optInt("detail_type");
                }
                docInfo.detailContent = documentObj.optString("detail_content");
                // 任务中心挂载文档
                docInfo.mountId = documentObj.optInt("mount_id");
                // In this format the hash is under "hash" and the URL under "down_url", unlike the
                // "hash_code" and "file_url" keys elsewhere.
                docInfo.hash = documentObj.optString("hash");
                docInfo.url = documentObj.optString("down_url");
                docList.add(docInfo);
            }
            return docList;
        }
        throw new JSONException("no data found in json object");
    }

    /**
     * <p>
     * 解析文档列表项
     * </p>
     * 
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    private DocumentInfo parseDocumentItemResponse(JSONObject jsonObject) throws JSONException
    {
        // Shared by the document list and single-document parsers. Every field is optional and
        // defaults to 0 or an empty string.
        DocumentInfo docInfo = new DocumentInfo();
        docInfo.groupId = jsonObject.optInt("group_id");
        docInfo.title = jsonObject.optString("title");
        docInfo.format = jsonObject.optString("format");
        // The "url" key wins whenever it exists, even if empty; file_url is read only when "url"
        // is absent.
        if (jsonObject.has("url"))
        {
            docInfo.url = jsonObject.optString("url");
        }
        else
        {
            docInfo.url = jsonObject.optString("file_url");
        }

        docInfo.createTime = jsonObject.optLong("created");
        docInfo.updateTime = jsonObject.optLong("modify");
        docInfo.size = jsonObject.optLong("size");
        // The document id comes from "id" here, while the send response uses "contentId".
        docInfo.id = jsonObject.optInt("id");
        docInfo.uploadUserId = jsonObject.optInt("user_id");
        docInfo.uploadUserName = jsonObject.optString("user_name");
        docInfo.commentsCount = jsonObject.optInt("comment_count");
        docInfo.desciption = jsonObject.optString("description");
        docInfo.contentThumb = jsonObject.optString("thumbnail");
        docInfo.lines = jsonObject.optInt("total_lines");
        docInfo.cloudType = jsonObject.optInt("cloud_type");
        if (docInfo.cloudType == CloudType.FS.getValue())
        {
            // 兼容旧版本非挂载信息
            docInfo.contentType = jsonObject.optInt("content_type");
        }
        else
        {
            // 适配挂载信息
            docInfo.contentType = jsonObject.optInt("detail_type");
        }
        docInfo.detailContent = jsonObject.optString("detail_content");
        // 任务中心挂载文档
        docInfo.mountId = jsonObject.optInt("mount_id");
        docInfo.hash = jsonObject.optString("hash_code");

        return docInfo;
    }

    /**
     * 发送文件评论
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public FileComments parseCommentsSubmitResponse(JSONObject result) throws JSONException
    {
        // Only the new comment's id and creation time are read from the first "data" element; the
        // rest of FileComments keeps its defaults.
        JSONArray resultArray = result.optJSONArray("data");
        JSONObject comObj = resultArray.optJSONObject(0);
        FileComments fileComments = new FileComments();
        fileComments.commentId = comObj.optLong("comments_id");
        fileComments.time = comObj.optLong("create_time");
        return fileComments;
    }

    /**
     * 获取配置显示信息响应
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public ContentValues parseSettingInfoResponse(JSONObject result) throws JSONException
    {
        // Builds ContentValues with one key per setting. A section that is missing adds none of
        // its keys. A missing or empty "data" array throws.
        ContentValues initialValues = new ContentValues();
        JSONArray result_array = result.getJSONArray("data");
        if (result_array != null && result_array.length() > 0)
        {
            JSONObject jsonObject = result_array.getJSONObject(0);
            JSONObject answerPolicyInfo = jsonObject.optJSONObject("answer_policy");
            if (answerPolicyInfo != null)
            {

                // The call-forward switch defaults to 0 and access_type to 0. Each forward number
                // defaults to an empty string when absent.
                initialValues.put("callfor_switch",
                        answerPolicyInfo.optInt("is_open", 0));
                initialValues.put("callfor_online_number",
                        answerPolicyInfo.optString("online"));
                initialValues.put("callfor_offline_number",
                        answerPolicyInfo.optString("offline"));
                initialValues.put("callfor_busy_number",
                        answerPolicyInfo.optString("busy"));
                initialValues.put("callfor_away_number",
                        answerPolicyInfo.optString("away"));
                initialValues.put("callfor_talking_number",
                        answerPolicyInfo.optString("calling"));
                initialValues.put("access_type",
                        answerPolicyInfo.optInt("access_type", 0));
            }

            JSONObject generalInfo = jsonObject.optJSONObject("general");
            if (generalInfo != null)
            {
                // login_notify defaults to 1 (on), while auto_response and dnpush_pconline default
                // to 0 and the reply text to an empty string.
                initialValues.put("login_notify",
                        generalInfo.optInt("login_notify", 1));
                initialValues.put("auto_response",
                        generalInfo.optInt("auto_response", 0));
                initialValues.put("auto_response_message",
                        generalInfo.optString("auto_response_message"));
                initialValues.put("dnpush_pconline",
                        generalInfo.optInt("dnpush_pconline", 0));
            }

            JSONObject confInfo = jsonObject.optJSONObject("conf");
            if (confInfo != null)
            {
                // alert_interval_time defaults to 0 when the conf section exists but omits it.
                initialValues.put("alert_interval_time",
                        confInfo.optInt("alert_interval_time"));
            }

        }
        else
            throw new JSONException("no data found in json object");

        return initialValues;
    }

    /**
     * 解析会议配置数据
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public ContentValues parseConfSettingInfoResponse(JSONObject result) throws JSONException
    {
        // A missing or empty "data" array throws. The meeting passwords are stored as long values,
        // every flag defaults to 0, and email_lang defaults to 3.
        ContentValues initialValues = new ContentValues();
        JSONArray result_array = result.getJSONArray("data");
        if (result_array != null && result_array.length() > 0)
        {
            JSONObject jsonObject = result_array.getJSONObject(0);

            if (jsonObject != null)
            {
                initialValues.put("pass_type", jsonObject.optInt("pass_type", 0));
                initialValues.put("host_pass", jsonObject.optLong("host_pass"));
                initialValues.put("attend_pass", jsonObject.optLong("attend_pass"));
                initialValues.put("relieve_mute",
                        jsonObject.optInt("relieve_mute", 0));
                initialValues.put("share_video", jsonObject.optInt("share_video", 0));
                initialValues.put("chat", jsonObject.optInt("chat", 0));
                initialValues.put("document", jsonObject.optInt("document", 0));
                initialValues.put("comment", jsonObject.optInt("comment", 0));
                initialValues.put("turn_page", jsonObject.optInt("turn_page", 0));
                initialValues.put("view_user_list",
                        jsonObject.optInt("view_user_list", 0));
                initialValues.put("share_doc", jsonObject.optInt("share_doc", 0));
                initialValues.put("print", jsonObject.optInt("print", 0));
                initialValues.put("monitor", jsonObject.optInt("monitor", 0));
                initialValues.put("security_pass",
                        jsonObject.optInt("security_pass", 0));
                initialValues.put("email_lang", jsonObject.optInt("email_lang", 3));
            }
        }
        else
            throw new JSONException("no data found in json object");

        return initialValues;
    }

    /**
     * 解析应用列表数据
     * 
     * @param result
     * @return
     */
    public List<AppInfo> parseAppListResponse(JSONObject result) throws JSONException
    {
        // A missing "data" array yields an empty list. Only apps with a non-empty androidURL are
        // kept, although the log reports the input count.
        JSONArray result_array = result.optJSONArray("data");
        int length = (result_array == null) ? 0 : result_array.length();
        List<AppInfo> appList = new ArrayList<AppInfo>(length);
        for (int i = 0; i < length; i++)
        {
            JSONObject jsonObject = result_array.optJSONObject(i);
            AppInfo item = new AppInfo();
            item.appId = jsonObject.optInt("appId");
            item.name = jsonObject.optString("title");
            item.desc = jsonObject.optString("desc");
            item.logoUrl = jsonObject.optString("logoURL");
            item.checkEventURL = jsonObject.optString("checkEventURL");
            item.androidUrl = jsonObject.optString("androidURL");
            item.status = jsonObject.optString("status");
            item.enableSendMessage = (1 == jsonObject.optInt("enableSendMessage"));

            // access defaults to 1 when JSONUtil.getInteger returns null for the key.
            Integer access = JSONUtil.getInteger(jsonObject, "access");
            if (access == null)
            {
                item.access = 1;
            }
            else
            {
                item.access = access;
            }

            if (!TextUtils.isEmpty(item.androidUrl))
            {
                appList.add(item);
            }
        }
        LogUtil.i(TAG, "parseAppListResponse->size of app list: %d", length);
        return appList;
    }

    /**
     * 解析换肤图片
     * 
     * @param result
     * @return
     * @throws JSONException
     */
    public List<WelcomPageImage> parseSkinListResponse(JSONObject result) throws JSONException
    {
        // "data" and welcomPageImages are required, and so are url, width and height in each
        // image; any missing key throws.
        result = result.getJSONObject("data");
        JSONArray result_array = result.getJSONArray("welcomPageImages");
        int len = (result_array == null) ? 0 : result_array.length();
        List<WelcomPageImage> skinList = new ArrayList<WelcomPageImage>(len);
        for (int i = 0; i < len; i++)
        {
            JSONObject jsonObject = result_array.getJSONObject(i);
            WelcomPageImage item = new WelcomPageImage();
            item.url = jsonObject.getString("url");
            item.width = jsonObject.getInt("width");
            item.height = jsonObject.getInt("height");
            skinList.add(item);
        }
        return skinList;
    }

    /**
     * 解析应用信息
     * 
     * @param result
     * @return
     */
    public AppInfo parseAppInfoResponse(JSONObject result) throws JSONException
    {
        // Returns null when "data" is missing. access defaults to 1 as in the list parser, but
        // checkEventURL is not read here.
        JSONObject obj = result.optJSONObject("data");
        if (obj != null)
        {
            AppInfo app = new AppInfo();
            app.appId = obj.optInt("appId");
            app.name = obj.optString("title");
            app.desc = obj.optString("desc");
            app.logoUrl = obj.optString("logoURL");
            app.androidUrl = obj.optString("androidURL");
            app.status = obj.optString("status");
            app.enableSendMessage = (1 == obj.optInt("enableSendMessage"));
            Integer access = JSONUtil.getInteger(obj, "access");
            if (access == null)
            {
                app.access = 1;
            }
            else
            {
                app.access = access;
            }

            return app;
        }
        return null;
    }

    /**
     * 解析应用信息
     * 
     * @param result
     * @return
     */
    public List<AppInfo> parseAppsInfoResponse(JSONObject result) throws JSONException
    {
        // A missing "data" array yields an empty list. Non-object entries are skipped, and apps
        // are kept even without an androidURL.
        List<AppInfo> apps = new ArrayList<AppInfo>();
        JSONArray array = result.optJSONArray("data");

        if (array == null)
        {
            return apps;
        }

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null)
                continue;

            AppInfo app = new AppInfo();
            app.appId = obj.optInt("appId");
            app.name = obj.optString("title");
            app.desc = obj.optString("desc");
            app.logoUrl = obj.optString("logoURL");
            app.androidUrl = obj.optString("androidURL");
            app.status = obj.optString("status");
            Integer access = JSONUtil.getInteger(obj, "access");
            if (access == null)
            {
                app.access = 1;
            }
            else
            {
                app.access = access;
            }
            app.enableSendMessage = (1 == obj.optInt("enableSendMessage"));

            apps.add(app);
        }

        return apps;
    }

    public JSONArray parseOaStaListResponse(JSONObject object)
    {
        // Returns the raw "data" array for the caller to interpret, or null when it is missing.
        return object.optJSONArray("data");
    }

    public String parseScanConfigResponse(JSONObject result) throws JSONException
    {
        // Returns null when "data" is missing, and an empty string when sweepURL is missing.
        JSONObject obj = result.optJSONObject("data");
        if (obj != null)
        {
            return obj.optString("sweepURL");
        }

        return null;
    }

    public AuthTokenInfo parseGetTokenResponse(JSONObject json) throws JSONException
    {
        AuthTokenInfo info = null;
        // "data" is required, and an empty array returns null. access_token, token_type and
        // refresh_token are required; expires_in defaults to 0 and scope to an empty string.
        JSONArray data = json.getJSONArray("data");
        if (data.length() > 0)
        {
            JSONObject obj = data.getJSONObject(0);
            info = new AuthTokenInfo();
            info.accessToken = obj.getString("access_token");
            info.tokenType = obj.getString("token_type");
            info.refreshToken = obj.getString("refresh_token");
            info.expires = obj.optInt("expires_in");
            info.scope = obj.optString("scope");
        }
        else
        {
            LogUtil.w(TAG, "parseGetTokenResponse->invalid array.length 0 of json: %s", json.toString());
        }

        return info;
    }

    public AuthTokenInfo parseRefreshTokenResponse(JSONObject json) throws JSONException
    {
        // Refresh replies share the get-token format, so the same parser and the same rules apply.
        return parseGetTokenResponse(json);
    }

    public JSONObject parseAppTicketResponse(JSONObject result)
    {
        // Returns the raw "data" object, or null when it is missing.
        return result.optJSONObject("data");
    }

    public int parseRelaCheckResponse(JSONObject result) throws JSONException
    {
        // Reads is_contact from the first entry. The result is 0 when "data" is missing or empty,
        // or when the key is absent.
        JSONArray jarray = result.optJSONArray("data");
        if (jarray != null && jarray.length() > 0)
            return jarray.getJSONObject(0).optInt("is_contact");
        return 0;
    }
}
