/*
 * Keeps the logged-in user's contacters in a process-wide singleton that combines three sources:
 * the local database reached through the contacter DAO, the REST client that talks to the server,
 * and an in-memory cache. The cache has two parts guarded by the instance lock: a sorted list of
 * the user's own contacters, and a sparse array keyed by userID that can hold any cached
 * contacter. Most lookups try the cache or the database first and fall back to the server, then
 * write what the server returns back into the database and the cache. Adding to or removing from
 * the contacter list sends a broadcast so that views can refresh. getAllContactersFromLocal must
 * run, directly or through initMemoryCache or getContacters, before cache lookups can hit, because
 * an unloaded or cleared cache answers null.
 */
package com.sellelor.uc.biz.contact;

import android.content.Intent;
import android.util.SparseArray;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.sellelor.uc.thrift.CardUpdateContent;
import com.sellelor.uc.thrift.ContacterRelationUpdateMessageId;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang.ArrayUtils;

/**
 * 联系人协同处理类
 * <ul>
 * <li>从本地数据库拉取联系人信息</li>
 * <li>从网络拉取联系人信息</li>
 * <li>从内存里面获取联系人信息</li>
 * </ul>
 */
public class ContacterMgr {
    /**
     * Used as the log tag and also as the lock object for the first-sync state.
     */
    private static final String TAG = "ContacterMgr";
    /**
     * Filled from the DAO's contacter list query, and extended by cacheContacterByUserId only with
     * my-contacters other than the logged-in user; null until loaded and again after a clear.
     */
    private List<Contacter> mContacters; // 内存中缓存所有联系人
    /**
     * Can hold any cached contacter by userID, including ones that are not my contacters and the
     * login user; removeMyContacterCache leaves entries here so name and avatar lookups still hit.
     */
    private SparseArray<Contacter> mContacterArray; // 内存中缓存联系人，方便单一获取

    /**
     * Its accessors read and write it under the TAG lock, while clearCache resets it under the
     * instance lock; volatile keeps the value visible across both.
     */
    private volatile int contacterFirstSyncState = 0; // 联系人信息第一次拉取状态

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ContacterMgr instance;

    private ContacterMgr() {

    }

    /**
     * The first null check avoids locking once the instance exists; the second check, inside the
     * class lock, stops two threads that both saw null from creating two managers.
     */
    public static ContacterMgr getInstance() {
        if (instance == null) {
            synchronized (ContacterMgr.class) {
                if (instance == null) {
                    instance = new ContacterMgr();
                }
            }
        }

        return instance;
    }

    /**
     * 获取第一次同步联系人的状态
     * 
     * @return
     */
    public int getContacterFirstSyncState() {
        // Locks on the TAG string constant, which is a different monitor from the instance lock
        // used by the synchronized methods.
        synchronized (TAG) {
            return contacterFirstSyncState;
        }
    }

    /**
     * 设置第一次同步联系人的状态
     * 
     * @param contacterFirstSyncState
     */
    public void setContacterFirstSyncState(int contacterFirstSyncState) {
        synchronized (TAG) {
            this.contacterFirstSyncState = contacterFirstSyncState;
        }
    }

    /**
     * Nulls both cache structures, so getContacterFromCache returns null without starting a fetch
     * until getAllContactersFromLocal or cacheContacterByUserId rebuilds them.
     */
    public synchronized void clearContacterCache() {
        if (this.mContacters != null) {
            this.mContacters.clear();
            this.mContacters = null;
        }

        if (this.mContacterArray != null) {
            this.mContacterArray.clear();
            this.mContacterArray = null;
        }

        // This only asks the VM to collect; the runtime may ignore the request.
        System.gc();
    }

    /**
     * 清理内存中的所有联系人数据
     */
    public synchronized void clearCache() {
        clearContacterCache();
        // Puts the first-sync state back to its initial value 0 along with the emptied cache.
        this.contacterFirstSyncState = 0;
    }

    /**
     * 获取联系人的头像和名字
     * 
     * @param userID
     * @return String[] 0 头像路径 1 用户名
     */
    public synchronized String[] getNameAndAvatar(int userID) {
        // On a cache miss this returns null while a background fetch for the userID is started;
        // callers see the fetched data only on a later call.
        Contacter contacter = getContacterFromCache(userID);

        if (contacter == null) {
            return null;
        }

        return createNameAvatarArray(contacter);
    }

    /**
     * Uses the same cache path as getNameAndAvatar, so a miss also starts a background fetch and
     * returns null now.
     */
    public synchronized String getAvatar(int userID) {
        Contacter contacter = getContacterFromCache(userID);

        if (contacter == null) {
            return null;
        }

        return contacter.avatarUrl;
    }

    /**
     * 获取联系人的用户名
     * 
     * @param userID
     * @return 如果联系人信息存在，返回真实姓名，否则返回null
     */
    public synchronized String getName(int userID) {
        return getName(userID, false);
    }

    /**
     * 获取联系人的用户名
     * 
     * @param userID
     * @param needNotify 是否需要同步
     * @return
     */
    public synchronized String getName(int userID, boolean needNotify) {
        // needNotify is copied onto the ContacterTask created on a cache miss; a cache hit ignores
        // it.
        Contacter contacter = getContacterFromCache(userID, needNotify);

        if (contacter == null) {
            return null;
        }

        return contacter.realName;
    }

    /**
     * 创建联系人头像和用户名的二维数组
     * 
     * @param contacter
     * @return String[] 0 头像路径 1用户名
     */
    public String[] createNameAvatarArray(final Contacter contacter) {
        if (contacter == null) {
            return null;
        }

        return new String[] {contacter.avatarUrl, contacter.realName};
    }

    /**
     * 获取联系人
     * 
     * @param userID 联系人ID
     * @return 联系人
     */
    public synchronized Contacter getContacterFromCache(int userID) {
        return getContacterFromCache(userID, false);
    }

