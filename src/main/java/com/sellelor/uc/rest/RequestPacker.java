/*
 * Builds the parameter lists for the app's REST calls. Each method turns its arguments into an
 * ordered list of NameValuePair entries ready for posting, sometimes adding state read from the
 * application singleton, the settings DAO or device utilities. Most methods put a JSON document
 * under a "data" key, built either with org.json objects or by joining strings, while flat values
 * go in as their own pairs. The instance methods share no state beyond the log tag, so they can be
 * called in any order. Several read the logged-in user and so expect a session to exist, and many
 * return null instead of a list on a JSONException, so callers should check for null.
 */
package com.sellelor.uc.rest;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数打包
 */
public class RequestPacker
{
    /**
     * Tag passed to LogUtil by the methods that log, taken from the simple class name, so log
     * lines read "RequestPacker".
     */
    final String logTag = RequestPacker.class.getSimpleName();
    
    /**
     * 登录请求参数打包
     * @param userAccount 用户账号
     * @param pwdMd5 用户密码
     * @param notify 是否接收通知
     * @param deviceName 设备名称
     * @param siteUrl 站点地址
     * @param encrypt 是否需要加密
     * @return 请求参数
     */
    public List<NameValuePair> packLoginRequestParam(String userAccount, String pwdMd5, int notify, String deviceName, String siteUrl,
            boolean encrypt)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // client_type is fixed and sent as the text "2" on every login, whatever the arguments.
        params.add(new NameValuePair("client_type", String.valueOf(2)));
        params.add(new NameValuePair("user_account", userAccount));
        params.add(new NameValuePair("password", pwdMd5));
        // notify is joined to an empty string, so an int of 1 goes out as "1".
        params.add(new NameValuePair("notify", "" + notify));
        params.add(new NameValuePair("device_name", deviceName));
        params.add(new NameValuePair("site_url", siteUrl));
        // The encrypt pair is only added when the flag is true; when it is false the key is left
        // out rather than sent as "0".
        if (encrypt)
        {
            params.add(new NameValuePair("encrypt", "1"));
        }
        // The device details below come from the application singleton as context, not from the
        // arguments, so each login carries the current device's identity.
        MyApplication context = MyApplication.getInstance();
        JSONObject json = new JSONObject();
        try
        {
            // Chained puts build client_info from phone number, IMEI, client ID and version name;
            // if any getter returns null, org.json put drops that key instead of storing it.
            json.put("mobile_number", DeviceUtil.getPhoneNumber(context)).put("pin_number",
                    DeviceUtil.getIMEI(context)).put("client_id", DeviceUtil.getClientID()).put("version",
                    DeviceUtil.getClientVersionName());
            
            //版本低于2.1.5000且当前为线上环境时，强制设置版本号
            if(DeviceUtil.compareVersionStr(DeviceUtil.getClientVersionName(), "2.1.5000") < 0 && Constants.isOnlineEnv()){
                // Because put replaces an existing key, this overrides the version set just above;
                // e.g. a client reporting "2.1.4000" in the online environment is sent as
                // "2.2.9999".
                json.put("version", "2.2.9999");
            }
                
            // client_info is its own pair holding JSON text, separate from the flat login fields
            // added before it.
            params.add(new NameValuePair("client_info", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packLoginRequestParam->json exception: %s", e.getMessage());
            // A JSON failure drops every pair already added, so the caller gets null rather than a
            // login request without client_info.
            params = null;
        }
        
        return params;
    }
    
    /**
     * Serialises the given tags into one JSON array under "data". The collection must be non-null,
     * and a JSONException ends the loop and is only logged, so the array sent holds just the tags
     * put before the failure.
     */
    public List<NameValuePair> packCompleteInfoParam(Collection<CustomTag> customTagList)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        JSONArray tagArray = new JSONArray();
        try
        {
            // Each tag becomes one object with five keys, kept in the collection's iteration
            // order.
            for (CustomTag customTag : customTagList)
            {
                JSONObject jsonTag = new JSONObject();
                jsonTag.put("tag_id", customTag.tagId);
                jsonTag.put("tag_name", customTag.tagName);
                jsonTag.put("tag_value", customTag.tagValue);
                jsonTag.put("tag_type", customTag.tagType);
                jsonTag.put("tag_scope", customTag.tagScope);
                tagArray.put(jsonTag);
            }
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packCompleteInfoParam->exception:", e);
        }
        // Added outside the try, so "data" is always present; an empty collection sends "[]".
        postParam.add(new NameValuePair("data", tagArray.toString()));
        
        return postParam;
    }
    
