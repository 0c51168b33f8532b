/*
 * Wraps the contact-related server endpoints behind one shared instance. Each public method turns
 * its arguments into name/value form parameters, either inline or through ContacterRequestPacker.
 * It then builds a UCFormRequest for a path from the constants below, resolved by
 * Constants.getUccServerUrl, and hands it to the UCConnection singleton. The reply's "code"
 * becomes ReturnMessage.errorCode, and in most methods only a successful reply is turned into
 * model objects by ContacterResponseParser and stored in body. A null reply is reported as code
 * 173 and a JSON read failure as 174, so those cases reach callers as a ReturnMessage rather than
 * an exception.
 */
package com.sellelor.uc.rest.contacter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCFormRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getInstance is the only way to get an object. Apart from the
 * three helpers set once in the constructor, no method writes to fields, so one instance can serve
 * every caller.
 */
public class UCContacterClient
{
    private static final String TAG = "UCContacterClient";
    
    /**
     * Shared by requestContacterInfo and requestUserInfo, which pack their parameters differently
     * and parse the reply into differently shaped bodies.
     */
    public static final String URL_USERINFO_ACTION = "/user/profile";
    
    /**
     * Used by requestContacterByNumber, which sends the number as its only parameter, "number".
     */
    public static final String URL_PROFILE_BY_PBXNUMBER = "/user/profilebynumber";
    
    /**
     * Used by requestContacterList, whose successful reply also carries a "timestamp" that the
     * method hands back through errorMessage.
     */
    public static final String URL_ADDR_CONTACTERLIST_ACTION = "/contact/inclist";
    
    public static final String URL_ADDR_CONTACTER_VERSION_ACTION = "/contact/cardVersion";
    
    public static final String URL_ADDR_ORGANIZE_LIST_ACTION = "/org/list";
    
    public static final String URL_ADDR_PERSONAL_ATTENTION_ACTION = "/personal/aattention";
    
    public static final String URL_ADDR_PERSONAL_ADD_ATTENTION_ACTION = "/personal/addattention";
    
    public static final String URL_ADDR_PERSONAL_CANCEL_ATTENTION_ACTION = "/personal/cancelattention";
    
    /**
     * Posted to by requestSyncTagList; the tags come back in the reply's "data" array.
     */
    public static final String URL_ADDR_CUSTOM_TAGLIST_ACTION = "/contact/tags";
    
    /** 添加星标联系人 */
    public static final String URL_ADD_STAR_CONTACTER_ACTION = "/contact/add";
    
    /** 删除星标联系人 */
    public static final String URL_DEL_STAR_CONTACTER_ACTION = "/contact/delete";
    
    /** 删除联系人 */
    public static final String URL_ADDR_CONTACTER_DEL_ACTION = "/contact/delete";
    
    /** 添加联系人 */
    public static final String URL_ADDR_CONTACTER_ADD_ACTION = "/contact/add";
    
    /** 获取工作圈 */
    public static final String URL_GET_COLLEAGUE_ACTION = "/user/colleague";
    
    /** 组织架构和生态系统*/
    public static final String URL_ADDR_ORG_STAFF_LIST_ACTION = "/org/allMembers";
    
    /**
     * Requested by requestEcoSystemList, whose parameters depend on whether the org id is
     * positive.
     */
    public static final String URL_ADDR_ECOLOGY_LIST_ACTION = "/org/ecology";
    
    /** 高级联系人标签-查询所有标签 */
    public static final String URL_HIGH_LEVEL_TAG_ALL = "/tag/all";
    
    /** 高级联系人标签-根据标签查询联系人 */
    public static final String URL_HIGH_LEVEL_TAG_MEMBERS = "/tag/members";
    
    /** 高级联系人标签-根据标签ID查询标签信息 */
    public static final String URL_HIGH_LEVEL_TAG_BATCHVALUE = "/tag/batchvalue";
    
    /** 高级联系人标签-更新群标签 */
    public static final String URL_HIGH_LEVEL_TAG_UPDATE = "/group/tagupdate";
    
    /** 上传手机通讯录 */
    public static final String URL_PHONECONTACT_UPLOAD = "/phonecontact/upload";
    
    /** 删除手机通讯录 */
    public static final String URL_PHONECONTACT_DELETE = "/phonecontact/delete";
    
    /** 查询手机通讯录 */
    public static final String URL_PHONECONTACT_LIST = "/phonecontact/list";
    
