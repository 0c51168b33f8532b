/*
 * Coordinates discussion-group operations between the remote client and the local discussion
 * store, through one shared instance created on first use. Most write operations first check the
 * id and then call UCClient. Only when the returned ReturnMessage reports success do they mirror
 * the change into the local DAO, and some then fetch contact records for members the local store
 * lacks through ContacterMgr. Reads prefer local data and fall back to the server when a stored
 * discussion lacks member ids. syncDiscussionList pages the whole list from the server using a
 * saved time mark, then starts a background member sync.
 */
package com.sellelor.uc.biz.contact;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.rest.UCClient;

import java.util.List;

public class DiscussionMgr {
    private static volatile DiscussionMgr instance = null;
    private static final String TAG = "DiscussionMgr";

    /** 讨论组首次同步的状态 **/
    private volatile int discusstionFirstSyncState = 0;
    
    /**
     * 设置讨论组第一次同步的状态</p>
     * 
     * @param state 同步状态
     */
    public void setDiscussionFirstSyncState(int state) {
        // Locks on the shared TAG string constant rather than on this instance; clearCache writes
        // the same volatile field under the instance monitor instead.
        synchronized (TAG) {
            this.discusstionFirstSyncState = state;
        }
    }
    
    /**
     * 获取讨论组第一次同步的状态</p>
     */
    public int getDiscussionFirstSyncState() {
        synchronized (TAG) {
            return discusstionFirstSyncState;
        }
    }
    
    /**
     * Only asks the JVM for a garbage collection; nothing held by this class is released here.
     */
    public synchronized void clearDiscussionCache() {
		System.gc();
	}
    
    /**
     * Resets the first-sync state to 0 after the GC request, so getDiscussionFirstSyncState reads
     * 0 until a caller sets it again.
     */
    public synchronized void clearCache() {
        clearDiscussionCache();
        discusstionFirstSyncState = 0;
    }

    /**
     * Double-checked locking: the volatile field makes the instance written inside the class lock
     * visible to threads that read it without locking, and the second null check stops two threads
     * that both passed the first check from each creating one.
     */
    public static DiscussionMgr getInstance() {
        if (instance == null) {
            synchronized (DiscussionMgr.class) {
                if (instance == null) {
                    instance = new DiscussionMgr();
                }
            }
        }
        return instance;
    }

    public ReturnMessage upLoadDiscussionsFromLocal() {
        return null;
    }

    /**
     * Delegates directly to the DAO's upLoadDiscussion and returns its message unchanged.
     */
    public ReturnMessage getDisGrpListFromLocal() {
        return AppFactory.getDiscussionDAO().upLoadDiscussion();
    }

    /**
     * 讨论组增加成员
     * 
     * @param grpID 讨论组ID
     * @param contacters 成员列表
     */
    public ReturnMessage addMember(int grpID, List<Contacter> contacters) {
        // Rejects a non-positive id or a null list with code 101 before any request; an empty list
        // is still sent to the server.
        if ((grpID <= 0) || null == contacters) {
            return new ReturnMessage(101);
        }
        
        ReturnMessage qReturnMessage = UCClient.getInstance().requestAddMembersToDiscussion(grpID, contacters);
        if (qReturnMessage.isSuccessFul()) {
            Discussion groupInfo = (Discussion) qReturnMessage.body;
            int[] ids = new int[groupInfo.memberIds.length];
            for (int i = 0; i < groupInfo.memberIds.length; i++) {
                ids[i] = groupInfo.memberIds[i];
            }
            // The server's returned discussion is stored first, so the following query of missing
            // members sees the new member ids.
            AppFactory.getDiscussionDAO().saveOrUpdateDiscussionAfterAdd(groupInfo);
            //交互成功后，拉取本地不存在的成员信息
            int[] addIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(grpID);
            // Ids with no local contact record are fetched in one ContacterMgr call; a null or
            // empty result skips the fetch.
            if ((null != addIds) && (addIds.length > 0)) {
                ContacterMgr.getInstance().getContacterList(addIds);
            }
        }
        return qReturnMessage;
    }

