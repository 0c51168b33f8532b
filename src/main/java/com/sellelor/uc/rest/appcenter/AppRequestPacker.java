package com.sellelor.uc.rest.appcenter;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.biz.appcenter.BBSComment;

import java.util.ArrayList;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request parameters for the BBS endpoints. Name/value lists carry form or query
 * parameters, and JSONObject results carry JSON bodies. The class holds no state.
 */
public class AppRequestPacker
{
    private static final String TAG = "AppRequestPacker";
    
    /**
      * 功能描述:打包BBS信息列表请求参数
      * @param sinceCreatedAt
      * @param maxCreatedAt
      * @param count
      * @return
     */
    public List<NameValuePair> packBBSBoardMsgListParams(long sinceCreatedAt, long maxCreatedAt, int count)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        // Zero or negative values mean "no bound", and the key is left out.
        if (sinceCreatedAt > 0)
        {
            params.add(new NameValuePair("since_created_at", String.valueOf(sinceCreatedAt)));
        }
        
        if (maxCreatedAt > 0)
        {
            params.add(new NameValuePair("max_created_at", String.valueOf(maxCreatedAt)));
            // The same upper bound is sent under two names, max_created_at and end_time. For
            // example, maxCreatedAt 1000 adds both pairs with the value "1000".
            params.add(new NameValuePair("end_time", String.valueOf(maxCreatedAt)));
        }
        
        if (count > 0)
        {
            params.add(new NameValuePair("count", String.valueOf(count)));
        }
        