    /**
     * 调用请求的对象
     */
    private UCConnection httpMgr;
    
    /**
     * 单例实例对象
     */
    private static volatile UCContacterClient instance = null;
    
    /**
     * Builds the parameter lists for the larger requests (contact lists, tags, user info, group
     * tags, phone contacts), so those parameter names are defined there. The smaller requests
     * build their lists inline in this class.
     */
    private ContacterRequestPacker reqPacker;
    
    /**
     * Turns successful JSON replies into the objects stored in ReturnMessage.body; one parser
     * instance is reused by every request method.
     */
    private ContacterResponseParser respParser;
    
    /**
     * Takes the shared UCConnection from its getInstance rather than creating one, so this client
     * sends through the same connection object as any other code that uses that singleton.
     */
    private UCContacterClient()
    {
        httpMgr = UCConnection.getInstance();
        reqPacker = new ContacterRequestPacker();
        respParser = new ContacterResponseParser();
    }
    
    /**
     * <单例获取对象>
     * 
     * @return UCContacterClient 返回值
     */
    public static UCContacterClient getInstance()
    {
        // Double-checked locking: the unsynchronised check keeps later calls lock-free. The second
        // check inside the lock stops two threads that both saw null from each creating an
        // instance. Because instance is volatile, a thread never sees a reference to a half-built
        // object.
        if (instance == null)
        {
            synchronized (UCContacterClient.class)
            {
                if (instance == null)
                {
                    instance = new UCContacterClient();
                }
            }
        }
        return instance;
    }
    
    /**
     * <请求首次分页获取联系人列表>
     * 
     * @param page
     * @param count
     * @param timestamp
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestContacterList(int page, int count, long timestamp)
    {
        // Delegates with requestType 0; a caller that needs another Constants.CallType value uses
        // the four-argument overload.
        return requestContacterList(page, count, timestamp, 0);
    }
    
    /**
     * <分页获取联系人列表>
     * 
     * @param page
     * @param count
     * @param timestamp
     * @param requestType
     *            Constants.CallType
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestContacterList(int page, int count, long timestamp, int requestType)
    {
        ReturnMessage t = new ReturnMessage();
        // Page, count, timestamp and request type are packed by ContacterRequestPacker, so the
        // query parameter names are set there, not here.
        List<NameValuePair> data = reqPacker.packContacterListParam(page, count, timestamp, requestType);
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_CONTACTERLIST_ACTION, true),
                data,
                "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                // getInt throws JSONException when "code" is missing or not numeric, and the catch
                // below turns that into 174.
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    t.body = respParser.parseContacterListResponse(jsonObj);
                    // errorMessage is reused to return the server's sync timestamp. optString does
                    // not throw on a missing key, so a reply without a timestamp still counts as
                    // success.
                    t.errorMessage = jsonObj.optString("timestamp");
                }
            }
            catch (Exception e)
            {
                // Catching Exception rather than JSONException also maps unchecked failures inside
                // the parser to 174, so a malformed list never escapes to the caller as an
                // exception.
                t.errorCode = 174;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <同步自定义标签列表>
     * 
     * @param tagIds
     * @param timestamp
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestSyncTagList(int[] tagIds, long timestamp)
    {
        ReturnMessage t = new ReturnMessage();
        // Tag ids and the last timestamp are packed together and posted; the packer decides how
        // the int array is encoded.
        List<NameValuePair> data = reqPacker.packTagListParam(tagIds, timestamp);
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_CUSTOM_TAGLIST_ACTION, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    // getJSONArray throws when "data" is missing or is not an array, so a success
                    // code with no data still ends as 174 with no body.
                    JSONArray jsonArr = jsonObj.getJSONArray("data");
                    t.body = respParser.parseCustomTags(jsonArr, false);
                    // As in requestContacterList, the sync timestamp is returned through
                    // errorMessage.
                    t.errorMessage = jsonObj.optString("timestamp");
                }
            }
            catch (Exception e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestSyncTagList->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestSyncTagList->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * Shortcut that sends userStatus 0 and, through the next overload, chatStatus 0.
     */
    public ReturnMessage requestContacterInfo(int[] contactIds)
    {
        return requestContacterInfo(contactIds, 0);
    }
    
    /**
     * Maps ids and type onto contactIds and userStatus, and fills chatStatus with 0.
     */
    public ReturnMessage requestContacterInfo(int[] ids, int type)
    {
        return requestContacterInfo(ids, type, 0);
    }
    