    /**
     * 获取联系人
     * 
     * @param userID 联系人ID
     * @return 联系人
     */
    public synchronized Contacter getContacterFromCache(int userID, boolean needNotify) {
        // IDs of 0 or below are rejected before the cache is touched, so no fetch is started for
        // them.
        if (userID <= 0) {
            return null;
        }

        Contacter contacter = null;
        // When the array is null (never loaded or cleared) the method returns null without
        // fetching; only a loaded cache that lacks the ID triggers a server request.
        if (this.mContacterArray != null) {
            contacter = this.mContacterArray.get(userID);
            // 如果联系人不存在，则从服务端拉取
            if (contacter == null) {
                // The task runs on the common pool and its result is not returned here, so this
                // call still yields null for the miss.
                ContacterTask task = new ContacterTask(null, userID, null);
                task.needNotify = needNotify;

                try {
                    task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                } catch (RejectedExecutionException e) {
                    LogUtil.w(TAG, "Asynctask is more than 128");
                }
            }
        }

        return contacter;
    }

    /**
     * 初始化内存中的所有数据
     */
    public void initMemoryCache() {
        // Goes through getInstance, which returns this same singleton, and discards the
        // ReturnMessage.
        ContacterMgr.getInstance().getAllContactersFromLocal();
    }

    /**
     * 获取联系人完整信息,会查询本地数据库
     * 
     * @param userId 联系人ID
     * @return 联系人
     */
    public Contacter getContacter(int userId) {
        // 如果获取的是自己的信息，则直接返回
        if (MyApplication.getInstance().getAppUserId() == userId) {
            // For the logged-in user, the login UserInfo is returned without a database query and
            // put into the sparse array; cacheContacterByUserId keeps this ID out of the list.
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            cacheContacterByUserId(userInfo.userID, userInfo);
            return userInfo;
        }

        // 先从缓存获取，如果没有再从数据库获取
        synchronized (this) {
            // Only the cache read is locked; the database query below runs without holding the
            // lock.
            if (this.mContacterArray != null) {
                Contacter contacter = this.mContacterArray.get(userId);
                if (contacter != null) {
                    return contacter;
                }
            }
        }

        // A database hit is cached under the contacter's own userID; a failed query yields null,
        // and no server request is made here.
        ReturnMessage result = AppFactory.getContacterDAO().queryUserInfo(userId);
        if (result.isSuccessFul()) {
            Contacter contacter = (Contacter) result.body;
            cacheContacterByUserId(contacter.userID, contacter);
            return contacter;
        }

        return null;
    }

    // 只从数据库查询
    public Contacter getContacterDetailInfo(int userId) {
        // Unlike getContacter, this neither reads nor fills the memory cache.
        ReturnMessage result = AppFactory.getContacterDAO().queryUserInfo(userId);
        if (result.isSuccessFul()) {
            return (Contacter) result.body;
        }
        LogUtil.e(TAG, "getContacterDetailInfo failed");

        return null;
    }

    /**
     * 获取联系人完整信息
     * 
     * @param userID 联系人ID
     * @return ReturnMessage 请求结果，联系人完整信息会放到body里面，以Contacter对象形式存在
     */
    public ReturnMessage getContacterCard(int userID) {
        return getContacterCard(userID, false);
    }

    /**
     * 获取联系人完整信息
     * 
     * @param userID 联系人ID
     * @param forced 是否强制从服务端拉取信息
     * @return ReturnMessage 请求结果，联系人完整信息会放到body里面，以Contacter对象形式存在
     */
    public ReturnMessage getContacterCard(int userID, boolean forced) {
        // 参数检查
        if (userID <= 0) {
            return new ReturnMessage(101);
        }

        // 先查本地数据库，没有的话再去服务端拉取
        boolean isQueryServer = true;
        // When forced is true, this message is replaced by the server result and the local
        // database is never read.
        ReturnMessage result = new ReturnMessage();
        if (!forced)// 如果不强制拉取，则从本地拉取
        {
            result = AppFactory.getContacterDAO().queryUserInfo(userID);
            if (result.isSuccessFul()) {
                Contacter contacter = (Contacter) result.body;
                // After a local hit, the server is still asked only for the logged-in user whose
                // detail.fellowNum is 0; any other local hit is cached and returned as is. A
                // failed local query leaves isQueryServer true.
                isQueryServer = (MyApplication.getInstance().getAppUserId() == userID && contacter != null && contacter.detail.fellowNum == 0);

                cacheContacterByUserId(userID, contacter);
            }
        }

        if (isQueryServer) { // 如果本地没有，则从服务端拉取
            LogUtil.d(TAG, "get this contacter info from server");

            // The local copy's isMyContacter is read before the request and written onto the
            // fetched contacter, so a refresh does not change the my-contacter flag.
            boolean isMyContacter = false;
            Contacter contacter = getContacter(userID);
            if (contacter != null) {
                isMyContacter = contacter.isMyContacter;
            }

            // A failed request returns the client's ReturnMessage unchanged.
            result = UCContacterClient.getInstance().requestContacterInfo(new int[] {userID}, 1);
            if (result.isSuccessFul()) {
                List<Contacter> contacterList = (List<Contacter>) result.body;
                if (contacterList.size() > 0) {
                    contacter = contacterList.get(0);
                    contacter.isMyContacter = isMyContacter;
                    // The fetched contacter is written to the database, its user_tags are saved as
                    // custom tags, and then it is cached, in that order.
                    AppFactory.getContacterDAO().saveOrUpdateContacter(contacter); // 保存联系人信息
                    AppFactory.getContacterDAO().saveTags(userID, contacter.detail.user_tags); // 保存自定义标签信息

                    cacheContacterByUserId(userID, contacter);

                    result.body = contacter;
                    // other is set to true only on this server path, so callers can tell a fetched
                    // card from a local one.
                    result.other = true;
                } else { // 没有拉取到数据，则返回失败
                    // An empty successful response becomes errorCode -1 with no body.
                    result.errorCode = -1;
                    result.body = null;
                }
            }
        }

        return result;
    }

    /**
     * 从服务端获取联系人列表信息
     * 
     * @param userIDs 联系人userID列表
     * @return ReturnMessage 请求结果，联系人列表会放到body里面，以List<Contacter>形式存在
     */
    public ReturnMessage getContacterList(int[] userIDs) {
        return getContacterList(userIDs, 0);
    }

    public ReturnMessage getContacterList(int[] userIDs, int flag) {
        return getContacterList(userIDs, flag, 0);
    }

