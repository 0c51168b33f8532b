package com.sellelor.uc.rest.appcenter;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSComment;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSLastMsgInfo;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIOAContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns BBS server responses into model objects. Fields read with get* are required, and a missing
 * one throws JSONException. Fields read with opt* fall back to 0 or "".
 */
public class AppResponseParser
{
    private static final String TAG = "AppResponseParser";
    
    /**
     * 功能描述:解析服务器返回的多个版块的BBS信息数据
     * @param jObj
     * @return
     * @throws JSONException
     */
    public List<BBSBoardMsg> parseBBSBoardMsgListResp(JSONObject jObj)
            throws JSONException
    {
        // "data" must be an array, and each item needs an integer board_id. One bad item aborts
        // the whole list.
        JSONArray jsonArr = jObj.getJSONArray("data");
        int size = jsonArr.length();
        List<BBSBoardMsg> resultList = new ArrayList<BBSBoardMsg>(size);
        
        JSONObject jBoard;
        BBSBoardMsg board;
        for (int i = 0; i < size; i++)
        {
            jBoard = jsonArr.getJSONObject(i);
            board = new BBSBoardMsg();
            board.boardId = jBoard.getInt("board_id");
            board.boardName = jBoard.optString("board_name");
            board.firstPinyin = jBoard.optString("first_pinyin");
            board.avatar = jBoard.optString("avatar");
            board.bbsId = jBoard.optLong("bbs_id");
            board.bbsTitle = jBoard.optString("title");
            board.bbsCreateTime = jBoard.optLong("created_at");
            board.unreadCount = jBoard.optInt("unread_count");
            board.category = jBoard.optString("category");
            resultList.add(board);
        }
        
        return resultList;
    }
    
    /**
     * 功能描述:解析服务器返回的BBS总未读数及最新一条BBS信息
     * @param jObj
     * @return
     * @throws JSONException
     */
    public BBSLastMsgInfo parseBBSTotalUnreadCount(JSONObject jObj)
            throws JSONException
    {
        JSONObject dataJson = jObj.getJSONObject("data");
        // last_bbs_info is required here, unlike in parseSingleBBSBoardInfo, where it may be
        // absent.
        JSONObject boardJson = dataJson.getJSONObject("last_bbs_info");
        
        BBSLastMsgInfo lastMsgInfo = new BBSLastMsgInfo();
        lastMsgInfo.totalUnreadCount = dataJson.optInt("total_unread_count");
        lastMsgInfo.bbsId = boardJson.optLong("bbs_id");
        lastMsgInfo.boardId = boardJson.optInt("board_id");
        lastMsgInfo.bbsTitle = boardJson.optString("title");
        lastMsgInfo.bbsCreateTime = boardJson.optLong("created_at");
        lastMsgInfo.board_name = boardJson.optString("board_name");
        return lastMsgInfo;
    }
    
    /**
     * 功能描述:解析服务器返回的单个版块的BBS信息数据
     * @param jObj
     * @return
     * @throws JSONException
     */
    public BBSBoardMsg parseSingleBBSBoardInfo(JSONObject jObj)
            throws JSONException
    {
        JSONObject dataJson = jObj.getJSONObject("data");
        JSONObject boardJson = dataJson.getJSONObject("board_data");
        
        BBSBoardMsg board = new BBSBoardMsg();
        board.unreadCount = boardJson.optInt("unread_count");
        board.boardId = boardJson.optInt("board_id");
        // When last_bbs_info is absent, the board carries only unread_count and board_id from
        // board_data.
        JSONObject lastBbsInfo = boardJson.optJSONObject("last_bbs_info");
        if (lastBbsInfo == null)
        {
            LogUtil.w(TAG, "parseSingleBBSBoardInfo->last bbs info not exists of boardId = %d", board.boardId);
            return board;
        }
        
        board.bbsId = lastBbsInfo.optLong("bbs_id");
        // The board_id from last_bbs_info overwrites the one read from board_data.
        board.boardId = lastBbsInfo.optInt("board_id");
        board.bbsTitle = lastBbsInfo.optString("title");
        board.bbsCreateTime = lastBbsInfo.optLong("created_at");
        
        return board;
    }
    