    /**
     * 组织更新用户手机号
     * @param email
     * @param mobile
     * @return
     */
    public List<NameValuePair> packUpdUserInfoParam(String email, String mobile)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        postParam.add(new NameValuePair("email", email));
        // mobile is spliced as is into a hand-written JSON string, so a mobile of 12345 gives data
        // {"mobile":"12345"}.
        String jsonValue = "{\"mobile\":\"" + mobile + "\"}";
        postParam.add(new NameValuePair("data", jsonValue));
        return postParam;
    }
    
    /**
     * 组织更新用户头像
     * @param avatarUrl
     * @return
     */
    public List<NameValuePair> packUpdAvatarParam(String avatarUrl)
    {
        // This requires a current user, because getLoginUser() is dereferenced directly.
        String email = MyApplication.getInstance().getLoginUser().userAccount;
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        postParam.add(new NameValuePair("email", email));
        // Same shape as the mobile update: an avatarUrl of a.png gives data {"avatar":"a.png"},
        // next to the logged-in account as email.
        String jsonValue = "{\"avatar\":\"" + avatarUrl + "\"}";
        postParam.add(new NameValuePair("data", jsonValue));
        return postParam;
    }
    
    /**
     * @param key
     * @param value
     * @return
     */
    public List<NameValuePair> packUserUpdateParam(String key, String value)
    {
        // Reads the account through getLoginUser() with no check, so this too needs a logged-in
        // user.
        String email = MyApplication.getInstance().getLoginUser().userAccount;
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        postParam.add(new NameValuePair("email", email));
        // pairList stays null until the JSON step succeeds, so on failure the half-filled
        // postParam is dropped and null is returned.
        List<NameValuePair> pairList = null;
        JSONObject json = new JSONObject();
        try
        {
            // key and value become a one-entry object, e.g. key "nick" and value "Li" give data
            // {"nick":"Li"}; under org.json a null value removes the key, leaving {}.
            json.put(key, value);
            postParam.add(new NameValuePair("data", json.toString()));
            pairList = postParam;
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packUserUpdateParam->json exception: %s", e.getMessage());
        }
        
        return pairList;
    }
    
    /**
     * 更新是否允许加入会议
     * @param allowJoinInvite
     * @return
     */
    public List<NameValuePair> packUpdCallRequestParam(boolean allowJoinInvite)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        StringBuffer buffer = new StringBuffer();
        // Built by hand: true gives data {"conf":{"allow_join_invite":"1"}} and false the same
        // with "0", the flag sent as a string, not a number.
        buffer.append("{\"").append("conf").append("\":").append("{\"").append("allow_join_invite").append("\":\"")
                .append(allowJoinInvite ? "1" : "0").append("\"}").append("}");
        postParam.add(new NameValuePair("data", buffer.toString()));
        return postParam;
    }
    
    /**
     * 更新cf设置
     * @param type
     * @param spec
     * @return
     */
    public List<NameValuePair> packUpdSettingRequestParam(String type, String spec)
    {
        SettingsDAO settingDAO = AppFactory.getSettingDAO();
        
        // The stored access type is inverted on the way out: a stored true is sent as "0" and
        // false as "1".
        boolean accessTypeB = settingDAO.getAccessTypeValue("access_type");
        String accessType = accessTypeB == true ? "0" : "1";
        boolean isOpenB = settingDAO.getValue("callfor_switch");
        String isOpen = isOpenB == true ? "1" : "0";// 0 表示不开启cf,1 表示开启cf
        // 0 终端不在线时接听的特服号,没有则为空
        String onlineStr = settingDAO.getNumValue("callfor_online_number") == null ? "" : settingDAO
                .getNumValue("callfor_online_number");
        // 1 暂时离开时接听的特服号,没有则为空
        String awayStr = settingDAO.getNumValue("callfor_away_number") == null ? "" : settingDAO
                .getNumValue("callfor_away_number");
        // 2 通话中时接听的特服号,没有则为空
        String callingStr = settingDAO.getNumValue("callfor_talking_number") == null ? "" : settingDAO
                .getNumValue("callfor_talking_number");
        // 3 忙时接听的特服号,没有则为空
        String busyStr = settingDAO.getNumValue("callfor_busy_number") == null ? "" : settingDAO
                .getNumValue("callfor_busy_number");
        // 4 终端不可用时接听的特服号,没有则为空
        String offlineStr = settingDAO.getNumValue("callfor_offline_number") == null ? "" : settingDAO
                .getNumValue("callfor_offline_number");
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String dataStr = null;
        // Each fragment starts with a comma so it can be appended directly after the leading
        // "type":"spec" pair inside answer_policy.
        String params1 = ",\"access_type\":\"" + accessType + "\"";
        String params2 = ",\"is_open\":\"" + isOpen + "\"";// 0 表示不开启cf,1 表示开启cf
        String params3 = ",\"online\":\"" + onlineStr + "\"";
        String params4 = ",\"offline\":\"" + offlineStr + "\"";// 4 终端不可用时接听的特服号,没有则为空
        String params5 = ",\"away\":\"" + awayStr + "\"";// 1 暂时离开时接听的特服号,没有则为空
        String params6 = ",\"calling\":\"" + callingStr + "\"";// 2 通话中时接听的特服号,没有则为空
        String params7 = ",\"busy\":\"" + busyStr + "\"";// 3 忙时接听的特服号,没有则为空
        
        // The branch for a given type leaves out that type's own fragment, because spec supplies
        // its value; e.g. type "busy" with spec "8001" gives
        // {"answer_policy":{"busy":"8001","is_open":..,"offline":..,"away":..,"calling":..,"online":..,"access_type":..}}.
        if ("online".equals(type))
        {// 如果设置了某一项，其他项的相关参数也要传
            dataStr = params2 + params4 + params5 + params6 + params7 + params1;
        }
        else if ("offline".equals(type))
        {
            dataStr = params2 + params5 + params6 + params7 + params3 + params1;
        }
        else if ("away".equals(type))
        {
            dataStr = params2 + params4 + params3 + params6 + params7 + params1;
        }
        else if ("busy".equals(type))
        {
            dataStr = params2 + params4 + params5 + params6 + params3 + params1;
        }
        else if ("calling".equals(type))
        {
            dataStr = params2 + params4 + params5 + params3 + params7 + params1;
        }
        else if ("is_open".equals(type))
        {
            // For is_open the stored switch state is skipped and spec supplies the value, while
            // all five numbers and access_type are still sent.
            dataStr = params4 + params5 + params3 + params7 + params6 + params1;
        }
        else
        {// 其他情况下，除access_type外都要传相关参数
            // With type "access_type" the access type is therefore sent once, from spec; any other
            // unmatched type also gets these six fragments and no access_type at all.
            dataStr = params2 + params4 + params5 + params3 + params6 + params7;
        }
        
        // type and spec are inserted as is; the two closing braces end the answer_policy object
        // and then the outer object.
        String data = "{\"answer_policy\":" + "{" + "\"" + type + "\"" + ":" +
                "\"" + spec + "\"" + dataStr + "}}";
        params.add(new NameValuePair("data", data));
        
        return params;
    }
    
    /**
     * 服务端配置自动回复
     * @param autoReply
     * @param message
     * @return
     */
    public List<NameValuePair> packUpdSettingAutoReplyRequestParam(int autoReply, String message)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject genObject = new JSONObject();
            // A negative autoReply leaves auto_response out, so a call can change only the
            // message; an empty or null message is likewise left out, and with both omitted data
            // is {"general":{}}.
            if (autoReply >= 0)
            {
                genObject.put("auto_response", autoReply);
            }
            if (!TextUtils.isEmpty(message))
            {
                genObject.put("auto_response_message", message);
            }
            jsonObject.put("general", genObject);
        }
        catch (JSONException e)
        {
            // A failure only prints the trace; data is still added from whatever jsonObject holds
            // by then, at worst {}.
            e.printStackTrace();
        }
        params.add(new NameValuePair("data", jsonObject.toString()));
        
        return params;
    }
    
    /**
     * 服务端配置登录通知接口
     * @param enable
     * @return
     */
    public List<NameValuePair> packUpdSettingLoginNotifyRequestParam(boolean enable)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject genObject = new JSONObject();
            // enable maps to the JSON number 1 or 0, not a string, giving data
            // {"general":{"login_notify":1}} when true.
            genObject.put("login_notify", enable ? 1 : 0);
            jsonObject.put("general", genObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.add(new NameValuePair("data", jsonObject.toString()));
        
        return params;
    }
    
    /** 
     * 服务端配置PC在线时 是否推送到手机
     * @param enable
     * @return
     */
    public List<NameValuePair> packUpdSettingPCNotifyRequestParam(boolean enable)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject genObject = new JSONObject();
            // Same shape as the login-notify packer but under dnpush_pconline, e.g. false gives
            // {"general":{"dnpush_pconline":0}}.
            genObject.put("dnpush_pconline", enable ? 1 : 0);
            jsonObject.put("general", genObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        params.add(new NameValuePair("data", jsonObject.toString()));
        
        return params;
    }
    
    /**
     * 创建讨论组
     * @param groupName 组名称
     * @param contacterList 人员列表
     * @param tagData 标签描述
     * @return
     */
    public List<NameValuePair> packCreateGroupParam(String groupName, List<Contacter> contacterList, int nameFlag,
            int isDisplay, String logUrl, int mountId, boolean appMgr, String tagData)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        postParam.add(new NameValuePair("group_name", groupName));
        postParam.add(new NameValuePair("name_flag", String.valueOf(nameFlag)));
        postParam.add(new NameValuePair("is_display", String.valueOf(isDisplay)));
        // String.valueOf on a null logo URL yields the text "null", so the key is always sent.
        postParam.add(new NameValuePair("logo_url", String.valueOf(logUrl)));
        
        // tag_data is only sent when given; a null tagData leaves the key out.
        if (tagData != null)
        {
            postParam.add(new NameValuePair("tag_data", tagData));
        }
        
        // appMgr picks group_status "4", otherwise "0".
        postParam.add(new NameValuePair("group_status", appMgr ? String.valueOf(4) : String.valueOf(0)));
        JSONObject json = new JSONObject();
        JSONArray memberArray = new JSONArray();
        try
        {
            JSONObject jsonMember;
            // Entries are used without a null check here, so the list and each element must be
            // non-null or a NullPointerException escapes, since only JSONException is caught.
            for (Contacter contacter : contacterList)
            {
                jsonMember = new JSONObject();
                jsonMember.put("user_id", contacter.userID);
                jsonMember.put("name_pinyin", contacter.realNameEn != null ? contacter.realNameEn : "");
                // Member admin flags are kept only when isDisplay is 3; for any other isDisplay
                // every member goes out with is_admin 0.
                jsonMember.put("is_admin", isDisplay == 3 ? contacter.isAdmin : 0);// 0-普通
                                                                                   // 1-管理员
                memberArray.put(jsonMember);
            }
            
            json.put("member", memberArray);
            postParam.add(new NameValuePair("data", json.toString()));
            // json is replaced by a fresh object so cloud_library_info carries only the mount,
            // e.g. mountId 12 gives {"mount_id":12}.
            json = new JSONObject();
            json.put("mount_id", mountId);
            postParam.add(new NameValuePair("cloud_library_info", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "exception", e);
            // Any JSON failure returns null, even though some pairs were already added.
            postParam = null;
        }
        return postParam;
    }
    
    /**
     * 邀请讨论组成员
     * @param groupId
     * @param contacterList
     * @return
     */
    public List<NameValuePair> packGroupMemberAddParam(int groupId, List<Contacter> contacterList)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        
        JSONObject json = new JSONObject();
        try
        {
            // group_id goes inside the JSON here as a number, not as a separate pair.
            json.put("group_id", groupId);
            // With a null or empty list the member key is left out entirely, so data holds only
            // the group, e.g. {"group_id":5}.
            if (contacterList != null && contacterList.size() > 0)
            {
                JSONArray memberArray = new JSONArray();
                JSONObject jsonMember;
                for (Contacter contacter : contacterList)
                {
                    // Null entries are skipped, so a list of only nulls sends an empty member
                    // array.
                    if (contacter != null)
                    {
                        jsonMember = new JSONObject();
                        jsonMember.put("user_id", contacter.userID);
                        jsonMember.put("name_pinyin", contacter.realNameEn != null ? contacter.realNameEn : "");
                        // is_admin is copied from each contacter as is; there is no display
                        // condition here.
                        jsonMember.put("is_admin", contacter.isAdmin);// 0-普通
                                                                      // 1-管理员
                        memberArray.put(jsonMember);
                    }
                }
                json.put("member", memberArray);
            }
            
            postParam.add(new NameValuePair("data", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packMemberAdd->exception", e);
            postParam = null;
        }
        return postParam;
    }
    
    public List<NameValuePair> packDeleteMembersParam(int groupId, List<Integer> memberList, int accountId)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try
        {
            // group_id goes as its own pair outside the JSON, unlike in the member-add packer.
            postParam.add(new NameValuePair("group_id", String.valueOf(groupId)));
            // When VerifyUtil reports the list null or empty, neither member_ids nor user_id is
            // written and data is {}.
            if (!VerifyUtil.isNullOrEmpty(memberList))
            {
                JSONArray membersArray = new JSONArray();
                for (Integer id : memberList)
                {
                    // Only positive ids are kept, so [3, 0, -1, 7] yields member_ids [3,7]; a null
                    // element would throw on unboxing.
                    if (id > 0)
                    {
                        membersArray.put(id.intValue());
                    }
                }
                
                json.put("member_ids", membersArray);
                // accountId is stored as a string, while the member ids are JSON numbers.
                json.put("user_id", String.valueOf(accountId));
            }
            postParam.add(new NameValuePair("data", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packGroupNameUpdate->exception", e);
            postParam = null;
        }
        
        return postParam;
    }
    
    /**
     * 更改讨论组名称
     * @param groupId  讨论组唯一标识
     * @param groupName 讨论组名称
     * @return
     */
    public List<NameValuePair> packGroupNameUpdateParam(int groupId, String groupName)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        
        JSONObject json = new JSONObject();
        try
        {
            // Both values go into one object, e.g. groupId 5 and name "Team" give data
            // {"group_id":5,"group_name":"Team"}.
            json.put("group_id", groupId);
            json.put("group_name", groupName);
            postParam.add(new NameValuePair("data", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packGroupNameUpdate->exception", e);
            postParam = null;
        }
        return postParam;
    }
    
    /**
     * 获取离线消息列表
     * @param fromUserId
     * @param toUserId
     * @param startTime 查询起始时间戳
     * @param endTime 查询结束时间戳，大于0时才传
     * @param pageSize
     * @return
     */
    public List<NameValuePair> packRequestMsgListByIdParam(int fromUserId, int toUserId, int type, long startTime,
            long endTime, int next, int pageSize, int newSync)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(8);
        
        postParam.add(new NameValuePair("from_user_id", String.valueOf(fromUserId)));
        postParam.add(new NameValuePair("to_user_id", String.valueOf(toUserId)));
        postParam.add(new NameValuePair("type", String.valueOf(type)));
        // pageSize is sent under the key count.
        postParam.add(new NameValuePair("count", String.valueOf(pageSize)));
        // start_time is always sent, even when it is 0.
        postParam.add(new NameValuePair("start_time", String.valueOf(startTime)));
        if (endTime > 0)
        {
            postParam.add(new NameValuePair("end_time", String.valueOf(endTime)));
        }
        
        // Only a newSync of exactly 1 adds reverse, whose value is then always "1"; any other
        // value leaves it out.
        if (newSync == 1)
        {
            postParam.add(new NameValuePair("reverse", String.valueOf(newSync)));
        }
        
        return postParam;
    }
    
    public List<NameValuePair> packSearchParam(String key, SearchScope scope, int page, int count)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(8);
        postParam.add(new NameValuePair("query", key));
        // The scope's int array is converted to a JSONArray and sent as its JSON text.
        JSONArray scopeArray = StringUtil.parseIntArrayToJsonArray(scope.getScopeIntArray());
        postParam.add(new NameValuePair("scope", scopeArray.toString()));
        // page and count are only sent when positive; 0 or less leaves each key out.
        if (page > 0)
        {
            postParam.add(new NameValuePair("page", String.valueOf(page)));
        }
        
        if (count > 0)
        {
            postParam.add(new NameValuePair("count", String.valueOf(count)));
        }
        
        // Unlike the packers that dereference the login user directly, this one works with no
        // login by simply leaving out customer_code.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null)
        {
            postParam.add(new NameValuePair("customer_code", user.customCode));
        }
        
        // category is fixed to the text "task,form,bbs" for every search made through this
        // overload.
        postParam.add(new NameValuePair("category", "task," + "form," + "bbs"));
        
        return postParam;
    }
    
    /**
     * Adds to_user_id and group_type filters but no category pair; to_user_id needs a positive id,
     * while groupType 0 is still sent because the test is >= 0, and -1 leaves it out.
     */
    public List<NameValuePair> packSearchParam(String key, SearchScope scope, int page, int count, int toUserId,
            int groupType)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(8);
        postParam.add(new NameValuePair("query", key));
        JSONArray scopeArray = StringUtil.parseIntArrayToJsonArray(scope.getScopeIntArray());
        postParam.add(new NameValuePair("scope", scopeArray.toString()));
        
        if (toUserId > 0)
        {
            postParam.add(new NameValuePair("to_user_id", String.valueOf(toUserId)));
        }
        
        if (groupType >= 0)
        {
            postParam.add(new NameValuePair("group_type", String.valueOf(groupType)));
        }
        
        if (page > 0)
        {
            postParam.add(new NameValuePair("page", String.valueOf(page)));
        }
        
        if (count > 0)
        {
            postParam.add(new NameValuePair("count", String.valueOf(count)));
        }
        
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null)
        {
            postParam.add(new NameValuePair("customer_code", user.customCode));
        }
        
        return postParam;
    }
    
    /**
     * 公共接口： 提交评论
     * @param groupId
     * @param fileId
     * @param contentType
     * @param content
     * @param title
     * @return
     */
    public List<NameValuePair> packSubmitCommentParam(int groupId, long fileId, int contentType, String content,
            String title)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(0);
        postParam.add(new NameValuePair("group_id", String.valueOf(groupId)));
        JSONObject json = new JSONObject();
        
        try
        {
            // A fileId of 0 is still sent because the test is >= 0; a negative id leaves file_id
            // out.
            if (fileId >= 0)
            {
                json.put("file_id", String.valueOf(fileId));
            }
            
            // file_id and content_type are stored as strings, while to_user_id is the number 0.
            json.put("content_type", String.valueOf(contentType));
            // Only content is URL-encoded by StringUtil before going into the JSON; title and
            // user_name are put as given.
            json.put("content", StringUtil.urlEncode(content));
            // The login user is dereferenced here with no check, so a comment needs a logged-in
            // session.
            json.put("user_name", MyApplication.getInstance().getLoginUser().realName);
            json.put("to_user_id", 0);
            json.put("title", title);
            postParam.add(new NameValuePair("data", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packSubmitCommentParam->exception", e);
            postParam = null;
        }
        return postParam;
        
    }
    
    /**
     * 上传日志
     * @param logUrl
     * @param desc
     * @param phone
     * @return
     */
    public List<NameValuePair> packUploadLogParam(String logUrl, String desc, String phone)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(3);
        
        // userInfo is read once and then dereferenced without a check, so uploading a log needs a
        // logged-in user.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        
        JSONObject json = new JSONObject();
        try
        {
            json.put("user_id", userInfo.userID);
            json.put("user_account", userInfo.userAccount);
            json.put("log_url", logUrl);
            json.put("desc", desc);
            
            // phone is only included when non-empty.
            if (!TextUtils.isEmpty(phone))
            {
                json.put("phone", phone);
            }
            // device_type is the fixed number 2, and bug_version comes from the app_version string
            // resource, not from DeviceUtil.
            json.put("device_type", 2);
            json.put("bug_version", MyApplication.getInstance().getString(R.string.app_version));
            postParam.add(new NameValuePair("data", json.toString()));
        }
        catch (JSONException e)
        {
            LogUtil.e(logTag, "packGroupNameUpdate->exception", e);
            postParam = null;
        }
        return postParam;
    }
    
    /**
     * Throws JSONException to the caller instead of returning null like most packers, and
     * documentInfo must be non-null.
     */
    public List<NameValuePair> packDocumentSendParams(int groupId, int opType, DocumentInfo documentInfo, int needSendMsg)
            throws JSONException
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        postParam.add(new NameValuePair("group_id", String.valueOf(groupId)));
        // The content_type pair is only added for the FS cloud type, while detail_type inside data
        // carries the same contentType for every cloud type.
        if (documentInfo.cloudType == CloudType.FS.getValue())
        {
            postParam.add(new NameValuePair("content_type", String.valueOf(documentInfo.contentType)));
        }
        
        postParam.add(new NameValuePair("operation", String.valueOf(opType)));
        postParam.add(new NameValuePair("need_send_msg", String.valueOf(needSendMsg)));
        JSONObject json = new JSONObject();
        // group_id appears twice: as a flat pair and again inside the JSON document.
        json.put("group_id", groupId);
        json.put("user_id", documentInfo.uploadUserId);
        json.put("user_name", documentInfo.uploadUserName);
        json.put("file_url", documentInfo.url);
        json.put("title", documentInfo.title);
        json.put("format", documentInfo.format);
        json.put("total_lines", documentInfo.lines);
        json.put("thumbnail", documentInfo.contentThumb);
        json.put("description", documentInfo.desciption);
        json.put("size", documentInfo.size);
        
        json.put("cloud_type", documentInfo.cloudType);
        json.put("detail_type", documentInfo.contentType);
        json.put("detail_content", documentInfo.detailContent);
        
        postParam.add(new NameValuePair("data", json.toString()));
        return postParam;
    }
    
    public List<NameValuePair> packDocumentSendParamsP2P(int toUserId, int opType, DocumentInfo documentInfo)
            throws JSONException
    {
        // Like the group variant, JSON failures propagate to the caller rather than producing
        // null.
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(3);
        postParam.add(new NameValuePair("to_user_id", String.valueOf(toUserId)));
        postParam.add(new NameValuePair("op_type", String.valueOf(opType)));
        JSONObject json = new JSONObject();
        json.put("doc_name", documentInfo.title);
        json.put("down_url", documentInfo.url);
        json.put("size", documentInfo.size);
        json.put("doc_id", documentInfo.id);
        
        json.put("format", documentInfo.format);
        json.put("file_counts", documentInfo.fileCount);
        json.put("is_dir", documentInfo.isDir);
        json.put("cloud_type", documentInfo.cloudType);
        json.put("hash_code", documentInfo.hash);
        // mount_id is joined to an empty string, so it goes out as text, e.g. "3", unlike the
        // numeric mount_id in the create-group packer.
        json.put("mount_id", "" + documentInfo.mountId);
        // detail_type comes from getDocType() here rather than the contentType field used by the
        // group send.
        json.put("detail_type", documentInfo.getDocType());
        json.put("detail_content", documentInfo.detailContent);
        
        postParam.add(new NameValuePair("data", json.toString()));
        
        return postParam;
    }
    
    public List<NameValuePair> packFileInfoParams(long fileId, int mountId, String hashCode, int groupId)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        // A positive fileId is enough on its own. Otherwise the file is identified by mount_id and
        // hash_code, with group_id added only when positive.
        if (fileId > 0)
        {
            postParam.add(new NameValuePair("file_id", String.valueOf(fileId)));
        }
        else
        {
            try
            {
                JSONObject json = new JSONObject();
                json.put("mount_id", mountId);
                json.put("hash_code", hashCode);
                if (groupId > 0)
                {
                    json.put("group_id", groupId);
                }
                // The whole JSON text is URL-encoded by StringUtil before it goes in as
                // cloud_file_info, so braces and quotes reach the request in encoded form.
                postParam.add(new NameValuePair("cloud_file_info", StringUtil.urlEncode(json.toString())));
            }
            catch (JSONException e)
            {
                LogUtil.e(logTag, "packFileInfoParams->exception: %s", e.getMessage());
                // Null is returned only on this branch's JSON failure; the fileId branch cannot
                // fail.
                postParam = null;
            }
        }
        
        return postParam;
    }
    
    /**
     * FS del
     * FS 接口
     * @param a
     * @param userId
     * @param k
     * @param fileId
     * @return
     */
    public List<NameValuePair> packFsDelParams(int a, long userId, String k, String fileId)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(6);
        // Each argument goes in as its own string pair; String.valueOf turns a null k or fileId
        // into the text "null".
        postParam.add(new NameValuePair("a", String.valueOf(a)));
        postParam.add(new NameValuePair("u", String.valueOf(userId)));
        postParam.add(new NameValuePair("k", String.valueOf(k)));
        postParam.add(new NameValuePair("fid", String.valueOf(fileId)));
        return postParam;
    }
    
    /**
     * 请求OA消息
     * @param sessionId
     * @param userId
     * @param conversations
     * @return
     */
    public List<NameValuePair> packReqOaMsgStatusParam(String sessionId, int userId, JSONArray conversations)
    {
        // A null or empty array returns null before any pair is built, so the caller must treat
        // null as nothing to send.
        if (conversations == null || conversations.length() <= 0)
        {
            LogUtil.w(logTag, "packReqOaMsgStatusParam->invalid params of conversations empty");
            return null;
        }
        
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(3);
        postParam.add(new NameValuePair("session_id", sessionId));
        postParam.add(new NameValuePair("user_id", "" + userId));
        // The array's JSON text is sent as data unchanged, e.g. [{"id":1}] stays [{"id":1}].
        postParam.add(new NameValuePair("data", conversations.toString()));
        
        return postParam;
    }
    
    /**
     * 更新OA消息状态
     * @param sessionId
     * @param userId
     * @param conversations
     * @return
     */
    public List<NameValuePair> packUpdateOaMsgStatusParam(String sessionId, int userId, JSONArray conversations)
    {
        // Same check and same three pairs as the request packer; the two methods build identical
        // lists and differ only in their log text.
        if (conversations == null || conversations.length() <= 0)
        {
            LogUtil.w(logTag, "packUpdateOaMsgStatusParam->invalid params of conversations empty");
            return null;
        }
        
        List<NameValuePair> postParam = new ArrayList<NameValuePair>(3);
        postParam.add(new NameValuePair("session_id", sessionId));
        postParam.add(new NameValuePair("user_id", "" + userId));
        postParam.add(new NameValuePair("data", conversations.toString()));
        
        return postParam;
    }
    
    /**
     * 获取Token
     * @param userAccount
     * @param pwdMd5
     * @param grantType
     * @param siteId
     * @param encrypt
     * @return
     */
    public List<NameValuePair> packGetTokenParam(String userAccount, String pwdMd5, String grantType, int siteId,
            boolean encrypt)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        postParam.add(new NameValuePair("user_account", userAccount));
        postParam.add(new NameValuePair("password", pwdMd5));
        // site_id goes out as decimal text, e.g. 7 becomes "7".
        postParam.add(new NameValuePair("site_id", String.valueOf(siteId)));
        postParam.add(new NameValuePair("grant_type", grantType));
        
        // As in the login packer, encrypt is only sent when true.
        if (encrypt)
        {
            postParam.add(new NameValuePair("encrypt", "1"));
        }
        
        return postParam;
    }
    
    /**
     * 刷新Token
     * @param refreshToken
     * @param grantType
     * @return
     */
    public List<NameValuePair> packRefreshTokenParam(String refreshToken, String grantType)
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        // Only these two pairs are sent; grantType comes from the caller, unlike the fixed values
        // some other packers use.
        postParam.add(new NameValuePair("refresh_token", refreshToken));
        postParam.add(new NameValuePair("grant_type", grantType));
        
        return postParam;
    }
    
    /**
     * 获取最后一条通话记录
     * @param targetId
     * @return
     * @throws org.json.JSONException
     */
    public List<NameValuePair> packGetLastCallParam(int targetId) throws JSONException
    {
        List<NameValuePair> postParam = new ArrayList<NameValuePair>();
        
        // targetId + "" gives its decimal text, e.g. 42 becomes "42".
        postParam.add(new NameValuePair("target_id", targetId + ""));
        return postParam;
    }
    
    /**
     * 将Map参数打包成JsonObject
     * @param params
     * @return
     * @throws org.json.JSONException
     */
    public static JSONObject packJsonParam(Map<String, Object> params) throws JSONException
    {
        // Static, so it can be called without an instance; params must be non-null.
        JSONObject jsonObj = new JSONObject();
        
        for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, Object> item = it.next();
            // Copies entries in the map's own iteration order; under org.json a null value removes
            // that key, and a non-finite number throws JSONException to the caller.
            jsonObj.put(item.getKey(), item.getValue());
        }
        
        return jsonObj;
    }
}