    public ReturnMessage getContacterList(int[] userIDs, int flag, int filterType) {
        // Unlike the other lookups, null or empty input yields null rather than a ReturnMessage,
        // so callers must check for null.
        if (userIDs == null || userIDs.length <= 0) {
            return null;
        }

        ReturnMessage result = UCContacterClient.getInstance().requestContacterInfo(userIDs, flag, filterType);

        if (result.isSuccessFul()) {
            List<Contacter> contacters = (List<Contacter>) result.body;
            // With update true, every returned contacter is written to the database, has its tags
            // saved and is put into the memory cache.
            saveContacterList(contacters, true);
        }

        return result;
    }

    /**
     * 优先从数据库中查找，查找返回的数据量小于所需数据量，再用userIDs发起远程请求
     * 
     * @param userID 当前用户ID
     * @param userIDs 需要查找的用户ID
     * @return
     */
    public ReturnMessage getStaffList(int userID, int[] userIDs) {
        if (userIDs == null || userIDs.length <= 0) {
            return new ReturnMessage(-1);
        }

        // Starts as a failure; it becomes a success carrying the combined list as soon as either
        // the database or the server returns data.
        ReturnMessage result = new ReturnMessage(-1);
        List<Contacter> staffList = new ArrayList<Contacter>(0);

        // 优先从数据库中查找，查找返回的数据量小于所需数据量，再用userIDs发起远程请求
        ReturnMessage localResult = AppFactory.getDBDao(ContacterDAO.class).queryStaffListByIds(userIDs);
        if (localResult.isSuccessFul()) {
            ArrayList<Contacter> resultList = (ArrayList<Contacter>) localResult.body;

            // Example: asked for [1, 2, 3] with 1 and 3 in the database, staffList gets those two
            // contacters and userIDs shrinks to [2] for the server request.
            staffList.addAll(resultList);
            result.errorCode = 0;
            result.body = staffList;

            // 删除本地已有的用户ID、追加未找到的用户ID
            if (!VerifyUtil.isNullOrEmpty(resultList)) {
                for (Contacter contacter : resultList) {
                    // ArrayUtils.removeElement returns a new array without the first occurrence,
                    // so each found ID is dropped once from the request.
                    userIDs = ArrayUtils.removeElement(userIDs, contacter.userID);
                }
            }
        }

        // When every ID was found locally, the array is empty and no server request is made.
        if (userIDs != null && userIDs.length > 0) {
            // A failed server request leaves the local part in the result; if both the database
            // and the server fail, the result stays errorCode -1.
            ReturnMessage remoteResult = getStaffListByIds(userIDs);

            if (remoteResult.isSuccessFul()) {
                List<Contacter> remoteList = (List<Contacter>) remoteResult.body;
                staffList.addAll(remoteList);

                result.errorCode = 0;
                result.body = staffList;
            }
        }

        return result;
    }

    /**
     * 批量查询联系人信息，带批量分页查询功能
     * 
     * @param userIDs
     * @return
     */
    public ReturnMessage getStaffListByIds(int[] userIDs) {
        if (userIDs == null || userIDs.length <= 0) {
            return new ReturnMessage(-1);
        }

        // 直接批量查询
        final int pageSize = 100; // 每页记录数
        // Example: 250 IDs give pageCount 2 and surplus 50, so two requests of 100 and one of 50.
        // 80 IDs give pageCount 0 and a single request. Exactly 100 gives one page and no
        // remainder.
        int pageCount = userIDs.length / pageSize; // 需要分成几页查询
        int surplus = userIDs.length % pageSize; // 剩下不足一页的余数

        ReturnMessage result = null;
        if (pageCount > 0) { // 超过指定页大小，进行分页批量查询
            // 分页查询
            int requestUserIDs[] = null;
            List<Contacter> staffList = new ArrayList<Contacter>(userIDs.length);
            for (int i = 0; i < pageCount; i++) {
                requestUserIDs = new int[pageSize];
                // Copies the i-th block of 100 IDs, starting at index i * 100.
                System.arraycopy(userIDs, i * pageSize, requestUserIDs, 0, pageSize);

                result = UCContacterClient.getInstance().requestContacterInfo(requestUserIDs);
                // A failed page returns that failure at once; pages already written to the
                // database stay saved, but the collected list is discarded.
                if (!result.isSuccessFul()) { // 如果其中查询失败，则直接返回失败
                    return result;
                }

                List<Contacter> resultList = (List<Contacter>) result.body;
                // Each page is saved before the next request, so the database fills page by page.
                AppFactory.getDBDao(ContacterDAO.class).saveOrUpdateStaffList(resultList);
                staffList.addAll(resultList);
            }

            if (surplus > 0) {
                int lastContacterIDs[] = new int[surplus];
                System.arraycopy(userIDs, pageCount * pageSize, lastContacterIDs, 0, surplus);
                result = UCContacterClient.getInstance().requestContacterInfo(lastContacterIDs);
                if (!result.isSuccessFul()) { // 如果其中查询失败，则直接返回失败
                    return result;
                }

                List<Contacter> resultList = (List<Contacter>) result.body;
                AppFactory.getDBDao(ContacterDAO.class).saveOrUpdateStaffList(resultList);
                staffList.addAll(resultList);
            }

            // 返回分页查询结果的组合结果
            result = new ReturnMessage();
            result.errorCode = 0;
            result.body = staffList;

            return result;
        } else { // 不超过指定的大小，则直接批量查询
            // Below 100 IDs, the client's ReturnMessage is returned directly with its own body.
            result = UCContacterClient.getInstance().requestContacterInfo(userIDs);
            if (result.isSuccessFul()) {
                List<Contacter> resultList = (List<Contacter>) result.body;
                AppFactory.getDBDao(ContacterDAO.class).saveOrUpdateStaffList(resultList);
            }
        }

        return result;
    }

    /**
     * 从网络获取联系人
     */
    public ReturnMessage getContacterByIdFromServer(int contacterId, int type, int filterType) {
        // getContacterList also writes the result to the database and the cache; the list body is
        // then swapped for its first contacter, or null when the list is empty.
        ReturnMessage result = getContacterList(new int[] {contacterId}, type, filterType);
        if (result.isSuccessFul()) {
            List<Contacter> resultList = (List<Contacter>) result.body;
            result.body = (resultList != null && resultList.size() > 0) ? resultList.get(0) : null;
        }

        return result;
    }