    /**
     * 手机客户端刷新讨论组成员列表
     * 
     * @param groupId 讨论组id
     */
    private ReturnMessage refreshContacterList(int groupId) {
        // Shared by getDiscussionMemberList and getDiscussionContacterList, which go on to query
        // members only when this returns a success message.
        if (groupId <= 0) {
            LogUtil.d(TAG, "getDiscussionMember->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }

        int[] addIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(groupId);
        if ((null != addIds) && (addIds.length > 0)) {
            ContacterMgr.getInstance().getContacterList(addIds);
        }
        // Returns a message built with 0 whether or not any contacts were missing or fetched.
        return new ReturnMessage(0);
    }

    /**
     * 删除讨论组成员
     * 
     * @param grpID 讨论组ID
     * @param idlist 要删除的成员ID列表
     * @param type 删除类型
     */
	public ReturnMessage deleteMember(int grpID, List<Integer> idlist, int type) {
		if (grpID <= 0) {
			return new ReturnMessage(101);
		}

		// A null or empty id list returns a message built with 0 without contacting the server.
		if (VerifyUtil.isNullOrEmpty(idlist)) {
			return new ReturnMessage(0);
		}

		ReturnMessage qReturnMessage = UCClient.getInstance().requestDeleteMembersFromDiscussion(grpID, idlist, type);
		// Local membership rows are removed only after the server confirms; a null or failed reply
		// is returned as is and leaves the local store untouched.
		if (qReturnMessage != null && qReturnMessage.isSuccessFul()) {
			AppFactory.getDiscussionDAO().delMember(grpID, idlist);
			return qReturnMessage;
		} else {
			return qReturnMessage;
		}
	}

    public ReturnMessage delMember(int grpID, int userId) {
        return null;
    }

    // 修改群聊名称
    public ReturnMessage updateDiscussionName(int grpID, String newName) {
        ReturnMessage ret;

        // Only the id is checked; newName goes to the server unvalidated.
        if (grpID <= 0) {
            return new ReturnMessage(101);
        }

        ret = UCClient.getInstance().updateDiscussionName(grpID, newName);
        if (ret.isSuccessFul()) {
            Discussion groupInfo = (Discussion) ret.body;
            AppFactory.getDiscussionDAO().saveOrUpdateDiscussion(groupInfo);
            // 更新会话TITLE
            long sessionId = groupInfo.getChatSessionID();
            // The session title is set from the requested newName, not from the name in the
            // server's reply, and only after the local record is saved.
            SessionMgr.getInstance().updateSessionTitle(sessionId, newName);
        }

        return ret;
    }

    /**
     * 创建讨论组
     * 
     * @param contacters 讨论组成员
     * @param keyTitile 讨论组名称
     * @param type 类型
     * @param isDisplay
     * @param description
     * @param syncIndividually
     * @param isValidation
     */
    public ReturnMessage createDiscussion(List<Contacter> contacters, String keyTitile, int type, int isDisplay,
        String description, int syncIndividually, boolean isValidation) {
        // Delegates with a null jsonObjectStr.
        return createDiscussion(contacters, keyTitile, type, isDisplay, description, syncIndividually,
            isValidation, null);
    }

    /**
     * 创建讨论组
     * 
     * @param contacters 讨论组成员
     * @param keyTitile 讨论组名称
     * @param type 类型
     * @param isDisplay
     * @param description
     * @param syncIndividually
     * @param isValidation
     * @param jsonObjectStr
     */
    public ReturnMessage createDiscussion(List<Contacter> contacters, String keyTitile, int type, int isDisplay,
        String description, int syncIndividually, boolean isValidation, String jsonObjectStr) {
        // At least one member is required; a null or empty list yields code 101 without a request.
        if (contacters == null || contacters.size() < 1) {
            return new ReturnMessage(101);
        }
        ReturnMessage ret;
        ret = UCClient.getInstance().requestCreateDiscussion(contacters, keyTitile, type, isDisplay, description,
            syncIndividually, isValidation, jsonObjectStr);
        
        if (ret.isSuccessFul()) {
            Discussion groupInfo = (Discussion) ret.body;
            // 返回的Body里缺少的字段用本地值补全
            {
                // Fields missing from the server reply are filled locally: member ids from the
                // contacters in list order, createTime from the current clock when not positive,
                // and name from keyTitile when empty; for example two contacters with userIDs 5
                // and 9 give memberIds {5, 9}.
                if (null == groupInfo.memberIds) {
                    int[] memberIds = new int[contacters.size()];
                    int i = 0;
                    for (Contacter u : contacters) {
                        memberIds[i++] = u.userID;
                    }
                    groupInfo.memberIds = memberIds;
                }
                if (0 >= groupInfo.createTime) {
                    groupInfo.createTime = System.currentTimeMillis();
                }
                if (TextUtils.isEmpty(groupInfo.name)) {
                    groupInfo.name = keyTitile;
                }
                // These three are always overwritten: the current user becomes owner and is marked
                // as joined, and is_display takes the caller's value.
                groupInfo.joinState = true;
                groupInfo.ownerId = MyApplication.getInstance().getAppUserId();
                groupInfo.is_display = isDisplay;
            }
            
            // The save is attempted a second time if the first reports failure; the second result
            // is not checked.
            if (!AppFactory.getDiscussionDAO().saveOrUpdateDiscussion(groupInfo).isSuccessFul()) {
            	AppFactory.getDiscussionDAO().saveOrUpdateDiscussion(groupInfo);
            }
            // 交互成功后，拉取本地不存在的成员信息
            int[] addIds = AppFactory.getDiscussionDAO().queryLocalNotExistMember(groupInfo.ID);
            if ((null != addIds) && (addIds.length > 0)) {
                ContacterMgr.getInstance().getContacterList(addIds);
            }
            // Callers read the patched Discussion from the body of the returned message.
            ret.body = groupInfo;
        }
        return ret;
    }

    /**
     * 获取讨论组信息</p> 该接口用户获取已在本地的讨论组信息
     * 
     * @param discussionId 讨论组id
     * @return Discussion, 讨论组对象
     */
    public ReturnMessage getDiscussionGroup(int discussionId) {
        // This form rejects a non-positive id and always passes session id 0, so a lookup by
        // session id alone needs the two-argument form.
        if (discussionId <= 0) {
            return new ReturnMessage(101);
        }
        return getDiscussionGroup(discussionId, 0);
    }

    /**
     * 获取讨论组信息</p> 本地没有或成员不全时从服务器获取
     * 
     * @param discussionId 讨论组id
     * @param session_id 讨论组session_id
     * @return Discussion, 讨论组对象
     */
    public ReturnMessage getDiscussionGroup(int discussionId, int session_id) {
        // At least one of the discussion id and the session id must be positive.
        if (discussionId <= 0 && session_id <= 0) {
            return new ReturnMessage(101);
        }
        ReturnMessage ret = AppFactory.getDiscussionDAO().queryDisgrpInfo(discussionId, session_id);
        Discussion groupInfo = (Discussion) ret.body;
        // 获取本地讨论组免打扰状态及免打扰时间区间
        if (ret.isSuccessFul()) {
            // Remind data is looked up by the id of the record that was found, so a lookup by
            // session id alone still gets it once the local record exists.
            ReturnMessage dataRet = AppFactory.getDiscussionDAO().queryDisgrpRemindInfo(groupInfo.ID);
            if (dataRet.isSuccessFul()) {
                String data = (String) dataRet.body;
                // The stored string is split on '#': rule is read from between the first and last
                // '#', and remindTime from after the last '#'; for example "x#2#600" gives rule 2
                // and remindTime 600.
                int min_rule_index = data.lastIndexOf("#") + 1;
                int max_rule_index = data.length();
                int min_remindTime_index = data.indexOf("#") + 1;
                int max_remindTime_index = data.lastIndexOf("#");
                if ((null != groupInfo) && (null != data)) {
                    groupInfo.remindTime = Integer.parseInt(data.substring(min_rule_index, max_rule_index));
                    groupInfo.rule = Integer.parseInt(data.substring(min_remindTime_index, max_remindTime_index));
                }
            }
        }

        // A local record is returned as is when it has member ids or a non-positive count;
        // otherwise, including when nothing was found locally, the discussion is fetched from the
        // server.
        if (null != groupInfo && (null != groupInfo.memberIds || groupInfo.count <= 0)) {
            return ret;
        }

        return getDiscussionFromServer(discussionId, session_id);
    }
    
    /**
     * 从服务器请求讨论组信息</p>
     * 
     * @param discussionId 讨论组id
     * @param session_id 讨论组session_id
     * @return Discussion, 讨论组对象
     */
    public ReturnMessage getDiscussionFromServer(int discussionId, int session_id) {
        ReturnMessage ret = UCClient.getInstance().requestDiscussionInfo(discussionId, session_id);
        if (ret.isSuccessFul()) {
            Discussion discussion = (Discussion)ret.body;
            //若将聊天记录设置为免打扰，更新讨论组的免打扰时间区间
            AppFactory.getDiscussionDAO().saveOrUpdateDiscussion(discussion);
            // The server's discussion is saved on every success, but its rule and remindTime are
            // stored as remind info only when alert_switch is 1.
            if (discussion.alert_switch == 1) {
                AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindInfo(
                    discussion.ID, discussion.rule, String.valueOf(discussion.remindTime));
            } 
        } 
        return ret;
    }

    /**
     * 退出讨论组
     * 
     * @param groupId 讨论组ID
     */
    public ReturnMessage quitDiscussion(int groupId) {
        if (groupId <= 0) {
            LogUtil.e(TAG, "quitDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }

        ReturnMessage qReturnMessage = UCClient.getInstance().quitDiscussion(groupId);
        if (qReturnMessage.isSuccessFul()) {
            // 删除本地该讨论组与该成员关系
            AppFactory.getDiscussionDAO().delMember(groupId, MyApplication.getInstance().getAppUserId());
            AppFactory.getDiscussionDAO().updateDiscussionJoinState(groupId, false);// 更新讨论组与当前用户之间的关系
        }
        return qReturnMessage;
    }
    
    
    public ReturnMessage unBindDiscussion(int discussionId) {
        if (discussionId <= 0) {
            return new ReturnMessage(101);
        }

        // Only the server is called; no local record changes.
        return UCClient.getInstance().unBindDiscussion(discussionId);
    }
    
    /**
     * 结束讨论组
     * 
     * @param groupId 讨论组ID
     */
    public ReturnMessage endDiscussion(int groupId) {
        if (groupId <= 0) {
            LogUtil.e(TAG, "endDiscussion->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }

        ReturnMessage qReturnMessage = UCClient.getInstance().endDiscussion(groupId);
        // The end state is stored locally as 1 only after the server succeeds.
        if (qReturnMessage.isSuccessFul()) {
            // 更新讨论组结束状态
            AppFactory.getDiscussionDAO().updateDiscussionEndState(groupId, 1);
        }
        return qReturnMessage;
    }

    /**
     * 设置讨论组消息提醒，失败时重试一次
     * 
     * @param groupID 讨论组ID
     * @param startTime 启动时间
     * @param endTime 结束时间
     * @param state 讨论组消息免打扰状态
     */
    public ReturnMessage setGroupRemind(int groupID, int startTime, String endTime, int state) {
        if (groupID <= 0) {
            LogUtil.e(TAG, "setGroupRemind->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }
        ReturnMessage rm = UCClient.getInstance().setDiscussionRemind(groupID, startTime, endTime, state);
        // A failed request is sent once more and the second result is returned whatever it is;
        // nothing is saved locally in either case.
        if (!rm.isSuccessFul()) {
            LogUtil.w(TAG, "setGroupRemind -> set group remind to (%d) failed", state);
            rm = UCClient.getInstance().setDiscussionRemind(groupID, startTime, endTime, state);
        }
        else {
            LogUtil.i(TAG, "setGroupRemind -> set group remind to (%d) success", state);
        }

        return rm;
    }
    
    /**
     * 拉取本地不存在的成员信息，并且从本地获取群成员
     * 
     * @param discussionId 讨论组ID
     */
	public ReturnMessage getDiscussionMemberList(int discussionId) {
		// Missing contacts are fetched before the member list is read from the local store; a
		// non-positive id makes the refresh fail, and that message is returned instead of a list.
		ReturnMessage qReturnMessage = refreshContacterList(discussionId);
		if (qReturnMessage != null && qReturnMessage.isSuccessFul()) {
			qReturnMessage = AppFactory.getDiscussionDAO().queryMemberList(discussionId);
			return qReturnMessage;
		}
		return qReturnMessage;
	}
    
    /**
     * 获取讨论组成员，包括不存在的Id
     * @param grpId
     */
    public ReturnMessage getDiscussionContacterList(int grpId) {
    	// Same refresh-then-query sequence as getDiscussionMemberList, but reads through the DAO's
    	// queryGroupMemberList.
    	ReturnMessage qReturnMessage = refreshContacterList(grpId);
        if((qReturnMessage != null) && qReturnMessage.isSuccessFul()){
        	qReturnMessage = AppFactory.getDiscussionDAO().queryGroupMemberList(grpId);
        }
        return qReturnMessage;
    }
    
    /**
     * 获取会议历史回顾
     * 
     * @param discussionId 讨论组id
     * @param pageSize 每页数量
     * @param startIndex 开始页码
     */
    public ReturnMessage getMeetingSummaryList(int discussionId, int startIndex, int pageSize) {
        if (discussionId <= 0) {
            LogUtil.e(TAG, "getMeetingSummaryList->param of grpID less or equal than 0");
            return new ReturnMessage(101);
        }

        // The server reply is returned with nothing stored locally.
        ReturnMessage qReturnMessage = UCClient.getInstance().requestMeetingSummaryList(discussionId, startIndex,
            pageSize);
        qReturnMessage.isSuccessFul();
        return qReturnMessage;
    }

    /**
     * 拉取评论列表
     * 
     * @param fileId 文件ID
     * @param startTime 开始时间 0:从最新版本开始
     * @param countAfter 向后取的个数 (startTime之后的个数)
     * @param countBefore 向前取的个数（startTime前面加上startTime的个数）
     */
    public ReturnMessage getCommentsList(long fileId, long startTime, long countAfter, int countBefore) {
        if (fileId <= 0) {
            LogUtil.e(TAG, "getCommentsList->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }

        // Only fileId is checked; the start time and counts pass through unchanged.
        return UCClient.getInstance().requestCommentsList(fileId, startTime, countAfter, countBefore);
    }

    /**
     * 获取文件信息
     * 
     * @param file_id 文件ID
     */
    public ReturnMessage getFileInfo(long file_id) {
        if (file_id <= 0) {
            LogUtil.e(TAG, "getFileInfo->param of fileId less or equal than 0");
            return new ReturnMessage(101);
        }

        // Looks up by file id alone, passing 0 for the group, null for the hash and 0 for the
        // version.
        return UCClient.getInstance().requestDocumentInfo(file_id, 0, null, 0);
    }

	/**
	 * 获取文件信息
	 *
	 * @param groupId 群组id
	 * @param hash 文件hash
	 * @param ver_num
	 */
	public ReturnMessage getFileInfo(int groupId, String hash, int ver_num) {

		// Only the hash is checked; groupId and ver_num go to the server as given, with file id 0.
		if (TextUtils.isEmpty(hash)) {
			LogUtil.e(TAG, "getFileInfo->param of hash null");
			return new ReturnMessage(101);
		}

		return UCClient.getInstance().requestDocumentInfo(0, groupId, hash, ver_num);
	}

	/**
     * 删除Document
     * 
     * @param discussionId 讨论组id
     * @param fileId 文件id
     */
    public ReturnMessage delDocument(int discussionId, long fileId) {
        // Both ids must be positive; the server reply is returned without any local change.
        if (fileId <= 0 || discussionId <= 0) {
            LogUtil.e(TAG, "delDocument->param of Invalid: fileId = %d, groupId = %d", fileId, discussionId);
            return new ReturnMessage(101);
        }
        return UCClient.getInstance().requestDelDocument(discussionId, fileId);
    }
    
    public boolean isDiscussionJoined(int discussionId){
        boolean isJoined = false;
        // Reads the join state from the local store only.
        isJoined = AppFactory.getDiscussionDAO().getDiscussionJoinState(discussionId);
        return isJoined;
    }
    
    public boolean isDiscurrentDisplay(int discussion_id){
    	boolean isDisplay = false;
    	isDisplay = AppFactory.getDiscussionDAO().isDiscussionDisplay(discussion_id);
    	return isDisplay;
    }

    /**
     * Turns a comma-separated id string into contact names joined by '、', skipping ids with no
     * local contact; for example "3,7,9" where 7 is not stored gives "A、C" for the names of 3 and
     * 9.
     */
    public static String getNameStrByIds(String ids) {
    	if(TextUtils.isEmpty(ids)){
    		return "";
    	}
        String[] strids = ids.split(",");
        int userNum = strids.length;
        StringBuilder sBuilder = new StringBuilder();
        for (int k = 0; k < userNum; k++) {
        	ReturnMessage msg = AppFactory.getContacterDAO().queryContacter(StringUtil.parseStringToInt(strids[k]));
        	
        	if (msg.isSuccessFul()) {
	            // The separator goes only before the second and later found names, so skipped ids
	            // leave no empty slots.
	            if (sBuilder.length() == 0) {
	            	sBuilder.append(((Contacter)msg.body).realName);
	            } else {
	            	sBuilder.append("、" + ((Contacter)msg.body).realName);
	            }
            }
        }
        
        return sBuilder.toString();
    }
    
    /**
     * 
     * 获取讨论组列表
     *
     */
    public synchronized List<Discussion> getDiscussions() {
    	// Delegates with alert_switch -1; like the overload, it holds this instance's monitor
    	// while querying.
    	return getDiscussions(-1);
    }
    
    /**
     * 
     * 获取讨论组列表
     * @param alert_switch 消息提醒标志
     */
    public synchronized List<Discussion> getDiscussions(int alert_switch) {
    	ReturnMessage msg = AppFactory.getDiscussionDAO().queryDiscussions(alert_switch);
    	
    	// Returns null rather than an empty list when the query fails.
    	if(msg.isSuccessFul()){
    		return (List<Discussion>) msg.body;
    	} else {
    		return null;
    	}
    }
    
    public Discussion getDiscussionFromLocal(int discussionId) {
    	ReturnMessage msg = AppFactory.getDiscussionDAO().queryDisgrpInfo(discussionId);
    	
    	// Unlike getDiscussionGroup, no remind data is parsed here and the server is never asked;
    	// returns null when the discussion is not stored locally.
    	if(msg.isSuccessFul()){
    		return (Discussion)msg.body;
    	}
    	
    	return null;
    }
    
    /**
     * 
     * 获取本地数据库中状态为1或2的所有讨论组
     *
     */
    public ReturnMessage getDiscussionsFromLocal() {
    	int status[] = new int[2]; // 讨论组状态
    	status[0] = 1;
    	status[1] = 2;
    	return getDiscussionsFromLocal(status);
    }
    
    /**
     * 
     * 获取本地数据库中状态属性等于指定变量的所有讨论组
     * @param status 讨论组状态
     *
     */
    public ReturnMessage getDiscussionsFromLocal(int[] status) {
    	return AppFactory.getDiscussionDAO().queryDiscussions(status);
    }
    
    /**
     * 从服务器获取讨论组列表
     *
     */
	public ReturnMessage syncDiscussionList() {
		int count = 0;
		final int SYNC_COUNT = 100;
		long lastTime = System.currentTimeMillis();
		// The saved mark from the previous sync is sent with every page request.
		long markTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_discussionsync_time");
		ReturnMessage msg = new ReturnMessage();
		int index = 0;
		long tempMarktime = 0;

		// Requests pages of SYNC_COUNT starting from page 1 and continues while a page comes back
		// full; for example 250 discussions give pages of 100, 100 and 50, and the loop stops
		// after the third.
		do {
			msg = UCClient.getInstance().requestSyncDiscussionList(index +1, SYNC_COUNT, markTime);

			if (msg.isSuccessFul()) {
				List<Discussion> discussionlist = (List<Discussion>) msg.body;
				count = (discussionlist == null) ? 0 : (discussionlist.size());
				if (count > 0) {
					// 当获取到讨论组信息，更新本地数据库里已存在的讨论组及新增的讨论组
					AppFactory.getDiscussionDAO().saveOrUpdateDiscussions(discussionlist);
					AppFactory.getDiscussionDAO().saveOrUpdateGroupRemindRule(discussionlist);
					discussionlist.clear();
				}
				
				// Only the first page's errorMessage is read as the next mark, parsed as a long
				// with the current time as fallback.
				if (0 == index) {
					tempMarktime = StringUtil.parseStringToLong(msg.errorMessage, System.currentTimeMillis());
				}
			} else {
				LogUtil.e(TAG, "getDiscussionsFromServer error, error code:%d", msg.errorCode);
				// A failed page ends the loop, and because msg then holds that failure, the mark
				// is not saved and no member sync starts.
				count = 0;
			}
			index++;
		} while (count >= SYNC_COUNT);

		// 同步成功后，更新最后同步讨论组列表的时间
		if (msg.isSuccessFul()) {
			LogUtil.d(TAG, "serverload(one) -> qurey group list use time %d ms", (System.currentTimeMillis() - lastTime));
			// Saved only when the last page succeeded; the member sync then runs as a thread-pool
			// task, so this method returns without waiting for it.
			PreferenceMgr.getUserInstance().setLongConfigValue("last_discussionsync_time", tempMarktime);
			//查询本地群成员是否存在，同步讨论组成员
			ThreadPool.executeAsyncTask(new Runnable() {
				@Override
				public void run() {
					syncDiscussionMembers();
				}
			});
		}

		LogUtil.d(TAG, "serverload(two) -> qurey group list use time %d ms", (System.currentTimeMillis() - lastTime));
		return msg;
	}
    
    /**
     * 同步讨论组成员
     */
    public void syncDiscussionMembers() {
    	// Queries with id 0 and fetches the missing contacts in batches of at most 200.
    	int[] ids = AppFactory.getDiscussionDAO().queryLocalNotExistMember(0);
    	if (null != ids) {
    		int addCount = 0;// 讨论组成员如果过多的话，分多次同步请求，该变量代表服务器批量获取个数
    		// loopCount is the ceiling of length/200, and the last batch takes what remains; 450
    		// ids give 3 batches of 200, 200 and 50, copied from offsets 0, 200 and 400, while an
    		// empty array gives no batch.
    		int loopCount = ids.length / 200 + (((ids.length % 200) > 0) ? 1 : 0);
    		for (int i = 1; i <= loopCount; i++) {
    			addCount = (i < loopCount) ? 200 : (ids.length - (i - 1) * 200);
    			int[] tempIds = new int [addCount];
    			System.arraycopy(ids, (i - 1) * 200, tempIds, 0, addCount);
				LogUtil.i(TAG, "syncDiscussionMembers->tempIds: %s, page = %d", StringUtil.parseIntArrayToStr(tempIds), i);
    			ContacterMgr.getInstance().getContacterList(tempIds);
    		}
    	}
    }

    /**
     * 本地查询讨论组资料
     */
    public ReturnMessage queryDiscussionListFromLocal(String keyword, int[] flags) {
        ReturnMessage msg = new ReturnMessage();
        // A null keyword returns a new, empty ReturnMessage without querying.
        return (null != keyword) ? AppFactory.getDiscussionDAO().queryDiscussionList(keyword, flags) : msg;
    }

    public ReturnMessage queryDiscussionListFromLocal(String keyword) {
        int[] flags = new int[2];
        // Default flags are 2 and 1, in that order.
        flags[0] = 2;
        flags[1] = 1;
        return queryDiscussionListFromLocal(keyword, flags);
    }
    
    /**
     *@param discussionId 群组id
     *@param isTop 是否讨论组置顶
     */
	public ReturnMessage groupSetTop(int discussionId, int isTop) {
		ReturnMessage result = new ReturnMessage();
		
		if (discussionId <= 0) {
            LogUtil.e(TAG, "groupSetTop->param of groupid is null");
            return new ReturnMessage(101);
        }
		
		result = UCClient.getInstance().requestSetDiscussionTop(discussionId, isTop);
		if (result.isSuccessFul()) {
		    // The local top flag is written only after the server succeeds, and the write is tried
		    // once more if it reports failure.
		    if (!AppFactory.getDiscussionDAO().updateDiscussionIstop(discussionId, isTop).isSuccessFul()) {
				AppFactory.getDiscussionDAO().updateDiscussionIstop(discussionId, isTop);
			}
		}
		
		return result;
	}

	/**
     *@param groupId 群组id
     *@param isNotDisturb 是否讨论组免打扰
     */
	public ReturnMessage groupSetNotDisturb(int groupId, int isNotDisturb) {
		ReturnMessage result = new ReturnMessage();
		
		if (groupId <= 0) {
            LogUtil.e(TAG, "groupSetNotDisturb->param of groupid is null");
            return new ReturnMessage(101);
        }
		
		result = UCClient.getInstance().requestSetDiscussionNotDisturb(groupId, isNotDisturb);
        // Retries the server call once on failure; unlike groupSetTop, no local state is updated.
        if (!result.isSuccessFul()) {
            LogUtil.w(TAG, "groupSetNotDisturb -> set group not disturb to (%d) failed , will retry one time", isNotDisturb);
            result = UCClient.getInstance().requestSetDiscussionNotDisturb(groupId, isNotDisturb);
        }
        else {
            LogUtil.i(TAG, "groupSetNotDisturb -> set group not disturb to (%d) success", isNotDisturb);
        }
		
		return result;
	}
	
	/**
     * 同步讨论组成员，失败时最多尝试3次
     */
    public void syncDiscussionMembers(int discussionId) {
    	int[] ids = AppFactory.getDiscussionDAO().queryLocalNotExistMember(discussionId);
		// Calls getContacterList up to three times in all, stopping at the first success: maxCount
		// becomes 1, 2, then 3, and 3 < 3 ends the loop.
		if (null != ids && ids.length > 0) {
			int maxCount = 0; // 计算同步次数
			ReturnMessage msg;
			do {
				msg = ContacterMgr.getInstance().getContacterList(ids);
			} while (++maxCount < 3 && !msg.isSuccessFul());
		}
    }

	/**
     * 更新后台群LOGO
     *@param groupId 群组id
     *@param avatarStr 群logo的url
     */
	public ReturnMessage updateGroupLogo(int groupId, String avatarStr) {
		// Requires a positive id and a non-empty URL; the local logo is updated only after the
		// server succeeds.
		if (groupId <= 0 || TextUtils.isEmpty(avatarStr)) {
            LogUtil.w(TAG, "updateGroupLogo->Invalid param of groupId = %d and avatarUrl = %s", groupId, avatarStr);
            return new ReturnMessage(101);
        }
		
		ReturnMessage result = UCClient.getInstance().requestUpdateGroupLogo(groupId, avatarStr);
		if (result.isSuccessFul()) {
			AppFactory.getDiscussionDAO().updateGroupLOGO(groupId, avatarStr);
		}
		
		return result;
	}
}
