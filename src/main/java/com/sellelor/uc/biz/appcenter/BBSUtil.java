/*
 * Static helpers for messages from the BBS app, which is identified by one fixed app id. Message
 * content comes in three shapes: APIOAContent keeps JSON in customizedData, APICustomizedContent
 * keeps JSON in data1 and a nested object in data3, and BBSInfo has typed fields plus
 * customizedData. Each reader branches on the concrete type and falls back to 0, null or false
 * when the type or key is absent. The builders create OA-protocol Message objects sent from the
 * BBS id to the current user. The session helpers write a BBSLastMsgInfo's board, post, title,
 * time and unread count into an existing session or into a new one. The class holds no state of
 * its own.
 */
package com.sellelor.uc.biz.appcenter;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.Map;

import org.json.JSONObject;

public class BBSUtil
{
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "BBSUtil";

    /**
     * BBS应用会话ID
     * 
     * @return
     */
    public static long getBBSChatSessionID()
    {
        // Every BBS message maps to this one chat session, because the session id is built from
        // the apply session type and the same id that isBBSAPPID checks.
        return Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, 10488557);
    }

    /**
     * 是否为BBS的消息
     * 
     * @param msg
     * @return
     */
    public static boolean isBBSMsg(Message msg)
    {
        // Compares the message's identify value with the BBS app id, so msg must not be null here.
        return isBBSAPPID(msg.getIdentify());
    }

    /**
     * 获取FeedID
     *
     * @param msg
     * @return
     */
    public static long getFeedIDByMsg(Message msg)
    {
        // Stays 0 when msg is null, when the content type is not handled, or when feed_id is
        // missing; 0 is also the fallback passed to parseStringToLong.
        long feedID = 0;
        if(msg == null)
        {
            LogUtil.e(TAG, "getFeedIDByMsg->invalid param of msg null");
            return feedID;
        }

        // OA content is searched in customizedData and customized content only in data1, not in
        // data3. BBSInfo already carries the id as a field, so no JSON is read for it.
        if(msg.content instanceof APIOAContent)
        {
            APIOAContent oaContent = (APIOAContent)msg.content;
            String feedIdStr = JSONUtil.getValueByKey(oaContent.customizedData, "feed_id");
            if(!TextUtils.isEmpty(feedIdStr))
            {
                feedID = StringUtil.parseStringToLong(feedIdStr, 0);
            }
            else
            {
                LogUtil.w(TAG, "getFeedIDByMsg->not found bbsId in data: %s", oaContent.customizedData);
            }
        }
        else if(msg.content instanceof APICustomizedContent)
        {
            APICustomizedContent customizedContent = (APICustomizedContent)msg.content;
            String feedIdStr = JSONUtil.getValueByKey(customizedContent.data1, "feed_id");
            if(!TextUtils.isEmpty(feedIdStr))
            {
                feedID = StringUtil.parseStringToLong(feedIdStr, 0);
            }
            else
            {
                LogUtil.w(TAG, "getFeedIDByMsg->not found bbsId in data: %s", customizedContent.data1);
            }
        }
        else if(msg.content instanceof BBSInfo)
        {
            feedID = ((BBSInfo)msg.content).feed_id;
        }
        else
        {
            LogUtil.w(TAG, "getFeedIDByMsg->invalid oa content: %s", msg.content);
        }

        return feedID;
    }

    /**
     * 获取BBS的唯一标识ID
     *
     * @param msg
     * @return
     */
    public static long getBBSIdByMsg(Message msg)
    {
        // Only APICustomizedContent is searched, and only its data1. Any other content type logs a
        // warning and returns 0.
        long bbsID = 0;
        if(msg == null)
        {
            LogUtil.e(TAG, "getBBSIdByMsg->invalid param of msg null");
            return bbsID;
        }

        if(msg.content instanceof APICustomizedContent)
        {
            APICustomizedContent customizedContent = (APICustomizedContent)msg.content;
            String bbsIdStr = JSONUtil.getValueByKey(customizedContent.data1, "bbs_id");
            if(!TextUtils.isEmpty(bbsIdStr))
            {
                bbsID = StringUtil.parseStringToLong(bbsIdStr, 0);
            }
            else
            {
                LogUtil.w(TAG, "getBBSIdByMsg->not found bbsId in data: %s", customizedContent.data1);
            }
        }
        else
        {
            LogUtil.w(TAG, "getBBSIdByMsg->not APICustomizedContent type content: %s", msg.content);
        }

        return bbsID;
    }

    /**
     * 预览类型
     * 
     * @param msg
     * @return
     */
    public static boolean isPreviewByMsg(Message msg)
    {
        if (msg == null)
        {
            LogUtil.e(TAG, "isPreviewByMsg->invalid param of msg null");
            return false;
        }

        // A message counts as a preview only when the "type" key of customizedData equals
        // "preview". Calling equals on the constant makes a missing key (null) return false.
        // Customized content is never a preview.
        if (msg.content instanceof BBSInfo)
        {
            BBSInfo oaContent = (BBSInfo) msg.content;
            String type = JSONUtil.getValueByKey(oaContent.customizedData, "type");
            if ("preview".equals(type))
            {
                return true;
            }
        }
        else if (msg.content instanceof APIOAContent)
        {
            APIOAContent oaContent = (APIOAContent) msg.content;
            String type = JSONUtil.getValueByKey(oaContent.customizedData, "type");
            if ("preview".equals(type))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取版块ID
     * 
     * @param msg
     * @return
     */
    public static int getBBSBoardIDByMsg(Message msg)
    {
        int boardID = 0;
        // getPropertyByMsg handles a null msg and, for customized content, falls back from data1
        // to data3, where getBBSBoardByMessage and updateSessionInfoByLastInfo keep board_id.
        String boardIdStr = getPropertyByMsg(msg, "board_id");
        if (!TextUtils.isEmpty(boardIdStr))
        {
            boardID = StringUtil.parseStringToInt(boardIdStr);
        }
        else
        {
            // This guard is needed because getPropertyByMsg returns null for a null msg, which
            // leads into this branch.
            LogUtil.w(TAG, "getBBSBoardIDByMsg->not found boardId in content: %s", msg == null ? null : msg.content);
        }

        return boardID;
    }

    /**
     * 构建消息
     * 
     * @param oaContent
     * @return
     */
    public static Message buildBBSMessage(APIOAContent oaContent)
    {
        // oaContent must not be null. Empty customizedData, or JSON that json2Map cannot turn into
        // a map, yields null instead of a message.
        if (TextUtils.isEmpty(oaContent.customizedData))
        {
            LogUtil.e(TAG, "buildBBSMessage->invalid content.customizedData empty, oa content:%s", oaContent);
            return null;
        }

        Map<String, Object> customData = JSONUtil.json2Map(oaContent.customizedData);
        if(customData == null)
        {
            LogUtil.e(TAG, "buildBBSMessage->invalid customData null, customizedData:%s", oaContent.customizedData);
            return null;
        }

        // The map value is unboxed directly, so created_at must be present. It becomes both the
        // timestamp and the sequence number.
        long createdAt = (Long)customData.get("created_at");
        Message msg = new Message();
        msg.appid = (short) AppId.AppAPI.getValue();
        msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolid = (short) APIMessageId.OA.getValue();
        msg.pri = MessageBuilder.getPri(true, false, false, false, false, false);
        msg.version = 256;
        // The sender is the BBS id as a user on the current site, and the receiver is the current
        // user's JID.
        msg.from = new JID(10488557, MyApplication.getInstance().getCurSiteId(), 0);
        msg.to = MessageParserUtil.getCurrentUserJID();
        msg.timestamp = createdAt;
        msg.seq = createdAt;//消息序列号使用消息的创建时间戳
        // The message id comes from bbs_id. The BBSInfo overload below leaves id unset.
        msg.id = (Integer)customData.get("bbs_id");
        msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        msg.contentFieldId = UcMessageBody._Fields.API_OA.getThriftFieldId();
        msg.content = oaContent;
        msg.canSave = true;
        return msg;
    }

    /**
     * 构建消息 2
     *
     * @param oaContent
     * @return
     */
    public static Message buildBBSMessage(BBSInfo oaContent)
    {
        // Same steps as the APIOAContent overload, except that msg.id is not assigned and the
        // content stored is the BBSInfo itself.
        if (TextUtils.isEmpty(oaContent.customizedData))
        {
            LogUtil.e(TAG, "buildBBSMessage->invalid content.customizedData empty, oa content:%s", oaContent);
            return null;
        }

        Map<String, Object> customData = JSONUtil.json2Map(oaContent.customizedData);
        if(customData == null)
        {
            LogUtil.e(TAG, "buildBBSMessage->invalid customData null, customizedData:%s", oaContent.customizedData);
            return null;
        }

        long createdAt = (Long)customData.get("created_at");
        Message msg = new Message();
        msg.appid = (short) AppId.AppAPI.getValue();
        msg.protocoltype = (byte) APIMessageType.AppMsg.getValue();
        msg.protocolid = (short) APIMessageId.OA.getValue();
        msg.pri = MessageBuilder.getPri(true, false, false, false, false, false);
        msg.version = 256;
        msg.from = new JID(10488557, MyApplication.getInstance().getCurSiteId(), 0);
        msg.to = MessageParserUtil.getCurrentUserJID();
        msg.timestamp = createdAt;
        msg.seq = createdAt;//消息序列号使用消息的创建时间戳
        msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        msg.contentFieldId = UcMessageBody._Fields.API_OA.getThriftFieldId();
        msg.content = oaContent;
        msg.canSave = true;
        return msg;
    }

    /**
     * bbs版块对象
     * 
     * @param msg
     * @return
     */
    public static BBSBoardMsg getBBSBoardByMessage(Message msg)
    {
        // Returns a board only for a non-null BBS message with OA or customized content. Any JSON
        // exception is caught and logged, and the method then returns null.
        if(msg != null && isBBSMsg(msg))
        {
            try
            {
                BBSBoardMsg boardMsg = new BBSBoardMsg();
                if(msg.content instanceof APIOAContent)
                {
                    APIOAContent oaContent = (APIOAContent)msg.content;
                    JSONObject jsonData = new JSONObject(oaContent.customizedData);
                    // getInt throws when board_id is missing, so such an OA message yields null.
                    // The other keys are read with opt*, which gives "" or 0 when a key is absent.
                    boardMsg.boardId = jsonData.getInt("board_id");
                    boardMsg.boardName = jsonData.optString("board_name");
                    boardMsg.category = jsonData.optString("category");
                    boardMsg.avatar = jsonData.optString("avatar");
                    boardMsg.bbsId = jsonData.optLong("bbs_id");
                    boardMsg.bbsTitle = jsonData.optString("title");
                    boardMsg.bbsCreateTime = jsonData.optLong("created_at");
                    // Each message is counted as one unread item.
                    boardMsg.unreadCount = 1;
                    return boardMsg;
                }
                else if(msg.content instanceof APICustomizedContent)
                {
                    APICustomizedContent customizedContent = (APICustomizedContent)msg.content;
                    // For this content type, data3 holds an object with board, post and feed ids,
                    // HTML elements, a detail link and a nested customizedData string.
                    if(TextUtils.isEmpty(customizedContent.data3))
                    {
                        return null;
                    }

                    JSONObject jsonData = new JSONObject(customizedContent.data3);
                    BBSInfo bbsInfo = new BBSInfo();
                    bbsInfo.board_id = jsonData.optInt("board_id");
                    bbsInfo.bbs_id = jsonData.optInt("bbs_id");
                    bbsInfo.feed_id = jsonData.optInt("feed_id");
                    // The BBSInfo id mirrors feed_id.
                    bbsInfo.id = bbsInfo.feed_id;
                    bbsInfo.feed_type = jsonData.optString("feed_type");
                    bbsInfo.elements = jsonData.optString("elements");
                    if(!TextUtils.isEmpty(bbsInfo.elements))
                    {
                        // Wraps the HTML fragment in a full page with a zero body margin. For
                        // example, "<p>x</p>" becomes "<html><body
                        // style='margin:0;'><p>x</p></body></html>".
                        bbsInfo.elements = "<html><body style='margin:0;'>" + bbsInfo.elements + "</body></html>";
                    }
                    bbsInfo.detailAuth = jsonData.optInt("detailAuth");
                    bbsInfo.detailURL = jsonData.optString("detailURL");
                    bbsInfo.customizedData = jsonData.optString("customizedData");

                    // The nested string is parsed a second time. If it is missing, optString gives
                    // "", the JSONObject constructor throws, and the catch makes the method return
                    // null.
                    JSONObject customizedData = new JSONObject(bbsInfo.customizedData);
                    // The board and post ids come from the outer data3 object, while the name,
                    // category, avatar, title and time come from the nested object.
                    boardMsg.boardId = bbsInfo.board_id;
                    boardMsg.boardName = customizedData.optString("board_name");
                    boardMsg.category = customizedData.optString("category");
                    boardMsg.avatar = customizedData.optString("avatar");
                    boardMsg.bbsId = bbsInfo.bbs_id;
                    boardMsg.bbsTitle = customizedData.optString("title");
                    boardMsg.bbsCreateTime = customizedData.optLong("created_at");
                    boardMsg.unreadCount = 1;
                    return boardMsg;
                }
            }
            catch(Exception e)
            {
                LogUtil.e(TAG, "getBBSBoardByMessage->exception: %s", e.getMessage());
            }
        }
        else
        {
            LogUtil.e(TAG, "getBBSBoardByMessage->invalid param of msg: %s", msg);
        }

        return null;
    }

    /**
     * 处理预览URL参数
     * 
     * @param url
     * @return
     */
    public static String processDetailURL(String url)
    {
        // Adds the login account and session token as query parameters. The url is returned
        // unchanged when no user is logged in or the url is empty.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user == null || TextUtils.isEmpty(url))
        {
            LogUtil.e(TAG, "processDetailURL->invalid data of detailURL = %s, user = %s", url, user);
            return url;
        }

        // Always joins with '&'. For example, "p?a=1" becomes "p?a=1&uc_account=A&uc_token=T".
        return new StringBuilder(url).append('&').append("uc_account").append('=').append(user.userAccount)
                .append('&').append("uc_token").append('=').append(user.loginSessionID).toString();
    }

    /**
     * 更新会话
     * 
     * @param sInfo
     * @param lastInfo
     * @return
     */
    public static SessionInfo updateSessionInfoByLastInfo(SessionInfo sInfo, BBSLastMsgInfo lastInfo)
    {
        // Changes sInfo and its last message in place and returns the same instance. Returns null
        // for null input, for a last message that is not from BBS, or for an unsupported content
        // type.
        if(lastInfo == null || sInfo == null)
        {
            LogUtil.w(TAG, "updateMessageByLastInfo->invalid param of lastInfo or sInfo null");
            return null;
        }

        if(!isBBSMsg(sInfo.lastMsg))
        {
            LogUtil.w(TAG, "updateMessageByLastInfo->not bbs msg: %s", sInfo.lastMsg);
            return null;
        }

        // The unread count and timestamp are overwritten before the content type is checked, so
        // they change even when the method later returns null.
        sInfo.newMsgNum = lastInfo.totalUnreadCount;
        sInfo.lastMsg.timestamp = lastInfo.bbsCreateTime;
        if(sInfo.lastMsg.content instanceof APIOAContent)
        {
            APIOAContent oaContent = (APIOAContent) sInfo.lastMsg.content;
            // The title is written both to the OA field and into the JSON, because readers use
            // both.
            oaContent.title = lastInfo.bbsTitle;
            try
            {
                JSONObject jsonData;
                // Keys already in customizedData are kept, and only the five keys below are
                // replaced.
                if(TextUtils.isEmpty(oaContent.customizedData))
                {
                    jsonData = new JSONObject();
                }
                else
                {
                    jsonData = new JSONObject(oaContent.customizedData);
                }

                jsonData.put("board_id", lastInfo.boardId);
                jsonData.put("bbs_id", lastInfo.bbsId);
                jsonData.put("title", lastInfo.bbsTitle);
                jsonData.put("created_at", lastInfo.bbsCreateTime);
                jsonData.put("board_name", lastInfo.board_name);
                oaContent.customizedData = jsonData.toString();
            }
            catch(Exception e)
            {
                LogUtil.e(TAG, "updateMessageByLastInfo->exception: %s", e.getMessage());
            }
        }
        else if(sInfo.lastMsg.content instanceof APICustomizedContent)
        {
            APICustomizedContent customizedContent = (APICustomizedContent)sInfo.lastMsg.content;
            try
            {
                // getString throws when customizedData is absent. In that case the catch leaves
                // data3 unchanged.
                JSONObject paramObj = new JSONObject(customizedContent.data3);
                String customizedData = paramObj.getString("customizedData");
                JSONObject jsonData;
                if(TextUtils.isEmpty(customizedData))
                {
                    jsonData = new JSONObject();
                }
                else
                {
                    jsonData = new JSONObject(customizedData);
                }

                // This keeps the layout that getBBSBoardByMessage reads: board_id on the outer
                // data3 object, and the post fields in the nested customizedData string.
                jsonData.put("bbs_id", lastInfo.bbsId);
                jsonData.put("title", lastInfo.bbsTitle);
                jsonData.put("created_at", lastInfo.bbsCreateTime);
                jsonData.put("board_name", lastInfo.board_name);
                paramObj.put("board_id", lastInfo.boardId);
                paramObj.put("customizedData", jsonData.toString());
                customizedContent.data3 = paramObj.toString();
            }
            catch(Exception e)
            {
                LogUtil.e(TAG, "updateMessageByLastInfo->exception: %s", e.getMessage());
            }
        }
        else
        {
            return null;
        }

        return sInfo;
    }

    /**
     * 通过key获取value
     * 
     * @param msg
     * @param propName
     * @return
     */
    public static String getPropertyByMsg(Message msg, String propName)
    {
        // Returns null when msg is null, when propName is empty, when the key is missing, or when
        // the content type is not handled.
        String propValue = null;
        if (msg == null || TextUtils.isEmpty(propName))
        {
            LogUtil.e(TAG, "getPropertyByMsg->invalid param of msg %s, propName %s", msg, propName);
            return propValue;
        }

        if (msg.content instanceof APIOAContent)
        {
            APIOAContent oaContent = (APIOAContent) msg.content;
            propValue = JSONUtil.getValueByKey(oaContent.customizedData, propName);
        }
        else if(msg.content instanceof APICustomizedContent)
        {
            APICustomizedContent customizedContent = (APICustomizedContent) msg.content;
            propValue = JSONUtil.getValueByKey(customizedContent.data1, propName);
            // For customized content, data1 is searched first, then the top level of data3. The
            // nested customizedData inside data3 is not searched.
            if(TextUtils.isEmpty(propValue))
            {
                propValue = JSONUtil.getValueByKey(customizedContent.data3, propName);
            }
        }
        else if (msg.content instanceof BBSInfo)
        {
            BBSInfo oaContent = (BBSInfo) msg.content;
            propValue = JSONUtil.getValueByKey(oaContent.customizedData, propName);
        }
        else
        {
            LogUtil.w(TAG, "getPropertyByMsg->invalid oa content: %s", msg.content);
        }
        
        return propValue;
    }
    
    /**
     * 返回comment的值
     * 
     * @param customizedData
     * @return
     */
    public static int getCommentEnableValue(String customizedData)
    {
        // The comment_enabled value from the customizedData JSON is converted with
        // parseStringToInt.
        String comment = JSONUtil.getValueByKey(customizedData, "comment_enabled");
        return StringUtil.parseStringToInt(comment);
    }
    
    /**
     * 拼装预览评论使能参数
     * 
     * @param content
     */
    public static void buildCommentEnableValue(APIOAContent content)
    {
        // Appends a comment_enable parameter to detailURL in place. Nothing happens for null
        // content or an empty URL. Each call appends again, so calling it twice duplicates the
        // parameter.
        if (content == null)
        {
            return;
        }
        
        if (TextUtils.isEmpty(content.detailURL))
        {
            return;
        }
        
        String value = "comment_enable=" + getCommentEnableValue(content.customizedData);
        // The separator depends on the URL. "a" becomes "a?comment_enable=1", "a?x=1" becomes
        // "a?x=1&comment_enable=1", and "a?x=1&" becomes "a?x=1&comment_enable=1".
        if(content.detailURL.contains("?"))
        {
            if(content.detailURL.endsWith("&"))
            {
                content.detailURL += value;
            }
            else
            {
                content.detailURL += "&" + value;
            }
        }
        else
        {
            content.detailURL += "?" + value;
        }
    }

    /**
     * 拼装预览评论使能参数
     *
     * @param content
     */
    public static void buildCommentEnableValue(BBSInfo content)
    {
        // Same rules as the APIOAContent overload, applied to the BBSInfo's detailURL.
        if (content == null)
        {
            return;
        }

        if (TextUtils.isEmpty(content.detailURL))
        {
            return;
        }

        String value = "comment_enable=" + getCommentEnableValue(content.customizedData);
        if(content.detailURL.contains("?"))
        {
            if(content.detailURL.endsWith("&"))
            {
                content.detailURL += value;
            }
            else
            {
                content.detailURL += "&" + value;
            }
        }
        else
        {
            content.detailURL += "?" + value;
        }
    }
    
    /**
     * 根据最后一条bbs消息构建会话
     * 
     * @param lastMsgInfo
     * @param delay
     * @return
     */
    public static SessionInfo buildBBSSessionInfo(BBSLastMsgInfo lastMsgInfo, long delay)
    {
        // 构建最后一条bbs消息数据
        APIOAContent bbsContent = new APIOAContent();
        // lastMsgInfo must not be null, because its fields are read without a check.
        bbsContent.title = lastMsgInfo.bbsTitle;
        try
        {
            JSONObject jsonData;
            if(TextUtils.isEmpty(bbsContent.customizedData))
            {
                jsonData = new JSONObject();
            }
            else
            {
                jsonData = new JSONObject(bbsContent.customizedData);
            }

            // Writes the same five keys that updateSessionInfoByLastInfo writes for OA content, so
            // getPropertyByMsg and getBBSBoardByMessage can read them back.
            jsonData.put("board_id", lastMsgInfo.boardId);
            jsonData.put("bbs_id", lastMsgInfo.bbsId);
            jsonData.put("title", lastMsgInfo.bbsTitle);
            jsonData.put("created_at", lastMsgInfo.bbsCreateTime);
            jsonData.put("board_name", lastMsgInfo.board_name);
            bbsContent.customizedData = jsonData.toString();
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, "updateMessageByLastInfo->exception: %s", e.getMessage());
        }

        // A positive delay is used as the message time in milliseconds, and otherwise the current
        // time is used. For example, a delay of 5000 gives nowTime 5000, and the first constructor
        // argument becomes 5 seconds.
        long nowTime = delay <= 0 ? System.currentTimeMillis() : delay;
        JID to = MessageParserUtil.getCurrentUserJID();
        // The site is taken from the current user's JID, while buildBBSMessage uses getCurSiteId.
        JID from = new JID(10488557, to.siteID, 0);
        Message msg = new Message((int) (nowTime / 1000), 
                                    (short) 256, 
                                    MessageBuilder.getPri(true, false, false, false, false, false), 
                                    (byte) APIMessageType.AppMsg.getValue(), 
                                    (short) APIMessageId.OA.getValue(), 
                                    (short) AppId.AppAPI.getValue(), 
                                    bbsContent, 
                                    nowTime, 
                                    0, 
                                    from, 
                                    to, 
                                    lastMsgInfo.bbsCreateTime, 
                                    3,
                                    UcMessageBody._Fields.API_OA.getThriftFieldId(), 
                                    MessageBuilder.getControlPri(true, true, true, true),
                                    MessageBuilder.getChannelPri(true, false, false, false, false),
                                    null);

        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.lastMsg = msg;
        // The session's unread count is the total given in lastMsgInfo, not 1.
        sessionInfo.newMsgNum = lastMsgInfo.totalUnreadCount;
        return sessionInfo;
    }

    /**
     * 是否为BBS APPID
     * 
     * @param appid
     * @return
     */
    public static boolean isBBSAPPID(int appid)
    {
        // BBS content is recognised by this single fixed app id, which the session id and the
        // builders also use.
        return appid == 10488557;
    }
}