    /**
     * 从本地获取所有的联系人，并缓存到内存
     * 
     * @return ReturnMessage 请求结果，联系人列表会放到body里面，以List<Contacter>形式存在
     */
    public ReturnMessage getAllContactersFromLocal() {
        // The database query runs before the lock is taken; only the cache rebuild is locked.
        ReturnMessage result = AppFactory.getContacterDAO().queryContacterList();

        // Locks on the singleton, the same monitor the synchronized methods use, so they wait
        // until both structures are rebuilt.
        synchronized (instance) {
            // 每次重新获取用户信息
            clearContacterCache();

            // 联系人列表
            mContacters = (result.body == null) ? new ArrayList<Contacter>(0) : (List<Contacter>) result.body;

            // 初始化缓存
            if (mContacters != null) {
                // 缓存user
                mContacterArray = new SparseArray<Contacter>(mContacters.size());
                // The array is filled in database order and then the list is sorted by Contacter's
                // natural order; sorting reorders only the list, so lookups by ID are unaffected.
                for (Contacter contacter : mContacters) {
                    mContacterArray.put(contacter.userID, contacter);
                }

                // 排序
                Collections.sort(mContacters);
            }
        }

        return result;
    }

    /**
     * 缓存联系人
     */
    public synchronized void cacheContacterByUserId(int userId, Contacter contacter) {
        // Either structure may be null after a clear or before the first load; they are created
        // empty here so that a single contacter can be cached without a full reload.
        if (mContacters == null) {
            mContacters = new ArrayList<Contacter>(0);
        }

        if (mContacterArray == null) {
            mContacterArray = new SparseArray<Contacter>();
        }

        // Every contacter goes into the array, including ones that are not my contacters and the
        // logged-in user.
        mContacterArray.put(userId, contacter);
        // Only my contacters other than the logged-in user enter the list and trigger the
        // broadcast.
        if (contacter.isMyContacter && contacter.userID != MyApplication.getInstance().getAppUserId()) {
            // indexOf matches through Contacter.equals. A match is replaced in place without
            // re-sorting, while a new entry is appended and the list is sorted again.
            int index = mContacters.indexOf(contacter);
            if (index >= 0) // 已存在，则替换
            {
                mContacters.set(index, contacter);
            } else {
                mContacters.add(contacter);
                Collections.sort(mContacters);
            }

            // 新增我的联系人，发送广播
            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
    }

    /**
     * 删除本地我的联系人数据库缓存
     * 
     * @param userId
     */
    public synchronized void removeContacterCacheByUserId(int userId) {
        // Does nothing while either structure is unloaded.
        if (mContacterArray == null || mContacters == null) {
            return;
        }

        Contacter contacter = mContacterArray.get(userId);
        if (contacter != null) {
            // Removes the contacter from both structures, so later cache lookups for this ID miss
            // and start a server fetch.
            mContacterArray.remove(userId);
            mContacters.remove(contacter);
            Collections.sort(mContacters);

            // 删除我的联系人，发送广播
            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
    }

    /**
     * Unlike removeContacterCacheByUserId, this keeps the array entry so names and avatars still
     * resolve; only the contacter list loses it.
     */
    public synchronized void removeMyContacterCache(int userId) {
        if (mContacters == null || mContacterArray == null) {
            return;
        }

        Contacter mContacter = mContacterArray.get(userId);
        if (mContacter != null) {
            // List.remove finds the entry through Contacter.equals.
            mContacters.remove(mContacter);
            Collections.sort(mContacters);

            // 删除我的联系人，发送广播
            BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));
        }
    }

    /**
     * 获取所有我的联系人
     * 
     * @return
     */
    public List<Contacter> getContacters() {
        // A null list (never loaded or cleared) triggers a database reload first; the returned
        // list is the live cache object, not a copy.
        if (mContacters == null) {
            getAllContactersFromLocal(); // 重新加载
        }

        return mContacters;
    }

    /**
     * 从服务端获取成员信息
     * 
     * @param areaID
     * @param pageSize
     * @param pageIndex
     * @return
     */
    public ReturnMessage getFellowsFromServer(int areaID, int pageSize, int pageIndex) {
        // Area IDs of 0 or below get error code 101 without a request.
        if (areaID <= 0) {
            LogUtil.e(TAG, "getOrganizationList->param of orgID less than 0");
            return new ReturnMessage(101);
        }
        return UCContacterClient.getInstance().requestWorkmateList(areaID, pageSize, pageIndex);
    }

    /**
     * 获取云盘用户列表
     * 
     * @return
     */
    public ReturnMessage getCloudUserFromServer() {
        // Asks for page 1 with up to 1000 entries and sync time 0; only the last argument differs
        // from getTaskUserFromServer, which passes 2.
        ReturnMessage result = UCContacterClient.getInstance().requestContacterList(1, 1000, 0L, 1);

        return filterDeletedContacter(result);
    }

    /**
     * 获取任务会话的人员列表
     * 
     * @return
     */
    public ReturnMessage getTaskUserFromServer() {
        ReturnMessage result = UCContacterClient.getInstance().requestContacterList(1, 1000, 0L, 2);

        return filterDeletedContacter(result);
    }

    /**
     * 过滤已经删除了的联系人
     * 
     * @param result
     * @return
     */
    private ReturnMessage filterDeletedContacter(ReturnMessage result) {
        // Removes entries whose isDelete is 1 from the response list in place; failed responses
        // and responses with no body pass through unchanged.
        if (result.isSuccessFul() && result.body != null) {
            List<Contacter> contacters = (List<Contacter>) result.body;
            Iterator<Contacter> itor = contacters.iterator();
            while (itor.hasNext()) {
                Contacter contacter = itor.next();
                if (contacter.isDelete == 1) {
                    itor.remove();
                }
            }

            result.body = contacters;
        }

        return result;
    }