    /**
     * 功能描述:解析服务器返回的各个版块的未读消息数数据
     * @param jObj
     * @return
     * @throws JSONException
     */
    public SparseIntArray parseBBSBoardUnreadCount(JSONObject jObj)
            throws JSONException
    {
        JSONArray jsonArr = jObj.getJSONArray("data");
        int size = jsonArr.length();
        SparseIntArray result = new SparseIntArray(size);
        
        JSONObject jsonObj;
        int boardId;
        int unreadCount;
        for (int i = 0; i < size; i++)
        {
            jsonObj = jsonArr.getJSONObject(i);
            boardId = jsonObj.optInt("board_id");
            unreadCount = jsonObj.optInt("unread_count");
            // A repeated board_id keeps the later count. An item without board_id is stored under
            // key 0.
            result.put(boardId, unreadCount);
        }
        
        return result;
    }
    
    /**
     * 功能描述:解析BBS消息
     * @param jObj
     * @return
     * @throws JSONException
     */
    @Deprecated
    public List<Message> parseBBSMsgListResp(JSONObject jObj)
            throws JSONException
    {
        JSONArray jsonArr = jObj.getJSONArray("data");
        int size = jsonArr.length();
        List<Message> bbsMsgList = new ArrayList<Message>(size);
        
        JSONObject jBBSObj;
        APIOAContent bbsObj;
        Message bbsMsg;
        int readStatus;
        for (int i = 0; i < size; i++)
        {
            jBBSObj = jsonArr.getJSONObject(i);
            bbsObj = new APIOAContent();
            // title and detailURL are required. A message missing either aborts the whole list.
            bbsObj.title = jBBSObj.getString("title");
            bbsObj.color = jBBSObj.optString("color");
            bbsObj.status = (short)jBBSObj.optInt("status");
            bbsObj.elements = jBBSObj.optString("elements");
            bbsObj.detailURL = jBBSObj.getString("detailURL");
            bbsObj.detailAuth = (byte)jBBSObj.optInt("detailAuth");
            bbsObj.customizedType = jBBSObj.optString("customizedType");
            bbsObj.customizedData = jBBSObj.optString("customizedData");
            bbsObj.titleStyle = jBBSObj.optString("titleStyle");
            bbsObj.titleElements = jBBSObj.optString("titleElements");
            BBSUtil.buildCommentEnableValue(bbsObj);
            // 阅读状态：优先取read_status字段，否则从customizedData中读取
            if (jBBSObj.has("read_status"))
            {
                readStatus = jBBSObj.optInt("read_status");
            }
            else
            {
                readStatus = StringUtil.parseStringToInt(JSONUtil.getValueByKey(bbsObj.customizedData, "read_status"));
            }
            bbsMsg = BBSUtil.buildBBSMessage(bbsObj);
            // read_status 0 maps to state 0, and any other value maps to state 4.
            bbsMsg.state = (readStatus == 0) ? (byte)0 : (byte)4;// 取bbs的read_status
            bbsMsgList.add(bbsMsg);
        }
        
        return bbsMsgList;
    }
    