        return params;
    }
    
    /**
      * 功能描述:打包BBS信息列表请求参数
      * @param boardId
      * @param sinceId
      * @param maxId
      * @param count
      * @return
     */
    public List<NameValuePair> packBBSMsgListParams(int boardId, long sinceId, long maxId, int count)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        // board_id is always sent, even when it is 0. Only the paging values are optional here.
        params.add(new NameValuePair("board_id", String.valueOf(boardId)));
        if (sinceId > 0)
        {
            params.add(new NameValuePair("since_id", String.valueOf(sinceId)));
        }
        
        if (maxId > 0)
        {
            params.add(new NameValuePair("max_id", String.valueOf(maxId)));
        }
        
        if (count > 0)
        {
            params.add(new NameValuePair("count", String.valueOf(count)));
        }
        
        return params;
    }
    
    /**
     * 
     * <p>Title: 功能描述：打包BBS信息列表请求参数</p> 
     * @param boardId       版块id(可选)
     * @param groupId       群组id(可选)
     * @param feedType      信息类型
     * @param query         查询
     * @param sinceId       起始bbs_id
     * @param maxId         截止bbs_id
     * @param count         数据数量
     * @return   List<NameValuePair>
     */
    public List<NameValuePair> packFeedListParams(int boardId,int groupId,String feedType,String query,long sinceId,long maxId, int count)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        if (boardId > 0)
        {
            params.add(new NameValuePair("board_id", String.valueOf(boardId)));
        }
        if(groupId > 0)
        {
            params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        }
        if(!TextUtils.isEmpty(query))
        {
            params.add(new NameValuePair("keyword", query));
        }
        // Unlike the other list packers, since_id, max_id and count are always sent, including
        // zero values. feed_type is added without an empty check.
        params.add(new NameValuePair("since_id", String.valueOf(sinceId)));
        params.add(new NameValuePair("max_id", String.valueOf(maxId)));
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("feed_type", feedType));
        
        return params;
    }
    
    /**
     * 
     * <p>Title: 功能描述：打包信息搜索请求参数</p> 
     * @param boardId       版块id(可选)
     * @param groupId       群组id(可选)
     * @param feedType      信息类型
     * @param query         查询
     * @param start         起始条数
     * @param count         数据数量
     * @return   List<NameValuePair>
     */
    public List<NameValuePair> packFeedSearchParams(int boardId,int groupId,String feedType,String query,int start, int count)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        if (boardId > 0)
        {
            params.add(new NameValuePair("board_id", String.valueOf(boardId)));
        }
        if(groupId > 0)
        {
            params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        }
        if(!TextUtils.isEmpty(query))
        {
            params.add(new NameValuePair("keyword", query));
        }
        // Search pages by a numeric start offset instead of id bounds.
        params.add(new NameValuePair("count", String.valueOf(count)));
        params.add(new NameValuePair("feed_type", feedType));
        params.add(new NameValuePair("start", String.valueOf(start)));
        
        return params;
    }
    
    /**
     * 
     * <p>Title: 功能描述：打包单条信息请求参数</p> 
     * @param boardId
     * @param groupId
     * @param feedType
     * @param feedId
     * @return   List<NameValuePair>
     */
    public List<NameValuePair> packFeedParams(int boardId,int groupId,String feedType, int feedId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(4);
        if (boardId > 0)
        {
            params.add(new NameValuePair("board_id", String.valueOf(boardId)));
        }
        if(groupId > 0)
        {
            params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        }
        // feed_id and feed_type are always present. Only board_id and group_id are optional.
        params.add(new NameValuePair("feed_id", String.valueOf(feedId)));
        params.add(new NameValuePair("feed_type", feedType));
        
        return params;
    }
    
    /**
     * 
      * 功能描述:获取BBS总未读数请求参数
      * @return
     */
    public List<NameValuePair> packTotalBBSUnreadCountParams()
    {
        // This request takes no parameters, so an empty list is returned.
        return new ArrayList<NameValuePair>(5);
    }
    
    /**
     * 
      * 功能描述:获取单个版块的BBS信息
      * @param boardId
      * @return
     */
    public List<NameValuePair> packBBSBoardInfoParams(int boardId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new NameValuePair("board_id", String.valueOf(boardId)));
        return params;
    }
    
    /**
      * 功能描述:获取各个版块的未读消息请求参数
      * @param boardIds
      * @return
     */
    public JSONObject packBBSUnreadCountParams(int[] boardIds)
    {
        JSONObject params = new JSONObject();
        JSONArray boardIdArray = JSONUtil.intArrayToJSONArray(boardIds);
        // When the converted array is null, the result is an empty object without board_ids.
        if (boardIdArray != null)
        {
            try
            {
                params.put("board_ids", boardIdArray);
            }
            catch (Exception e)
            {
                LogUtil.e(TAG, "packBBSUnreadCountParams->exception: %s", e.getMessage());
            }
        }
        
        return params;
    }
    
    /**
      * 功能描述: 获取BBS评论数参数
      * @param bbsId
      * @return
     */
    public List<NameValuePair> packBBSCommentCountParams(long bbsId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new NameValuePair("bbs_id", String.valueOf(bbsId)));
        return params;
    }
    
    /**
      * 功能描述: 删除BBS评论参数
      * @param commentId
      * @return
     */
    public List<NameValuePair> packBBSCommentDeleteParams(long commentId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        // The comment id is sent under "id" here. packBBSCommentInfoParams sends it under
        // "comment_id".
        params.add(new NameValuePair("id", String.valueOf(commentId)));
        return params;
    }
    
    /**
     * * 功能描述: 获取BBS评论列表参数
     * @param bbsId
     * @param sinceId
     * @param maxId
     * @param count
     * @return
     */
    public List<NameValuePair> packBBSCommentListParams(long bbsId, long sinceId, long maxId, int count)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        params.add(new NameValuePair("bbs_id", String.valueOf(bbsId)));
        if (sinceId > 0)
        {
            params.add(new NameValuePair("since_id", String.valueOf(sinceId)));
        }
        
        if (maxId > 0)
        {
            params.add(new NameValuePair("max_id", String.valueOf(maxId)));
        }
        
        if (count > 0)
        {
            params.add(new NameValuePair("count", String.valueOf(count)));
        }
        
        return params;
    }
    
    /**
      * 功能描述: 发表评论参数打包
      * @param comment
      * @return
     */
    public JSONObject packBBSCommentCreateParams(BBSComment comment)
    {
        try
        {
            JSONObject params = new JSONObject();
            // rootId goes out as comment_id. parseCommentItem reads comment_id back into rootId,
            // so the two mappings must change together.
            params.put("comment_id", comment.rootId);
            params.put("parent_id", comment.parentId);
            params.put("content", comment.content);
            params.put("is_editor", comment.getEditorInt());
            params.put("bbs_id", comment.bbsId);
            return params;
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "packBBSCommentCreateParams->exception: %s", e.getMessage());
            // Callers get null when packing fails and must check for it.
            return null;
        }
    }
    
    /**
      * 功能描述: 获取评论详情参数
      * @param commentId
      * @return
     */
    public List<NameValuePair> packBBSCommentInfoParams(long commentId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        params.add(new NameValuePair("comment_id", String.valueOf(commentId)));
        return params;
    }
    
    /**
     * 功能描述:获取BBS-任务数请求参数
     * @param boardId 版块ID
     * @return
     */
    public List<NameValuePair> packBBSTaskTodoCountParams(long boardId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new NameValuePair("board_id", String.valueOf(boardId)));

        return params;
    }
    
    /**
     * 功能描述:打包删除消息请求参数
     * @param id 消息ID
     * @return
     */
    public List<NameValuePair> packBBSMsgDeleteParams(long id, boolean sinsible)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(2);
        params.add(new NameValuePair("id", String.valueOf(id)));
        // The boolean is sent as 1 or 0 under is_preview.
        params.add(new NameValuePair("is_preview", String.valueOf(sinsible ? 1 : 0)));
        
        return params;
    }
    
    /**
     * 子任务数据上报
     * @param bbsId  子任务所属公告id
     * @param subTaskId  子任务id
     * @param replyId   回复id
     * @param data  子任务回复内容
     * @return  JSONObject
     */
    public JSONObject packBBSSubTaskSaveParams(long bbsId, long subTaskId, long replyId, long subReplyId, JSONArray data)
    {
        JSONObject params = new JSONObject();
        try
        {
            // Ids are sent as JSON strings, not numbers.
            params.put("bbs_id", String.valueOf(bbsId));
            params.put("sub_task_id", String.valueOf(subTaskId));
            // reply_id and sub_task_reply_id are left out unless positive.
            if(replyId > 0)
            {
                params.put("reply_id", String.valueOf(replyId));
            }
            if(subReplyId > 0)
            {
                params.put("sub_task_reply_id", String.valueOf(subReplyId));
            }
            
            params.put("data", data);
        }
        catch (JSONException e)
        {
            // Unlike packBBSCommentCreateParams, a failure returns the partly filled object rather
            // than null.
            e.printStackTrace();
        }
        
        return params;
    }
    
    /**
     * 讨论总数数请求参数
     * @param groupId 群组ID
     * @return
     */
    public List<NameValuePair> packBBSDiscussTotalCountParams(long groupId)
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new NameValuePair("group_id", String.valueOf(groupId)));
        
        return params;
    }
}