    /**
     * Syncs changes since the stored last sync time page by page into the database, then syncs
     * custom tags, advances the stored time and reloads the memory cache.
     */
    public ReturnMessage getContactersFromServer() {
        // 获取上一次同步联系人的时间
        long lastSyncTime = PreferenceMgr.getUserInstance().getLongConfigValue("last_contactersync_time");
        // 从服务端请求的联系人列表信息
        ReturnMessage result = null;
        // Stays 0 unless the first page succeeds; the stored sync time is updated only when this
        // is above 0.
        long currentSyncTime = 0;
        // 拉取联系人分页信息，每次同步200个联系人
        int pageIndex = 0;
        int pageSize = 200;
        int resultSize = 0;
        int totalSize = 0;
        // Pages are fetched while each page comes back full. With 450 changed contacters the pages
        // hold 200, 200 and 50, so three requests are made; with exactly 400 the third page is
        // empty, which also takes three requests.
        do {
            // pageIndex is pre-incremented, so the first request asks for page 1.
            result = UCContacterClient.getInstance().requestContacterList(++pageIndex, pageSize, lastSyncTime);
            if (result.isSuccessFul()) {
                List<Contacter> contacters = (List<Contacter>) result.body;
                resultSize = (contacters == null) ? 0 : contacters.size();
                totalSize += resultSize;
                // 保存联系人到本地数据库
                AppFactory.getContacterDAO().saveOrUpdateContacterList(contacters);

                if (resultSize > 0) {
                    // Contacters with isDelete 1 are marked as not my contacters and all others as
                    // my contacters, with at most one DAO call per group on each page.
                    List<Integer> myContactersAdd = new ArrayList<Integer>(resultSize / 2); // 属于我的联系人，isMyContacter的isDeleted改为1表示已删除，0表示没删除
                    List<Integer> myContactersDelete = new ArrayList<Integer>(resultSize / 2); // 不属于我的联系人

                    for (Contacter contacter : contacters) {
                        if (contacter.isDelete == 1) {
                            myContactersDelete.add(contacter.userID);
                        } else {
                            myContactersAdd.add(contacter.userID);
                        }
                    }

                    if (!myContactersAdd.isEmpty()) {
                        int[] myContacters = new int[myContactersAdd.size()];
                        int i = 0;
                        for (Integer integer : myContactersAdd) {
                            myContacters[i] = integer;
                            i++;
                        }
                        AppFactory.getContacterDAO().setMyContacter(myContacters, true);
                    }

                    if (!myContactersDelete.isEmpty()) {
                        int[] myContacters = new int[myContactersDelete.size()];
                        int i = 0;
                        for (Integer integer : myContactersDelete) {
                            myContacters[i] = integer;
                            i++;
                        }
                        AppFactory.getContacterDAO().setMyContacter(myContacters, false);
                    }
                }

                // 保存本次同步的时间点
                if (pageIndex == 1) {
                    // The first page's errorMessage carries the server's sync time as a string; if
                    // it does not parse, the local clock is used instead.
                    currentSyncTime = StringUtil.parseStringToLong(result.errorMessage, System.currentTimeMillis());
                }
            } else {
                LogUtil.e(TAG, "getContactersFromServer->error code:%d", result.errorCode);
                // Breaking out leaves result failed, so the tag sync, the time update and the
                // reload below are skipped.
                break;
            }
        } while (resultSize >= pageSize);

        // At this point result is the last page's response.
        if (result.isSuccessFul()) {
            // 从本地查询出所有的联系人userIds，然后从服务端获取自定义字段信息
            ReturnMessage retMsg = AppFactory.getContacterDAO().queryContacterUserIds();
            if (retMsg.isSuccessFul()) {
                int[] userIds = (int[]) retMsg.body;
                // Custom tags for every locally stored contacter are requested since the previous
                // sync time; result is replaced by this response, so a tag failure is what the
                // caller sees.
                result = UCContacterClient.getInstance().requestSyncTagList(userIds, lastSyncTime);
                if (result.isSuccessFul()) {
                    List<CustomTag> customTags = (List<CustomTag>) result.body;
                    AppFactory.getContacterDAO().saveOrUpdateCustomTags(customTags);
                    // 保存本次同步的时间点
                    if (currentSyncTime > 0) {
                        // The sync time advances only after both the contacter pages and the tag
                        // sync succeed, so after a failure the next call repeats from the old
                        // time.
                        PreferenceMgr.getUserInstance().setLongConfigValue("last_contactersync_time", currentSyncTime);
                    }

                }
            }

            // totalSize holds the count of all pages, so the memory reload runs when any page had
            // rows.
            if (totalSize > 0) {
                getAllContactersFromLocal();
            }
        }
        return result;
    }

    /**
     * 添加特别关注
     * 
     * @param userId
     * @return
     */
    public ReturnMessage addStarContacter(int userId) {
        // IDs of 0 or below are rejected with error code 101 before any request.
        if (userId <= 0) {
            LogUtil.e(TAG, "addConcern->request param is invalid, userID = %d", userId);
            return new ReturnMessage(101);
        }

        return UCContacterClient.getInstance().addStarContacter(userId);
    }

    /**
     * 保存联系人信息（数据库和内存）
     * 
     * @param contacters 要保存的联系人列表
     * @param update 如果有已保存的联系人，是否更新
     * @return
     */
    public void saveContacterList(List<Contacter> contacters, boolean update) {
        // A null list is ignored; an empty list still goes to the DAO and then caches nothing.
        if (contacters == null) {
            return;
        }

        // 持久化到数据库
        if (update) {
            // update true replaces stored rows; false uses the DAO's plain save.
            AppFactory.getContacterDAO().saveOrUpdateContacterList(contacters);
        } else {
            AppFactory.getContacterDAO().saveContacterList(contacters);
        }

        // 持久化到内存
        for (Contacter contacter : contacters) {
            // Tags and cache are updated per contacter after the whole list is in the database;
            // cacheContacterByUserId may send one broadcast for each my-contacter.
            AppFactory.getContacterDAO().saveTags(contacter.userID, contacter.detail.user_tags); // 保存自定义标签信息
            cacheContacterByUserId(contacter.userID, contacter);
        }
    }

    /**
     * 删除我的联系人（服务端数据库直接删除）
     * 
     * @param friendUserID
     * @return
     */
    public ReturnMessage requestDelContacter(int friendUserID) {
        // Local state changes only after the server confirms; a failed request leaves the database
        // and the cache as they were.
        ReturnMessage result = UCContacterClient.getInstance().requestDelContacter(friendUserID);
        // On success, the contacter stays in the database and in the array, but it is flagged as
        // not mine and dropped from the contacter list.
        if (result.isSuccessFul()) {
            // 删除数据库中联系人信息
            AppFactory.getContacterDAO().setMyContacter(friendUserID, false);

            // 删除程序缓存用户
            removeMyContacterCache(friendUserID);
        }

        return result;
    }