    public List<Message> parseBBSMsgList(JSONObject jObj)
            throws JSONException
    {
        JSONArray jsonArr = jObj.getJSONArray("data");
        int size = jsonArr.length();
        List<Message> bbsMsgList = new ArrayList<Message>(size);
        
        JSONObject jBBSObj;
        BBSInfo bbsInfo;
        Message bbsMsg;
        
        // 英文环境下加载中英文状态文本，用于替换正文中的状态
        String[] zhArray = null;
        String[] enArray = null;
        // The language is read once per call, and the state arrays are loaded only for English.
        String language = DeviceUtil.getLanguage(MyApplication.getInstance());
        boolean isEnglish = "en".equals(language);
        if (isEnglish)
        {
            zhArray = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_zh);
            enArray = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_en);
        }
        for (int i = 0; i < size; i++)
        {
            jBBSObj = jsonArr.getJSONObject(i);
            bbsInfo = new BBSInfo();
            bbsInfo.id = jBBSObj.optInt("id");
            bbsInfo.board_id = jBBSObj.optInt("board_id");
            bbsInfo.bbs_id = jBBSObj.optInt("bbs_id");
            bbsInfo.feed_id = jBBSObj.optInt("feed_id");
            bbsInfo.feed_type = jBBSObj.optString("feed_type");
            bbsInfo.elements = jBBSObj.optString("elements");
            // 如果是英文环境，则对精简正文提醒的国际化
            if (!TextUtils.isEmpty(bbsInfo.elements))
            {
                if (isEnglish && zhArray != null && enArray != null)
                {
                    // The two arrays are paired by index. enArray must be at least as long as
                    // zhArray, or the loop throws ArrayIndexOutOfBoundsException.
                    for (int j = 0; j < zhArray.length; j++)
                    {
                        // Only states wrapped in the comment markers are replaced. For a state
                        // "S", the text "<!--{{-->S<!--}}-->" matches, but a bare "S" does not.
                        String zhState = "<!--{{-->" + zhArray[j] + "<!--}}-->";
                        String enState = "<!--{{-->" + enArray[j] + "<!--}}-->";
                        if (bbsInfo.elements.contains(zhState))
                        {
                            bbsInfo.elements = bbsInfo.elements.replace(zhState, enState);
                        }
                    }
                }
                // The wrapping is applied only to non-empty elements, and an empty value stays
                // empty. margin:0 removes the default body margin.
                String htmlElement = "<html><body style='margin:0;'>" + bbsInfo.elements + "</body></html>";
                bbsInfo.elements = htmlElement;
            }
            
            bbsInfo.detailAuth = jBBSObj.optInt("detailAuth");
            bbsInfo.detailURL = jBBSObj.optString("detailURL");
            bbsInfo.customizedData = jBBSObj.optString("customizedData");
            BBSUtil.buildCommentEnableValue(bbsInfo);
            
            bbsMsg = BBSUtil.buildBBSMessage(bbsInfo);
            // Messages for which buildBBSMessage returns null are dropped, so the list can be
            // shorter than "data".
            if (bbsMsg != null)
            {
                bbsMsgList.add(bbsMsg);
            }
        }
        
        return bbsMsgList;
    }
    
    /**
      * 功能描述:解析创建评论的响应数据
      * @param jObj
      * @return
      * @throws JSONException
     */
    public BBSComment parseBBSCommentCreateResp(JSONObject jObj)
            throws JSONException
    {
        JSONObject jData = jObj.getJSONObject("data");
        return parseCommentItem(jData);
    }
    
    /**
      * 功能描述: 解析删除评论的响应
      * @param jObj
      * @return
     */
    public BBSComment parseBBSCommentDeleteResp(JSONObject jObj)
    {
        // A missing "data" object or a parse error returns null instead of throwing.
        JSONObject jData = jObj.optJSONObject("data");
        if (jData == null)
            return null;
        
        BBSComment comment = null;
        try
        {
            comment = parseCommentItem(jData);
            comment.replyList = parseReplyList(jData);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "parseBBSCommentDeleteResp->exception: %s", e.getMessage());
            return null;
        }
        
        return comment;
    }
    
    /**
      * 功能描述:解析BBS评论列表响应数据
      * @param jObj
      * @return
      * @throws JSONException
     */
    public Map<String, Object> parseBBSCommentListResp(JSONObject jObj)
            throws JSONException
    {
        // The comments sit in a nested data.data array, and board_info is required. The map keys
        // reuse the JSON names, so callers must cast each value. total_count defaults to 0.
        JSONObject jData = jObj.getJSONObject("data");
        Map<String, Object> dataMap = new HashMap<String, Object>(3);
        // 评论列表数据
        JSONArray jArr = jData.getJSONArray("data");
        dataMap.put("data", parseBBSCommentData(jArr));
        
        JSONObject jBoardJson = jData.getJSONObject("board_info");
        dataMap.put("board_info", parseBBSCommentBoardInfo(jBoardJson));
        
        dataMap.put("total_count", jData.optInt("total_count"));
        return dataMap;
    }
    
    public BBSBoardMsg parseBBSCommentBoardInfo(JSONObject jData)
            throws JSONException
    {
        BBSBoardMsg board = new BBSBoardMsg();
        board.boardId = jData.optInt("id");
        board.boardName = jData.optString("board_name");
        board.avatar = jData.optString("avatar");
        
        return board;
    }
    
    /**
      * 功能描述:解析评论列表数据
      * @param jArr
      * @return
      * @throws JSONException
     */
    private List<BBSComment> parseBBSCommentData(JSONArray jArr)
            throws JSONException
    {
        int jArrSize = jArr.length();
        List<BBSComment> dataList = new ArrayList<BBSComment>(jArrSize);
        JSONObject jCommentItem;
        BBSComment commentItem;
        for (int i = 0; i < jArrSize; i++)
        {
            jCommentItem = jArr.getJSONObject(i);
            commentItem = parseCommentItem(jCommentItem);
            commentItem.replyList = parseReplyList(jCommentItem);
            dataList.add(commentItem);
        }
        
        return dataList;
    }
    
    /**
      * 功能描述:解析评论数据项
      * @param jCommentItem
      * @return
      * @throws JSONException
     */
    private BBSComment parseCommentItem(JSONObject jCommentItem)
            throws JSONException
    {
        BBSComment commentItem = new BBSComment();
        // id, bbs_id and user_id are required. comment_id becomes rootId, the reverse of
        // packBBSCommentCreateParams.
        commentItem.id = jCommentItem.getLong("id");
        commentItem.bbsId = jCommentItem.getLong("bbs_id");
        commentItem.rootId = jCommentItem.optLong("comment_id");
        commentItem.parentId = jCommentItem.optLong("parent_id");
        commentItem.setEditorInt(jCommentItem.optInt("is_editor"));
        commentItem.content = jCommentItem.optString("content");
        commentItem.createTime = jCommentItem.optLong("created_at");
        commentItem.targetUId = jCommentItem.optInt("to_user_id");
        commentItem.userId = jCommentItem.getInt("user_id");
        return commentItem;
    }
    
    /**
     * 功能描述:解析评论回复的数据
     * @param jObj
     * @return
     * @throws JSONException
     */
    private List<BBSComment> parseReplyList(JSONObject jObj) throws JSONException
    {
        JSONArray jReplyArr = jObj.optJSONArray("reply_list");
        // A missing or empty reply_list yields null, not an empty list, so callers must check for
        // null.
        if(jReplyArr == null || jReplyArr.length() <=0)
        {
            return null;
        }
        
        int jArrSize = jReplyArr.length();
        JSONObject jReplyItem;
        BBSComment replyItem;
        List<BBSComment> replyList = new ArrayList<BBSComment>(jArrSize);
        for(int i = 0;i < jArrSize;i++)
        {
            jReplyItem = jReplyArr.getJSONObject(i);
            // Replies are read one level deep. A reply_list inside a reply is not read.
            replyItem = parseCommentItem(jReplyItem);
            replyList.add(replyItem);
        }
        return replyList;
    }
    
    /**
      * 功能描述:解析bbs评论详情响应数据
      * @param jObj
      * @return
      * @throws JSONException
     */
    public BBSComment parseBBSCommentInfoResp(JSONObject jObj)
            throws JSONException
    {
        JSONObject jData = jObj.getJSONObject("data");
        BBSComment commentItem = parseCommentItem(jData);
        commentItem.replyList = parseReplyList(jData);
        return commentItem;
    }
}