    /**
     * <请求联系人信息>
     * 
     * @param contactIds
     * @param userStatus
     *            Enums.UserStatus
     * @param chatStatus
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestContacterInfo(int[] contactIds, int userStatus, int chatStatus)
    {
        ReturnMessage t = new ReturnMessage();
        // All three values go to the packer. The reply is parsed by the same list parser as
        // requestContacterList, so body has the same shape, but no timestamp is passed back here.
        List<NameValuePair> data = reqPacker.packRequestContacterInfo(contactIds, userStatus, chatStatus);
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_USERINFO_ACTION, true), data, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    t.body = respParser.parseContacterListResponse(jsonObj);
                }
            }
            catch (Exception e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestContacterStatusList->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestContacterStatusList->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <请求工作圈>
     * 
     * @param t_user_id
     * @param page
     * @param count
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestWorkmateList(int t_user_id, int page, int count)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        // Three query parameters are built inline as decimal strings; for example (42, 1, 20)
        // sends target_user_id=42, page=1, count=20.
        data.add(new NameValuePair("target_user_id", String.valueOf(t_user_id)));
        data.add(new NameValuePair("page", String.valueOf(page)));
        data.add(new NameValuePair("count", String.valueOf(count)));
        
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_GET_COLLEAGUE_ACTION, true), data, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                // Success is judged by ReturnMessage.isSuccessFul, not by comparing the code with
                // 0 as the methods above do.
                if (t.isSuccessFul())
                {
                    t.body = respParser.parseWorkmateResponse(jsonObj);
                }
            }
            catch (JSONException e)
            {
                // Only JSONException is caught in this method, so an unchecked exception from the
                // parser reaches the caller, unlike the methods that catch Exception.
                t.errorCode = 174;
                LogUtil.e(TAG, "requestWorkmateList--->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestWorkmateList->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * @param orgId
     *            组织id
     * @param hasDetailVis
     *            是否必须要有详细信息
     * @param showNum
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestOrganizationList(int orgId, boolean hasDetailVis, int showNum)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("org_id", String.valueOf(orgId)));
        // customer_code is added only when a user is present, so before login the request goes out
        // without it. getLoginUser is called twice; if it could turn null between the calls, the
        // second call would throw.
        if (MyApplication.getInstance().getLoginUser() != null)
            data.add(new NameValuePair("customer_code", MyApplication.getInstance().getLoginUser().customCode));
        // showNum is sent as filter_type, and version is always sent as 2 whatever the caller
        // passes.
        data.add(new NameValuePair("filter_type", showNum + ""));
        data.add(new NameValuePair("version", String.valueOf(2)));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_ORGANIZE_LIST_ACTION, true),
                data,
                "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    // hasDetailVis is never sent to the server; it only steers how the parser
                    // builds the organization list from the reply.
                    t.body = respParser.parseOrganizationListResponse(jsonObj, hasDetailVis);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestOrganizationList->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestOrganizationList->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * 全公司用户选择
     * 
     * @param orgId
     * @param _level
     * @param showNum
     * @return
     */
    public ReturnMessage requestStaffUserIds(int orgId, int _level, int showNum)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("org_id", String.valueOf(orgId)));
        // _level is sent as limit_count and showNum as filter_type, both as decimal strings; for
        // example (7, 3, 1) sends org_id=7, limit_count=3, filter_type=1.
        data.add(new NameValuePair("limit_count", String.valueOf(_level)));
        data.add(new NameValuePair("filter_type", String.valueOf(showNum)));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_ORG_STAFF_LIST_ACTION, true),
                data,
                "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    // The body is whatever the staff-id parser builds from the reply; nothing else
                    // is read here.
                    t.body = respParser.parseStaffUseridsResponse(jsonObj);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestStaffUserIds->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestStaffUserIds->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * 分页获取生态系统
     * 
     * @param orgId
     * @param _page
     * @return
     */
    public ReturnMessage requestEcoSystemList(int orgId, int _page)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new NameValuePair("org_id", String.valueOf(orgId)));
        // 区分请求生态系统列表（分页）或者全员的查询（不分页）
        if (orgId > 0)
        {
            // For example orgId 5 and _page 2 send org_id=5, page=2, count=20. For orgId 0 or
            // below only org_id is sent, and _page is ignored. The page size is fixed at 20 here.
            data.add(new NameValuePair("page", String.valueOf(_page)));
            data.add(new NameValuePair("count", String.valueOf(20)));
        }
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_ECOLOGY_LIST_ACTION, true),
                data,
                "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    // The ecosystem parser receives the whole reply, so it must handle both the
                    // paged and the unpaged form.
                    t.body = respParser.parseEcosystemListResponse(jsonObj);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestOrganizationList->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestOrganizationList->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <请求删除联系人>
     * 
     * @param contacterId
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestDelContacter(int contacterId)
    {
        // Ids of zero or below are rejected before any request is made: the result carries code
        // 101, and nothing is logged as an error or sent.
        if (contacterId <= 0)
        {
            LogUtil.w(TAG, "requestDelContacter->param error, contacterID = %d", Integer.valueOf(contacterId));
            return new ReturnMessage(101);
        }
        
        ReturnMessage t = new ReturnMessage();
        
        List<NameValuePair> data = new ArrayList<NameValuePair>(5);
        data.add(new NameValuePair("contact_id", String.valueOf(contacterId)));
        
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADDR_CONTACTER_DEL_ACTION, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                // Only the code is read; a successful delete leaves body as ReturnMessage
                // constructed it.
                t.errorCode = jsonObj.getInt("code");
            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "requestDelContacter->json exception", e);
                t.errorCode = 174;
            }
        }
        else
        {
            LogUtil.e(TAG, "requestDelContacter->jsonObj is null");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * 通过userid(可能一个或者多个)获取联系人信息
     * @param userIds
     * @return
     */
    public ReturnMessage requestUserInfo(int[] userIds)
    {
        ReturnMessage t = new ReturnMessage();
        // Uses the single-argument packer overload and the user-info parser, so the same endpoint
        // as requestContacterInfo yields a differently shaped body.
        List<NameValuePair> data = reqPacker.packRequestContacterInfo(userIds);
        String url = Constants.getUccServerUrl(URL_USERINFO_ACTION, true);
        UCFormRequest req = new UCFormRequest(url, data, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.errorCode == 0)
                {
                    t.body = respParser.parseUserInfoResponse(jsonObj);
                }
            }
            catch (Exception e)
            {
                t.errorCode = 174;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        }
        else
        {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * Posts to the same path as URL_ADDR_CONTACTER_ADD_ACTION with the same single contact_id
     * parameter, so starring and adding send identical requests. There is no id check here, so
     * zero or negative ids are sent as they are.
     */
    public ReturnMessage addStarContacter(int contacterId)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        data.add(new NameValuePair("contact_id", String.valueOf(contacterId)));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_ADD_STAR_CONTACTER_ACTION, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "addStarContacter->json exception", e);
                t.errorCode = 174;
            }
        }
        else
        {
            LogUtil.e(TAG, "addStarContacter->jsonObj is null");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * Sends the same request as requestDelContacter for positive ids, since both constants hold
     * the same path, but without its check on the id. Only the code is read back.
     */
    public ReturnMessage delStarContacter(int contacterId)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        data.add(new NameValuePair("contact_id", String.valueOf(contacterId)));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_DEL_STAR_CONTACTER_ACTION, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "addStarContacter->json exception", e);
                t.errorCode = 174;
            }
        }
        else
        {
            LogUtil.e(TAG, "addStarContacter->jsonObj is null");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <根据电话号码在线查询联系人>
     * 
     * @param number
     * @return ReturnMessage 返回值
     */
    public ReturnMessage requestContacterByNumber(String number)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        // String.valueOf on a null number yields the text "null", so a null argument is sent to
        // the server rather than rejected here.
        data.add(new NameValuePair("number", String.valueOf(number)));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_PROFILE_BY_PBXNUMBER, true), data, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.isSuccessFul())
                {
                    t.body = respParser.parseContacterInfoResponse(jsonObj);
                }
                else
                {
                    // A non-success code is logged with its value but still returned as it is,
                    // with no body.
                    LogUtil.e(TAG, "requestContacterByNumber->invalid errorCode:%d", Integer.valueOf(t.errorCode));
                }
            }
            catch (JSONException e)
            {
                LogUtil.e(TAG, "requestContacterByNumber->json exception", e);
                t.errorCode = 174;
            }
        }
        else
        {
            LogUtil.e(TAG, "requestContacterByNumber->jsonObj is null");
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <高级联系人标签查询所有标签>
     * 
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryAllTag()
    {
        ReturnMessage t = new ReturnMessage();
        // No parameters are needed, so null is passed as the form data.
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_HIGH_LEVEL_TAG_ALL, true), null, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.isSuccessFul())
                {
                    // parseTag is shared with queryTagsById, so both methods return tags in the
                    // same shape.
                    t.body = respParser.parseTag(jsonObj);
                }
            }
            catch (JSONException e)
            {
                // In the tag methods failures set the code without logging, so only the returned
                // code shows what went wrong.
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <高级联系人标签 根据标签查询联系人>
     * 
     * @param id
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryMembersFromTag(String id)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        // The id string is sent unchanged as the value of a single "data" parameter; any list
        // format inside it is the caller's to build.
        data.add(new NameValuePair("data", id));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_HIGH_LEVEL_TAG_MEMBERS, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.isSuccessFul())
                {
                    t.body = respParser.parseMembers(jsonObj);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <高级联系人标签 根据标签ID查询标签>
     * 
     * @param id
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryTagsById(String id)
    {
        ReturnMessage t = new ReturnMessage();
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        // Same single "data" parameter as queryMembersFromTag, but posted to the batch-value path.
        data.add(new NameValuePair("data", id));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_HIGH_LEVEL_TAG_BATCHVALUE, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.isSuccessFul())
                {
                    t.body = respParser.parseTag(jsonObj);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <高级联系人标签 更新群标签>
     * 
     * @param discussionId
     * @param tagValue
     * @param members
     * @return ReturnMessage 返回值
     */
    public ReturnMessage updateDiscussionTag(int discussionId, String tagValue, List<Contacter> members)
    {
        ReturnMessage t = new ReturnMessage();
        // Discussion id, tag value and members are packed together by the packer.
        List<NameValuePair> data = reqPacker.packGroupTagUpdate(discussionId, tagValue, members);
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_HIGH_LEVEL_TAG_UPDATE, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
                if (t.isSuccessFul())
                {
                    Discussion disc = respParser.parseCreateGroupResponse(jsonObj);
                    t.body = disc;
                    // The returned group is written to the local discussion store before
                    // returning, so the store changes only when the server reports success and the
                    // reply parses. If parsing throws, nothing is saved and the code becomes 174.
                    AppFactory.getDiscussionDAO().saveOrUpdateDiscussion(disc);
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <上传手机通讯录>
     * 
     * @param users
     * @return ReturnMessage 返回值
     */
    public ReturnMessage uploadPhoneContacter(List<PhoneContacter> users)
    {
        ReturnMessage t = new ReturnMessage();
        // The whole list goes out in one request; the packer decides how each PhoneContacter is
        // encoded.
        List<NameValuePair> data = reqPacker.packPhoneContacter(users);
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_PHONECONTACT_UPLOAD, true),
                data,
                "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                // Only the code is read; the upload returns no body to the caller.
                t.errorCode = jsonObj.getInt("code");
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <删除手机通讯录>
     * 
     * @return ReturnMessage 返回值
     */
    public ReturnMessage deletePhoneContacter()
    {
        ReturnMessage t = new ReturnMessage();
        // Sends no parameters; only the code of the reply is read.
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_PHONECONTACT_DELETE, true), null, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                t.errorCode = jsonObj.getInt("code");
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
    
    /**
     * <查询手机通讯录是否有数据，如果有数据，就是上传过>
     * 
     * @return ReturnMessage 返回值
     */
    public ReturnMessage queryPhoneContacter()
    {
        ReturnMessage t = new ReturnMessage(-1);
        List<NameValuePair> data = new ArrayList<NameValuePair>(1);
        // Asks for a single record, since the method only needs to know whether any uploaded
        // record exists.
        data.add(new NameValuePair("count", "1"));
        UCFormRequest req = new UCFormRequest(Constants.getUccServerUrl(URL_PHONECONTACT_LIST, true), data, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(req);
        if (jsonObj != null)
        {
            try
            {
                int code = jsonObj.getInt("code");
                t.errorCode = code;
                // The array is read whatever the code. A reply without "data", such as a failure,
                // therefore turns into 174 and replaces the server's code.
                JSONArray jsonArr = jsonObj.getJSONArray("data");
                if (jsonArr != null && jsonArr.length() > 0)
                {
                    // body becomes Boolean true only when at least one record came back. Otherwise
                    // it is left as ReturnMessage(-1) set it, so callers should compare with
                    // Boolean.TRUE rather than test for non-null.
                    t.body = true;
                }
            }
            catch (JSONException e)
            {
                t.errorCode = 174;
            }
        }
        else
        {
            t.errorCode = 173;
        }
        return t;
    }
}