    /**
     * 获取本地缓存中的组织架构信息
     * 
     * @param orgID
     * @return 请求结果，组织架构信息会放到body里面，以Map形式存在
     */
    public ReturnMessage getOrgListFromLocal(int orgID) {
        // 判断参数是否合法
        if (orgID < 0) {
            // Unlike getFellowsFromServer, this accepts orgID 0 and rejects only negatives.
            LogUtil.e(TAG, "getOrgListFromLocal->param of orgID less than 0");
            return new ReturnMessage(101);
        }

        // 请求结果
        ReturnMessage result = new ReturnMessage();
        // 返回给UI显示的数据
        Map<String, Object> uiData = new HashMap<String, Object>();

        // 先查出当前组织机构的信息
        ReturnMessage currMsg = AppFactory.getContacterDAO().queryDepartmentInfo(orgID);
        // A missing department record only leaves out the org_current_info key; the child list is
        // still built.
        if (currMsg.isSuccessFul()) {
            Department currOrg = (Department) currMsg.body;
            uiData.put("org_current_info", currOrg);
        }

        // 从本地缓存里面查询当前组织架构的所有子节点信息
        List<Object> lstData = new ArrayList<Object>();

        // 1.从本地缓存里面获取所有员工信息
        ReturnMessage staffMsg = AppFactory.getContacterDAO().querySonStaffList(orgID);
        // Staff come first in the child list, followed by sub-departments.
        if (staffMsg.isSuccessFul()) {
            List<?> lstStaff = (List<?>) staffMsg.body;
            lstData.addAll(lstStaff);
        }

        // 2.从本地缓存里面获取所有组织架构子节点
        ReturnMessage orgMsg = AppFactory.getContacterDAO().querySonDepartmentList(orgID);
        if (orgMsg.isSuccessFul()) {
            List<?> lstOrg = (List<?>) orgMsg.body;
            lstData.addAll(lstOrg);
        }

        // 3.附加数据
        uiData.put("org_child_list", lstData);

        // 4.重新包装请求结果
        result = orgMsg;
        // The department query's message object is reused as the result, and its errorCode is
        // overwritten from the child count: 0 when anything was found, -1 when the list is empty.
        result.body = uiData;
        if (lstData.size() <= 0) {
            result.errorCode = -1;
        } else {
            result.errorCode = 0;
        }

        return result;
    }

    public List<Department> getChildOrgListFromLocal(int orgID) {
        ReturnMessage orgMsg = AppFactory.getContacterDAO().querySonDepartmentList(orgID);

        // Returns null rather than an empty list when the query fails.
        return orgMsg.isSuccessFul() ? ((List<Department>) orgMsg.body) : null;
    }

    /**
     * 从服务端获取组织架构信息
     * 
     * @param orgID
     * @return
     */
    public ReturnMessage getOrgListFromServer(int orgID, int recursive) {
        // needStaff is passed as true.
        return getOrgListFromServer(orgID, true, recursive);
    }

    /**
     * 从服务端获取组织架构信息
     * 
     * @param orgID
     * @param isCache 是否缓存到本地
     * @return
     */
    public ReturnMessage getOrgListFromServer(int orgID, boolean isCache) {
        // The isCache flag is passed on as the needStaff argument, with recursive 0.
        return getOrgListFromServer(orgID, isCache, 0);
    }

    /**
     * 从服务端获取组织架构信息
     * 
     * @param orgID 部门ID
     * @param needStaff 是否拉取员工
     * @param recursive 拉取子部门个数（层级数）
     * @return
     */
    public ReturnMessage getOrgListFromServer(int orgID, boolean needStaff, int recursive) {
        // 判断参数是否合法
        if (orgID < 0) {
            LogUtil.e(TAG, "getOrgListFromServer->param of orgID less than 0");
            return new ReturnMessage(101);
        }

        // On success, the staff and department lists stored under the two cache keys of the
        // response map are written to the database; the response itself is returned unchanged.
        ReturnMessage orgMsg = UCContacterClient.getInstance().requestOrganizationList(orgID, needStaff, recursive);
        if (orgMsg.isSuccessFul()) {
            Map<String, List<?>> retMap = (Map<String, List<?>>) orgMsg.body;
            // 缓存员工信息
            List<Contacter> stafflist = (List<Contacter>) retMap.get("need_cache_stafflist");
            AppFactory.getContacterDAO().saveOrUpdateStaffList(stafflist);
            // 缓存部门信息
            List<Department> deptlist = (List<Department>) retMap.get("need_cache_deptlist");
            AppFactory.getContacterDAO().saveOrUpdateDeptList(deptlist);
        }

        return orgMsg;
    }

    /**
     * 通过请求后台部门ID取部门员工ID列表
     * 
     * @param orgID 部门ID
     * @param pageSize 查询条数
     * @param pageIndex 查询页码
     * @return
     */
    public ReturnMessage getStaffIdsFromServer(int orgID, int pageSize, int pageIndex) {
        // 判断参数是否合法
        if (orgID < 0) {
            LogUtil.e(TAG, "getStaffIdsFromServer->param of orgID less than 0");
            return new ReturnMessage(101);
        }

        // On success, the department's staff ID array is saved as department-to-staff relations
        // and also stays in the returned body.
        ReturnMessage retMsg = UCContacterClient.getInstance().requestStaffUserIds(orgID, pageSize, pageIndex);
        if (retMsg.isSuccessFul()) {
            int[] userIds = (int[]) retMsg.body;
            // 保存部门员工关系信息
            AppFactory.getDBDao(ContacterDAO.class).saveDeptStaffRelation(orgID, userIds);
        }

        return retMsg;
    }

