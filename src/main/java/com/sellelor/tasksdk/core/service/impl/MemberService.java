/*
 * Loads member records and the current user's pinned ("top") members, using the local database
 * first and MemberRestAPI when records are missing, and reports results to a MemberEventListener.
 * Every public async method takes the next call id and starts a LoadTask; its action code chooses
 * the worker in doInBackground and the callback in onPostExecute. Whenever a worker fetches
 * members from the server, it saves them through the user DAO and calls onMemberRequestLoad with
 * call id -1, directly from its own thread, apart from the per-call callback. nSyncMembers pages
 * through server changes made since the sync time stored in the user preferences, then stores the
 * newest timestamp. getMemberInfoSync runs the single-member lookup on the caller's thread.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;

import com.sellelor.base.local.PreferenceMgr;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.conn.MemberRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.event.listener.MemberEventListener;
import com.sellelor.tasksdk.core.service.IMemberService;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MemberService implements IMemberService {

    private static final String TAG = "MemberService";

    /**
     * Per-instance counter starting at 0; each async method returns its current value, then
     * increments it.
     */
    private int mCallId;
    private Executor mExecutor;
    private MemberEventListener mListener;

    // 操作类型
    private static final int ACTION_LOAD_MEMBER_INFO = 1; // 加载某个用户
    private static final int ACTION_LOAD_MEMBER_INFO_LOCAL = 2; // 本地加载某个用户
    private static final int ACTION_LOAD_ALL_MEMBERS = 3; // 拉取全部用户
    private static final int ACTION_SYNC_MEMBERS = 4; // 同步用户信息
    private static final int ACTION_LOAD_MEMBER_BY_IDS = 5; // 按照用户id加载用户信息
    private static final int ACTION_LOAD_CONTACTERS = 6; // 加载联系人列表
    private static final int ACTION_ADD_MEMTOP = 7;
    private static final int ACTION_DELETE_MEMTOP = 8;
    private static final int ACTION_LOAD_MEMTOP = 9;

    /**
     * This action has a runAction branch but no notifyListener branch, so an asynchronous cache
     * check never triggers a callback.
     */
    private static final int ACTION_CHECK_MEMBER_CACHE = 16;  //检查是否已经缓存了这些用户信息

    private class LoadTask extends AsyncTask<Object, String, ReturnData> {

        private int action;
        private int callId;

        /**
         * The parameter order is (action, callId), the reverse of executeTask(callId, action);
         * executeTask swaps them when it builds the task.
         */
        public LoadTask(int action, int callId) {
            this.action = action;
            this.callId = callId;
        }

        @Override
        protected ReturnData doInBackground(Object... params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            notifyListener(result);
        }

        protected ReturnData runAction(Object... params) {
            // An action with no branch falls through to this failure result.
            ReturnData result = new ReturnData<>(ErrCode.CODE_FAILURE);

            switch (action) {
                case ACTION_LOAD_MEMBER_INFO:
                    result = nQueryMember((Long) params[0]);
                    break;
                case ACTION_LOAD_MEMBER_INFO_LOCAL:
                    result = nQueryMemberLocal((Long) params[0]);
                    break;
                case ACTION_LOAD_ALL_MEMBERS:
                    // Reads local data only; no server request is made for this action.
                    result = DBManager.instance().getUserDAO().queryAllMemberList();
                    break;
                case ACTION_SYNC_MEMBERS:
                    result = nSyncMembers();
                    break;
                case ACTION_LOAD_MEMBER_BY_IDS:
                    // Array parameters are wrapped in an Object[] by their public methods, so the
                    // long[] arrives whole as params[0].
                    result = loadMembersByIds((long[]) params[0]);
                    break;
                case ACTION_LOAD_CONTACTERS:
                    result = nQueryContacterList();
                    break;
                case ACTION_ADD_MEMTOP:
                    result = nAddMemTop((Long)params[0]);
                    break;
                case ACTION_DELETE_MEMTOP:
                    result = nDelMemTop((Long)params[0]);
                    break;
                case ACTION_LOAD_MEMTOP:
                    result = nQueryMemTop((long[])params[0]);
                    break;
                case ACTION_CHECK_MEMBER_CACHE:
                    result = cacheMissingMembers((long[])params[0]);
                    break;
                default:
                    break;
            }

            return result;
        }

        protected void notifyListener(ReturnData result) {
            // The server-backed and local single-member loads share one callback, so a listener
            // cannot tell them apart by method.
            switch (action) {
                case ACTION_LOAD_MEMBER_INFO:
                case ACTION_LOAD_MEMBER_INFO_LOCAL:
                    mListener.onMemberInfoLoad(callId, result);
                    break;
                case ACTION_LOAD_ALL_MEMBERS:
                    mListener.onAllMembersLoad(callId, result);
                    break;
                case ACTION_SYNC_MEMBERS:
                    mListener.onMembersSync(callId, result);
                    break;
                case ACTION_LOAD_MEMBER_BY_IDS:
                    mListener.onMemberListLoad(callId, result);
                    break;
                case ACTION_LOAD_CONTACTERS:
                    mListener.onContacterListLoad(callId, result);
                    break;
                case ACTION_ADD_MEMTOP:
                    mListener.onMemTopAdd(callId, result);
                    break;
                case ACTION_DELETE_MEMTOP:
                    mListener.onMemTopDel(callId, result);
                    break;
                case ACTION_LOAD_MEMTOP:
                    mListener.onMemTopLoad(callId, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }
    }

    public MemberService(MemberEventListener mListener) {
        this.mListener = mListener;
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    }

    @Override
    public int getMemberInfo(long memberId) {
        executeTask(mCallId, ACTION_LOAD_MEMBER_INFO, memberId);

        return mCallId++;
    }

    @Override
    public int getMemberInfoLocal(long memberId) {
        executeTask(mCallId, ACTION_LOAD_MEMBER_INFO_LOCAL, memberId);

        return mCallId++;
    }

    @Override
    public int getMembers(long[] memberIds) {
        executeTask(mCallId, ACTION_LOAD_MEMBER_BY_IDS, new Object[]{memberIds});

        return mCallId++;
    }

    @Override
    public int checkAndCache(long[] memberIds, boolean asyn) {

        // With asyn false the check runs on the caller's thread and its result is discarded; a
        // call id is still consumed and returned, and neither mode produces a callback.
        if (asyn) {
            executeTask(mCallId, ACTION_CHECK_MEMBER_CACHE, new Object[]{memberIds});
        } else {
            cacheMissingMembers(memberIds);
        }

        return mCallId++;
    }

    @Override
    public int loadAllMembers() {
        executeTask(mCallId, ACTION_LOAD_ALL_MEMBERS);

        return mCallId++;
    }

    @Override
    public int syncMembers() {
        executeTask(mCallId, ACTION_SYNC_MEMBERS);

        return mCallId++;
    }

    @Override
    public int addMemberTop(long memberId) {
        executeTask(mCallId, ACTION_ADD_MEMTOP, memberId);

        return mCallId++;
    }

    @Override
    public int delMemberTop(long memberId) {
        executeTask(mCallId, ACTION_DELETE_MEMTOP, memberId);

        return mCallId++;
    }

    @Override
    public int loadContacters() {
        executeTask(mCallId, ACTION_LOAD_CONTACTERS);

        return mCallId++;
    }

    @Override
    public int loadMemberTop(long[] memberId) {
        executeTask(mCallId, ACTION_LOAD_MEMTOP, new Object[]{memberId});

        return mCallId++;
    }

    private void executeTask(int callId, int action, Object... params) {
        LoadTask task = new LoadTask(action, callId);

        task.executeOnExecutor(mExecutor, params);
    }

    @Override
    public ReturnData<Member> getMemberInfoSync(long memberId) {
        // Runs on the calling thread and may block on a network request when the member is not
        // stored locally.
        return nQueryMember(memberId);
    }

    /**
     * 有可能从服务器请求获取
     * @param memberId 用户id
     * @return 用户信息
     */
    private ReturnData<Member> nQueryMember(long memberId) {
        // Any non-OK local result, not only a missing row, falls through to the server request.
        ReturnData<Member> result = DBManager.instance().getUserDAO().queryMember(memberId);
        if (result.isOK()) {
            return result;
        }

        // 请求服务器
        long[] memberIds = new long[]{memberId};
        ReturnData<List<Member>> memberResult = MemberRestAPI.instance().requestMemberList(memberIds);
        if (!memberResult.isOK()) {
            // The local result object is reused, and its code is replaced with the server's code.
            return result.setCode(memberResult.getCode());
        }

        List<Member> memberList = memberResult.getData();

        // invalid result
        if (memberList.isEmpty()) {
            // An OK server response with no members is reported as missing data.
            return result.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
        }

        // 将拉取的用户信息保存到数据库
        DBManager.instance().getUserDAO().saveMemberList(memberList);
        // 通知上层
        mListener.onMemberRequestLoad(-1, memberResult);

        // return data set
        result.setCode(ErrCode.CODE_SUCCESS);
        // Only one id was requested, so the first element is taken as the answer.
        result.setData(memberList.get(0));

        return result;
    }

    private ReturnData<Member> nQueryMemberLocal(long memberId) {
        return DBManager.instance().getUserDAO().queryMember(memberId);
    }

    /**
     * 根据member id 加载用户信息，有可能从服务器拉取
     */
    protected ReturnData<List<Member>> loadMembersByIds(long[] memberIds) {
        // 先查询本地数据库
        ReturnData<List<Member>> result = DBManager.instance().getUserDAO().queryMember(memberIds);
        // The server is skipped only when every requested id was found locally. For example, 3 ids
        // with 3 local rows returns the local list; with 2 rows, all 3 ids are requested again. A
        // CODE_PARAM_ERROR from the DAO is returned without contacting the server; any other
        // failure falls through to the request.
        if (result.isOK()) {
            if (result.getData().size() == memberIds.length) {
                return result;
            }
        } else if (result.getCode() == ErrCode.CODE_PARAM_ERROR) {
            return result;
        }

        // 本地查询到的与请求的数量对不上，需要从服务器请求全量数据
        ReturnData<List<Member>> returnData = MemberRestAPI.instance().requestMemberList(memberIds);
        if (!returnData.isOK()) {
            return result.setCode(returnData.getCode());
        }

        List<Member> memberList = returnData.getData();

        // invalid result
        if (memberList.isEmpty()) {
            return result.setCode(ErrCode.CODE_LOCAL_DATA_NOT_EXIST);
        }

        // 将拉取的用户信息保存到数据库
        DBManager.instance().getUserDAO().saveMemberList(memberList);

        // 通知上层
        mListener.onMemberRequestLoad(-1, returnData);

        // 需要进行二次处理，上层需要的直接就是用户信息，而非是否有最新用户信息
        result.setCode(ErrCode.CODE_SUCCESS);
        // The server list replaces the partial local list entirely instead of being merged into
        // it.
        result.setData(memberList);

        return result;
    }

    /**
     * 自动缓存用户信息
     * @param memberIds 需要检查缓存
     */
    protected ReturnData cacheMissingMembers(long[] memberIds) {
        ReturnData result = new ReturnData();
        CacheManager cacheManager = CacheManager.instance();
        // 检查本地缓存中是否存在，不存在的将其添加到拉取列表中
        long[] tobeLoadedIDs = null;
        // Only ids absent from CacheManager are collected. For example, with ids {1, 2, 3} and
        // only 2 cached, the request is for {1, 3}.
        for (long id : memberIds) {
            Member oneUser = cacheManager.getMember(id);
            if (null == oneUser) {
                tobeLoadedIDs = NumberUtil.addElement(tobeLoadedIDs, id);
            }
        }

        // 如果本地缓存中用户信息都存在，那么直接返回，无需请求服务器
        if (NumberUtil.isEmpty(tobeLoadedIDs)) {
            // When every id is cached, success is returned with no data and no request is made.
            return result.setCode(ErrCode.CODE_SUCCESS);
        }

        // 主动请求服务器，拉取未缓存用户信息
        ReturnData<List<Member>> memberResult = MemberRestAPI.instance().requestMemberList(tobeLoadedIDs);
        if (!memberResult.isOK()) {
            return result.setCode(memberResult.getCode());
        }

        List<Member> memberList = memberResult.getData();

        // invalid result
        if (memberList.isEmpty()) {
            // An empty server list is reported with CODE_DATA_NOT_EXIST_ERROR, not the
            // CODE_LOCAL_DATA_NOT_EXIST code the other loaders use.
            return result.setCode(ErrCode.CODE_DATA_NOT_EXIST_ERROR);
        }

        // 将拉取的用户信息保存到数据库
        DBManager.instance().getUserDAO().saveMemberList(memberList);
        // 通知上层
        mListener.onMemberRequestLoad(-1, memberResult);

        LogUtil.i(TAG, "checkAndCache->cache new member count: %d", memberList.size());

        // return data set
        result.setCode(ErrCode.CODE_SUCCESS);
        result.setData(memberList);
        return result;
    }

    /**
     * 获取同步时间戳，并拉取用户信息
     */
    private ReturnData<Integer> nSyncMembers() {
        LogUtil.i(TAG, "start sync members");
        PreferenceMgr userPref = CacheManager.instance().getUserPref();
        // The last sync time is read from the user preferences under key 127, the same key written
        // back once the loop finishes.
        long syncTimestamp = SyncUtil.getLastSyncTime(userPref, (byte) 127);
        int count = 0;
        long latestSyncTimestamp = 0;
        // Requests pages of 200 starting at page 1 and stops at the first short page. For example,
        // 450 changes take pages of 200, 200 and 50, giving count 450; exactly 400 needs a third,
        // empty page before the loop ends.
        for (int page = 1; ; page++) {
            ReturnData<List<Member>> result = MemberRestAPI.instance().requestSyncMemberList(syncTimestamp, page,
                    200);
            // 同步失败，直接退出
            if (!result.isOK()) {
                // On failure the stored sync time is left unchanged, so the next sync starts from
                // the old time, while members saved from earlier pages stay in the database.
                return new ReturnData<Integer>(result.getCode(), 0);
            }

            List<Member> contacterList = result.getData();
            // The timestamp from each page's response overwrites the last one, so the final page's
            // value is what gets stored.
            latestSyncTimestamp = result.getTimestamp();

            // 本页返回0条数据，说明完成了同步，没有新的联系人信息需要更新
            int pageContacterCount = contacterList.size();
            if (pageContacterCount > 0) {
                // 将联系人信息，保存到数据库中
                ReturnData saveResult = DBManager.instance().getUserDAO().saveMemberList(contacterList);
                if (!saveResult.isOK()) {
                    return new ReturnData<Integer>(saveResult.getCode(), 0);
                }
                // 累计同步的数目
                count += pageContacterCount;
            }

            // 本页联系人个数，没有满页，说明已经全部同步完毕了，退出循环
            if (pageContacterCount < 200) {
                break;
            }
        }

        // 成功同步后，需要记录同步时间戳，以备下次进行依据
        if (latestSyncTimestamp > 0) {
            SyncUtil.setLastSyncTime(userPref, (byte) 127, latestSyncTimestamp);
        }

        LogUtil.i(TAG, "contacter sync success: %d", count);
        return new ReturnData<Integer>(ErrCode.CODE_SUCCESS, count);
    }

    private ReturnData<List<Member>> nQueryContacterList() {
        ReturnData<List<Member>> result = new ReturnData<List<Member>>();
        long currentLoginId = CacheManager.instance().getUserId();

        // 获取联系人列表
        ReturnData<List> returnData = DBManager.instance().getUserDAO().queryContacterList(currentLoginId);
        if (!returnData.isOK()) {
            return result.setCode(returnData.getCode());
        }

        List<Member> contacterList = (List<Member>) returnData.getData(0);
        List<Long> missingIds = (List<Long>) returnData.getData(1);

        // 置顶联系人
        long[] memTopIds = null;
        ReturnData<long[]> returnData1 = DBManager.instance().getmTopDAO().queryMemTopIds(currentLoginId);
        // Failing to read pinned ids is tolerated: memTopIds stays null, and
        // setMemTopForContacters then leaves every isTop flag untouched.
        if (returnData1.isOK()) {
            memTopIds = returnData1.getData();
        }

        setMemTopForContacters(contacterList, memTopIds);

        if (missingIds.isEmpty()) {
            return result.setCode(ErrCode.CODE_SUCCESS).setData(contacterList);
        }

        // 本地缺失的联系人id
        long[] missContacterIds = StrUtil.collectionsToLongArray(missingIds);
        // 从服务器获取
        ReturnData<List<Member>> serverReturn = MemberRestAPI.instance().requestMemberList(missContacterIds);
        // Server failure or an empty reply still yields success with only the locally found
        // contacters.
        if (!serverReturn.isOK()) {
            LogUtil.w(TAG, "get member from server failed: %d", serverReturn.getCode());

            return result.setCode(ErrCode.CODE_SUCCESS).setData(contacterList);
        }

        List<Member> serverMemberList = serverReturn.getData();
        if (serverMemberList.isEmpty()) {
            LogUtil.w(TAG, "not found member for memberIds: %s", StrUtil.longArrayToStr(missContacterIds));

            return result.setCode(ErrCode.CODE_SUCCESS).setData(contacterList);
        }

        // 将从服务器请求的用户信息保存到数据库中
        DBManager.instance().getUserDAO().saveMemberList(serverMemberList);
        // 通知上层，已插入服务器获取到的用户信息
        mListener.onMemberRequestLoad(-1, serverReturn);

        // 满置顶标识
        setMemTopForContacters(serverMemberList, memTopIds);

        // 将服务器请求的用户信息填入联系人列表
        contacterList.addAll(serverMemberList);

        return result.setCode(ErrCode.CODE_SUCCESS).setData(contacterList);
    }

    private ReturnData<Long> nAddMemTop(long memberId) {
        // The member id is set as data before the save, so failure results also tell the listener
        // which member was affected.
        ReturnData<Long> result = new ReturnData<Long>().setData(memberId);
        long currentLoginId = CacheManager.instance().getUserId();
        // 保存置顶用户id到本地数据库
        ReturnData returnData = DBManager.instance().getmTopDAO().save(currentLoginId, new long[]{memberId});
        if (!returnData.isOK()) {
            return result.setCode(returnData.getCode());
        }

        return result.setCode(ErrCode.CODE_SUCCESS);
    }

    private ReturnData<Long> nDelMemTop(long memberId) {
        ReturnData<Long> result = new ReturnData<Long>().setData(memberId);
        long currentLoginId = CacheManager.instance().getUserId();
        // 从去除置顶系数
        ReturnData returnData = DBManager.instance().getmTopDAO().delete(currentLoginId, memberId,
                14);
        if (!returnData.isOK()) {
            return result.setCode(returnData.getCode());
        }

        return result.setCode(ErrCode.CODE_SUCCESS);
    }

    private ReturnData<Map<Long, Boolean>> nQueryMemTop(long[] memberIds) {
        ReturnData<Map<Long, Boolean>> result = new ReturnData<Map<Long, Boolean>>();
        long currentLoginId = CacheManager.instance().getUserId();
        // The DAO answers with a map from each member id to whether it is pinned for the current
        // user.
        ReturnData<Map<Long, Boolean>> returnData = DBManager.instance().getmTopDAO().queryMemTopByMemberIds(currentLoginId, memberIds);
        if (!returnData.isOK()) {
            return result.setCode(returnData.getCode());
        }

        return result.setCode(ErrCode.CODE_SUCCESS).setData(returnData.getData());
    }

    /**
     * set top to contacters
     */
    private void setMemTopForContacters(List<Member> contacterList, long[] memTopIds) {
        // When either argument is null or empty, no member's isTop is changed, so earlier values
        // are not reset.
        if (contacterList == null || memTopIds == null) {
            LogUtil.w(TAG, "invalid param of contacterList: %s, topMemIds: %s", contacterList, memTopIds);
            return;
        }
        if (contacterList.isEmpty() || memTopIds.length <= 0) {
            LogUtil.i(TAG, "param of contacterList or topMemIds is empty");
            return;
        }

        // 满置顶标识
        for (Member member : contacterList) {
            // Each member's isTop is set to true or false according to whether its userId appears
            // in memTopIds.
            member.isTop = NumberUtil.contains(memTopIds, member.userId);
        }
    }
}