    /**
     * 处理联系人更新消息
     * 
     * @param msg
     * @return
     */
    public ReturnMessage processContacterUpdateMsg(Message msg) {
        // 判断参数是否合法
        if (msg == null) {
            LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();

        // 获取当前用户ID
        int appUserID = MyApplication.getInstance().getAppUserId();
        // The other party is the to user when the message comes from the logged-in user, and the
        // from user when it goes to them; a message involving neither leaves result untouched.
        int fromUserID = msg.from.userID;
        int toUserID = msg.to.userID;
        Contacter contacter = null;
        if (fromUserID == appUserID) { // 如果是与自己相关的信息
            // getContacter looks in the cache and then the database; the server is asked only when
            // both miss.
            contacter = this.getContacter(toUserID);
            // 判断消息类型
            if (msg.protocolid == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) { // 添加联系人
                if (contacter == null) {
                    ReturnMessage retMsg = UCContacterClient.getInstance().requestContacterInfo(new int[] {toUserID});
                    // A failed request or an empty list sets error code 176, and nothing is
                    // stored.
                    if (!retMsg.isSuccessFul() || VerifyUtil.isNullOrEmpty((List<Contacter>) retMsg.body)) {
                        result.errorCode = 176;
                    } else {
                        // Here the successful response holds at least one contacter.
                        contacter = ((List<Contacter>) retMsg.body).get(0);
                        // Saves the fetched contacter and sets its my-contacter flag in the
                        // database, then sets the flag on the object before caching so that
                        // cacheContacterByUserId adds it to the list.
                        AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
                        AppFactory.getContacterDAO().setMyContacter(contacter.userID, true);

                        // 保存到缓存
                        contacter.isMyContacter = true;
                        cacheContacterByUserId(contacter.userID, contacter);
                    }
                } else // 直接更新“我的联系人”标志即可
                {
                    contacter.isMyContacter = true;
                    AppFactory.getContacterDAO().setMyContacter(contacter.userID, true);
                    cacheContacterByUserId(toUserID, contacter);
                    result.errorCode = 0;
                }
            } else if (msg.protocolid == ContacterRelationUpdateMessageId.ContacterDel.getValue()) { // 删除联系人
                // An unknown contacter needs no removal, so result keeps the error code it was
                // created with.
                if (contacter == null) {
                    // 暂无需处理
                } else {
                    contacter.isMyContacter = false;
                    AppFactory.getContacterDAO().setMyContacter(contacter.userID, false);
                    // The array entry is kept, so the name still resolves after removal.
                    removeMyContacterCache(contacter.userID); // 删除我的联系人缓存
                    
                    result.errorCode = 0;
                }
            }
        } else if (toUserID == appUserID) { // 如果是与自己相关的信息
            contacter = this.getContacter(fromUserID);
            // 判断消息类型
            if (msg.protocolid == ContacterRelationUpdateMessageId.ContacterAdd.getValue()) { // 添加联系人
                if (contacter == null) {
                    // Same handling as the branch above, with from and to swapped.
                    ReturnMessage retMsg = UCContacterClient.getInstance().requestContacterInfo(new int[] {fromUserID});
                    if (!retMsg.isSuccessFul() || VerifyUtil.isNullOrEmpty((List<Contacter>) retMsg.body)) {
                        result.errorCode = 176;
                    } else {
                        contacter = ((List<Contacter>) retMsg.body).get(0);
                        AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
                        AppFactory.getContacterDAO().setMyContacter(contacter.userID, true);

                        // 保存到缓存
                        contacter.isMyContacter = true;
                        cacheContacterByUserId(contacter.userID, contacter);
                    }
                } else // 直接更新“我的联系人”标志即可
                {
                    contacter.isMyContacter = true;
                    AppFactory.getContacterDAO().setMyContacter(contacter.userID, true);
                    cacheContacterByUserId(contacter.userID, contacter);
                    result.errorCode = 0;
                }
            } else if (msg.protocolid == ContacterRelationUpdateMessageId.ContacterDel.getValue()) { // 删除联系人
                if (contacter == null) {
                    // 暂无需处理
                } else {
                    contacter.isMyContacter = false;
                    AppFactory.getContacterDAO().setMyContacter(contacter.userID, false);
                    removeMyContacterCache(contacter.userID);

                    result.errorCode = 0;
                }
            }
        }

        // 发送广播
        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.newContacter"));

        return result;
    }

    /**
     * 处理用户名片更新消息
     * 
     * @return
     */
    public ReturnMessage processCardVersionUpdateMsg(Message msg) {
        // 判断参数是否合法
        if (msg == null) {
            LogUtil.e(TAG, "processContacterUpdateMsg->param of msg is null");
            return new ReturnMessage(101);
        }

        // msg.content is cast to CardUpdateContent, so the message must carry that content type or
        // a ClassCastException is thrown.
        CardUpdateContent content = (CardUpdateContent) msg.content;
        int userId = content.userId;
        int newVersion = content.cardVersion;
        Contacter localContacter = this.getContacter(userId);
        // Skips the refresh when the local card is at least as new. Local version 5 with new
        // version 5 returns 0 without a request, new version 6 refetches, and a new version of 0
        // or below always refetches.
        if (newVersion > 0 && localContacter != null && localContacter.cardVersion >= newVersion) {
            return new ReturnMessage(0);
        }

        // getContacterList already writes the fetched contacter to the database and the cache.
        ReturnMessage result = getContacterList(new int[] {userId});
        if (result.isSuccessFul()) {
            // 获取当前用户ID
            int appUserID = MyApplication.getInstance().getAppUserId();
            List<Contacter> contacters = (List<Contacter>) result.body;
            if (contacters.size() <= 0) {
                return result;
            }

            Contacter contacter = contacters.get(0);
            if (userId == appUserID) {
                // For the logged-in user, the login UserInfo object is updated too, because
                // getContacter returns that object for this ID.
                MyApplication.getInstance().getLoginUser().updateInfoFromContacter(contacter);
            }

            // Caches the contacter and then sends the card-update broadcast carrying it.
            cacheContacterByUserId(userId, contacter);

            // 发送广播
            BroadcastUtil.sendCardUpdateBroadcast(contacter);
        }

        return result;
    }

    /**
     * 获取联系人拼接的字符串用于会话群组显示
     * 
     * @param contacters
     * @return 拼接后字符串
     */
    public static String getContacterNameStr(List<Contacter> contacters) {
        if (contacters == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        int count = 0;
        for (int i = 0; i < contacters.size(); i++) {
            Contacter contacter = contacters.get(i);

            // Names that are null or 25 characters or longer are skipped and do not count toward
            // the limit of four names.
            if (contacter.realName == null || contacter.realName.length() >= 25) {
                continue;
            }
            // The limit check comes after the skip, so up to four usable names are joined even
            // when skipped ones appear earlier.
            if (count >= 4) {
                break;
            }

            builder.append(contacter.realName);
            builder.append("、");

            ++count;
        }

        // Each name was followed by the separator, so the last character is dropped; with no
        // names, the empty builder is returned.
        if (builder.length() >= 1) {
            return builder.substring(0, builder.length() - 1);
        } else {
            return builder.toString();
        }
    }

    /**
     * 获取群成员拼接的字符串用于群名称显示
     * 
     * @param entries
     * @return 拼接后字符串
     */
    public static String getGroupNameStr(List<MemberInfo> entries) {
        if (entries == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        int length = entries.size();
        LogUtil.d(TAG, "contactContacterByName->member length = %d", length);
        int i = 0;
        for (MemberInfo entry : entries) {
            // A null realName is appended as the text null by StringBuilder.
            builder.append(entry.realName);
            // At most four names are added, because the loop stops after the fourth name at i 3,
            // before any separator. A separator follows a name only when more entries remain, so
            // [a, b] gives a、b and six entries give a、b、c、d.
            if (i >= 3) {
                break;
            }
            if ((i + 1) < length) {
                builder.append("、");
            }
            i++;
        }

        return builder.toString();
    }

    /**
     * 获取生态圈列表信息
     * 
     * @param orgId 企业ID
     * @param recursive 是否递归
     * @return ReturnMessage 请求结果，生态圈列表会放到body里面，以列表形式存在
     */
    public ReturnMessage getEcosystemList(int orgId, int recursive) {
        // 判断参数是否合法
        if (orgId < 0) {
            // orgId 0 is accepted; only negative values get error code 101.
            LogUtil.e(TAG, "getEcosystemList->param of orgId less than 0");
            return new ReturnMessage(101);
        }

        return UCContacterClient.getInstance().requestEcoSystemList(orgId, recursive);
    }

    /**
     * 根据PBX分机号码获取用户信息
     * 
     * @param number
     * @return
     */
    public ReturnMessage getContacterByPbxExtNumber(String number) {
        // 1.本地查找
        ReturnMessage result = AppFactory.getContacterDAO().queryTagByTagValue("tag_u_pbx_extension", number);
        // A local tag whose value matches the extension number leads to the user record; if that
        // record is missing, the server is asked instead.
        if (result.isSuccessFul()) {
            CustomTag customTag = (CustomTag) result.body;
            ReturnMessage result0 = AppFactory.getContacterDAO().queryUserInfo(customTag.userId);

            if (result0.isSuccessFul()) {
                return result0;
            } else {
                // 暂无需处理，继续查找
            }
        }

        // 2.远程查找
        ReturnMessage retMsg = UCContacterClient.getInstance().requestContacterByNumber(number);
        if (retMsg.isSuccessFul()) {
            final int userId = ((Contacter) retMsg.body).userID;
            // The server answer is returned at once, while the full record for that userID is
            // fetched in the background; getContacterList then saves it to the database and the
            // cache.
            ThreadPool.executeAsyncTask(new Runnable() {

                @Override
                public void run() {
                    // 根据userID请求详细信息
                    ContacterMgr.getInstance().getContacterList(new int[] {userId}, 1);
                }

            });
        }

        return retMsg;
    }

    /**
     * 根据PBX号码获取用户信息
     * 
     * @param number
     * @return
     */
    public ReturnMessage getContacterByPbxNumber(String number) {
        // 1.本地查找
        ReturnMessage result = AppFactory.getContacterDAO().queryContacterByPBXNumber(number);
        if (result.isSuccessFul()) {
            return result;
        }

        // 2.远程查找
        ReturnMessage retMsg = UCContacterClient.getInstance().requestContacterByNumber(number);
        if (retMsg.isSuccessFul()) {
            // 持久化联系人数据
            final Contacter contacter = (Contacter) retMsg.body;
            // Unlike the extension and phone lookups, this saves the server result before
            // returning; a save failure is only logged, and the server result is still returned.
            ReturnMessage message = AppFactory.getContacterDAO().saveOrUpdateContacter(contacter);
            if (!message.isSuccessFul()) {
                LogUtil.w(TAG, "getContacterByPbxNumber->save failure, errorCode: %d", message.errorCode);
            }
        }

        return retMsg;
    }

    /**
     * 根据号码（手机台/固话）获取用户信息
     * 
     * @param number
     * @return
     */
    public ReturnMessage getContacterByPhoneNumber(String number) {
        // 1.本地查找
        ReturnMessage result = AppFactory.getContacterDAO().queryContacterByMobileNumber(number);
        if (result.isSuccessFul()) {
            return result;
        }

        // 2.远程查找
        ReturnMessage retMsg = UCContacterClient.getInstance().requestContacterByNumber(number);
        if (retMsg.isSuccessFul()) {
            final int userId = ((Contacter) retMsg.body).userID;
            // As in getContacterByPbxExtNumber, the full record is fetched in the background while
            // the server answer is returned now.
            ThreadPool.executeAsyncTask(new Runnable() {

                @Override
                public void run() {
                    // 根据userID请求详细信息
                    ContacterMgr.getInstance().getContacterList(new int[] {userId}, 1);
                }

            });
        }

        return retMsg;
    }

    /**
     * 根据联系人ID集合批量获取联系人信息
     * 
     * @param userIds
     * @return
     */
    public ReturnMessage getContacterByIds(int[] userIds) {
        if (userIds == null || userIds.length <= 0) {
            return new ReturnMessage(101);
        }

        // 1.本地查找
        ReturnMessage localResult = AppFactory.getContacterDAO().queryContactersByUserIds(userIds);
        if (localResult.isSuccessFul()) {
            List<Contacter> contacters = (List<Contacter>) localResult.body;
            // The local result is used only when it has at least as many contacters as requested
            // IDs; otherwise all the IDs, not just the missing ones, go to the server. Example: 3
            // IDs with 2 found locally sends all 3.
            if (contacters.size() >= userIds.length) {
                return localResult;
            }
        }

        // 2.远程查找
        return getContacterList(userIds);
    }
}
