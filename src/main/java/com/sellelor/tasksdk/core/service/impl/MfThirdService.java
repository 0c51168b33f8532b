/*
 * Runs create, delete and lookup operations on MfThird records off the calling thread and reports
 * each result to the MfThirdEventListener. Each public method passes an action code and its
 * arguments to a new CommonAsyncTask on the common thread pool and returns a call id. The listener
 * later receives that same id with the ReturnData, so callers match results to their requests by
 * it. In the background the action picks one of the n-prefixed methods, which work through the
 * DAOs from DBManager. The remote external lookup also asks TaskRestAPI for the group status and
 * the host's permission. Every lookup except the one by uid also checks that the user belongs to
 * the linked group before the record is returned.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.conn.TaskRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.core.entity.MfThirdStatus;
import com.sellelor.tasksdk.core.entity.UserPermission;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.event.listener.MfThirdEventListener;
import com.sellelor.tasksdk.core.service.IMfThirdService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class MfThirdService implements IMfThirdService
{
    private static final String TAG = MfThirdService.class.getSimpleName();

    /**
     * Each action code picks the work in executeInBackground and the callback in notifyListener,
     * so a new code must be added to both switches.
     */
    private static final int ACTION_MF_THIRD_CREATE = 1;
    private static final int ACTION_MF_THIRD_DELETE = 2;
    private static final int ACTION_MF_THIRD_GET = 3;
    private static final int ACTION_MF_THIRD_GET_BY_THIRD = 4;
    private static final int ACTION_MF_THIRD_GET_BY_MF = 5;
    private static final int ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL = 6;
    private static final int ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL_LOCAL = 7;
    private MfThirdEventListener mListener;
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    /**
     * The field is static, so all instances share one counter. Each public call hands out its
     * current value and then increments it, so ids count up from 1.
     */
    private static int mCallId = 1;

    public MfThirdService(MfThirdEventListener listener)
    {
        mListener = listener;
    }

    @Override
    public int create(MfThird mfThird)
    {
        // The task gets the value from before the increment, so the id returned here equals the id
        // that the listener receives.
        executeTask(mCallId, ACTION_MF_THIRD_CREATE, mfThird);
        return mCallId++;
    }

    @Override
    public int delete(String mfThirdUid)
    {
        executeTask(mCallId, ACTION_MF_THIRD_DELETE, mfThirdUid);
        return mCallId++;
    }

    @Override
    public int get(String mfThirdUid)
    {
        executeTask(mCallId, ACTION_MF_THIRD_GET, mfThirdUid);
        return mCallId++;
    }

    @Override
    public int getByThird(long eventId, long relationId, long userId)
    {
        executeTask(mCallId, ACTION_MF_THIRD_GET_BY_THIRD, eventId, relationId, userId);
        return mCallId++;
    }

    @Override
    public int getByMf(long mfId)
    {
        executeTask(mCallId, ACTION_MF_THIRD_GET_BY_MF, mfId);
        return mCallId++;
    }

    @Override
    public int getByThirdExternal(long eventId, long relationId, long userId, long confUserId, boolean isLocal)
    {
        // Both branches share one call id; isLocal only chooses between the database-only path and
        // the path that asks the server first.
        if (isLocal)
        {
            executeTask(mCallId, ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL_LOCAL, eventId, relationId, userId, confUserId);
        }
        else
        {
            executeTask(mCallId, ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL, eventId, relationId, userId, confUserId);
        }

        return mCallId++;
    }

    /**
     * 执行异步任务
     */
    private void executeTask(final int callId, final int action, final Object... args)
    {
        // A new task is built for every call because an AsyncTask instance can be executed only
        // once.
        AsyncTask<Object, Void, ReturnData> asyncTask = new CommonAsyncTask(callId, action);

        // Running on mExecutor rather than AsyncTask's default serial executor lets several
        // requests run at the same time.
        asyncTask.executeOnExecutor(mExecutor, args);
    }

    private class CommonAsyncTask extends AsyncTask<Object, Void, ReturnData>
    {
        private int callId = -1;
        private int action = -1;

        public CommonAsyncTask(int callId, int action)
        {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ReturnData doInBackground(Object... params)
        {
            return executeInBackground(params);
        }

        protected ReturnData executeInBackground(Object... params)
        {
            // An unknown action leaves this default, so the listener gets code -1.
            ReturnData tmpReturnData = new ReturnData(-1);

            switch (action)
            {
                case ACTION_MF_THIRD_CREATE:
                    tmpReturnData = nCreateMfThird((MfThird) params[0]);
                    break;
                case ACTION_MF_THIRD_DELETE:
                    tmpReturnData = nDeleteMfThird((String) params[0]);
                    break;
                case ACTION_MF_THIRD_GET:
                    tmpReturnData = nGet((String) params[0]);
                    break;
                case ACTION_MF_THIRD_GET_BY_THIRD:
                    // The long arguments were boxed into the varargs array by the public methods;
                    // the casts unbox them, and their order must match the order in which they
                    // were passed.
                    tmpReturnData = nGetByThird((long) params[0], (long) params[1], (long) params[2]);
                    break;
                case ACTION_MF_THIRD_GET_BY_MF:
                    tmpReturnData = nGetByMf((long) params[0]);
                    break;
                case ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL:
                    // The four-argument overload asks the server first and then calls the
                    // three-argument one.
                    tmpReturnData = nGetByThird((long) params[0], (long) params[1], (long) params[2],
                            (long) params[3]);
                    break;
                case ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL_LOCAL:
                    tmpReturnData = nGetByThirdLocal((long) params[0], (long) params[1], (long) params[2],
                            (long) params[3]);
                    break;
                default:
                    break;
            }

            return tmpReturnData;
        }

        @Override
        protected void onPostExecute(ReturnData returnData)
        {
            notifyListener(returnData);
        }

        protected void notifyListener(ReturnData returnData)
        {
            // The by-uid, by-third, by-mf and remote external lookups all report through
            // onMfThirdGet; only the local external lookup uses onMfThirdGetLocal.
            switch (action)
            {
                case ACTION_MF_THIRD_CREATE:
                    mListener.onMfThirdCreate(callId, returnData);
                    break;
                case ACTION_MF_THIRD_DELETE:
                    mListener.onMfThirdDelete(callId, returnData);
                    break;
                case ACTION_MF_THIRD_GET:
                case ACTION_MF_THIRD_GET_BY_THIRD:
                case ACTION_MF_THIRD_GET_BY_MF:
                case ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL:
                    mListener.onMfThirdGet(callId, returnData);
                    break;
                case ACTION_MF_THIRD_GET_BY_THIRD_EXTERNAL_LOCAL:
                    mListener.onMfThirdGetLocal(callId, returnData);
                    break;
                default:
                    break;
            }

            super.onPostExecute(returnData);
        }
    }

    private ReturnData<MfThird> nCreateMfThird(MfThird mfThird)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();

        if (mfThird == null)
        {
            LogUtil.w(TAG, "invalid param of MfThird null");
            // A missing argument yields code 11; nDeleteMfThird and nGet do the same.
            return returnData.setCode(11);
        }

        // The caller gives the group's uid, and the record stores the group's internal id, so that
        // id is looked up here. If the lookup fails, its code is returned and nothing is saved.
        ReturnData<Long> tmpRet = DBManager.instance().getMfDAO().queryInternalIdByUid(mfThird.mfUid);
        if (!tmpRet.isOK())
        {
            LogUtil.w(TAG, "query mf id failed for [%s], errCode = %d", mfThird.mfUid, tmpRet.getCode());
            return returnData.setCode(tmpRet.getCode());
        }

        MfThirdInternal mfThirdInternal = new MfThirdInternal(mfThird);
        // Before saving, the record gets a new local internal id, the current time, the
        // not-deleted flag and the create action.
        mfThirdInternal.internalId = DBUtil.genLocalInternalId();
        mfThirdInternal.mfId = tmpRet.getData();
        mfThirdInternal.updateTime = DateUtil.getCurrentTimeMillis();
        mfThirdInternal.isDeleted = false;
        mfThirdInternal.action = Constants.DATA_ACTION_CREATE;
        mfThirdInternal.syncState = 1;

        ReturnData<MfThirdInternal> saveRet = DBManager.instance().getMfThirdDAO().save(mfThirdInternal);
        if (!saveRet.isOK())
        {
            LogUtil.w(TAG, "save mf third failed, errCode = " + saveRet.getCode());
            return returnData.setCode(saveRet.getCode());
        }

        // The saved internal record is returned as the MfThird data, together with code 0.
        returnData.setData(saveRet.getData()).setCode(0);

        return returnData;
    }

    private ReturnData nDeleteMfThird(String mfThirdUid)
    {
        ReturnData returnData = new ReturnData<>();

        if (TextUtils.isEmpty(mfThirdUid))
        {
            LogUtil.w(TAG, "invalid param of mfThirdUid null");
            return returnData.setCode(11);
        }

        // The DAO's result is passed through unchanged.
        return DBManager.instance().getMfThirdDAO().delete(mfThirdUid);
    }

    private ReturnData<MfThird> nGet(String mfThirdUid)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();

        if (TextUtils.isEmpty(mfThirdUid))
        {
            LogUtil.w(TAG, "invalid param of mfThirdUid null");
            return returnData.setCode(11);
        }

        ReturnData<MfThirdInternal> result = DBManager.instance().getMfThirdDAO().querySingle(mfThirdUid);
        if (!result.isOK())
        {
            LogUtil.w(TAG, "get MfThirdInternal failed, error code: " + result.getCode());
            return returnData.setCode(result.getCode());
        }

        returnData.setData(result.getData()).setCode(0);

        return returnData;
    }

    private ReturnData<MfThird> nGetByThird(long eventId, long relationId, long userId)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();

        // The record is found by event and relation ids; userId is used only for the membership
        // check below.
        ReturnData<MfThirdInternal> tmpRet = DBManager.instance().getMfThirdDAO().getMfThird(eventId, relationId);
        if (!tmpRet.isOK())
        {
            LogUtil.w(TAG, "get MfThirdInternal failed, error code: " + tmpRet.getCode());
            return returnData.setCode(tmpRet.getCode());
        }

        MfThirdInternal mfThirdInternal = tmpRet.getData();
        // The record carries only the group's internal id, so the group uid is looked up and
        // filled in before the record is returned.
        ReturnData<String> ret = DBManager.instance().getMfDAO().queryUidByInternalId(mfThirdInternal.mfId);
        if (!ret.isOK())
        {
            LogUtil.w(TAG, "get mf uid failed: %s", ret.toString());
            return returnData.setCode(ret.getCode());
        }

        mfThirdInternal.mfUid = ret.getData();

        // If the user is not a member, the result is code 609 with no data.
        if (isUserInMf(mfThirdInternal.mfId, userId))
        {
            returnData.setData(mfThirdInternal).setCode(0);
        }
        else
        {
            returnData.setCode(609);
        }

        return returnData;
    }

    private ReturnData<MfThird> nGetByThird(long eventId, long relationId, long userId, long confUserId)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();

        //向服务端发起请求会议是否允许
        ReturnData<MfThirdStatus> tmpRet = TaskRestAPI.instance().requestMfThirdStatus(eventId, relationId);
        // Code 1012 is tested before the general success check, so it is never treated as a plain
        // failure.
        if (tmpRet.getCode() == 1012)
        {
            //未创建讨论组，判断该主持者是否有权限
            ReturnData<Boolean> isAllow = isAllow(confUserId);
            // If the permission request fails, its own code is returned instead of 604 or 608.
            if (!isAllow.isSuccess())
            {
                LogUtil.w(TAG, "get mf conf is allow failed, error code: " + isAllow.getCode());
                return returnData.setCode(isAllow.getCode());
            }
            if (isAllow.getData())
            {
                //允许主持人创建，返回未创建讨论组的code
                return returnData.setCode(604);
            }
            else
            {
                //不允许该主持人创建，返回主持人没有权限code
                LogUtil.i(TAG, "conf hoster don't have tudou permission");
                return returnData.setCode(608);
            }
        }
        else if (!tmpRet.isSuccess())
        {
            LogUtil.w(TAG, "request mf third status from server failed: %d", tmpRet.getCode());
            return returnData.setCode(tmpRet.getCode());
        }

        MfThirdStatus mfThirdStatus = tmpRet.getData();

        // A status with isAllow set to false yields 609 without touching the local database.
        if (!mfThirdStatus.isAllow)
        {
            return returnData.setCode(609);
        }

        // The local record is read, and membership checked, only after the server has allowed it.
        return nGetByThird(eventId, relationId, userId);
    }

    private ReturnData<MfThird> nGetByThirdLocal(long eventId, long relationId, long userId, long confUserId)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();
        // The same query as in nGetByThird, but failure is tested with isSuccess, and an empty
        // result is handled separately below.
        ReturnData<MfThirdInternal> tmpRet = DBManager.instance().getMfThirdDAO().getMfThird(eventId, relationId);
        if (!tmpRet.isSuccess())
        {
            LogUtil.w(TAG, "request mf third from local failed: %d", tmpRet.getCode());
            return returnData.setCode(tmpRet.getCode());
        }
        if (tmpRet.isEmpty())
        {
            ReturnData<Boolean> isAllow = isAllowLocal(confUserId);
            if (!isAllow.isSuccess())
            {
                LogUtil.w(TAG, "get mf conf is allow failed, error code: " + isAllow.getCode());
                return returnData.setCode(isAllow.getCode());
            }
            // With no local data for the host, the result is 604, the same as when the host is
            // allowed.
            if (isAllow.isEmpty())
            {
                return returnData.setCode(604);
            }
            else
            {
                if (isAllow.getData())
                {
                    //允许主持人创建，返回未创建讨论组的code
                    return returnData.setCode(604);
                }
                else
                {
                    //不允许该主持人创建，返回主持人没有权限code
                    LogUtil.i(TAG, "conf hoster don't have tudou permission");
                    return returnData.setCode(608);
                }
            }
        }
        // Membership is checked here, and nGetByThird then queries the record again and checks
        // membership again before returning it.
        if (!isUserInMf(tmpRet.getData().mfId, userId))
        {
            return returnData.setCode(609);
        }
        return nGetByThird(eventId, relationId, userId);
    }

    private ReturnData<MfThird> nGetByMf(long mfId)
    {
        ReturnData<MfThird> returnData = new ReturnData<>();

        // Here the record is found by the group's internal id rather than by event and relation
        // ids.
        ReturnData<MfThirdInternal> tmpRet = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(mfId);
        if (!tmpRet.isOK())
        {
            LogUtil.w(TAG, "get MfThirdInternal failed, error code: " + tmpRet.getCode());
            return returnData.setCode(tmpRet.getCode());
        }

        MfThirdInternal mfThirdInternal = tmpRet.getData();
        ReturnData<String> ret = DBManager.instance().getMfDAO().queryUidByInternalId(mfId);
        if (!ret.isOK())
        {
            LogUtil.w(TAG, "get mf uid failed: %s", ret.toString());
            return returnData.setCode(ret.getCode());
        }

        mfThirdInternal.mfUid = ret.getData();

        // Membership is judged for the cached current user, not for an id passed in by the caller.
        long userId = CacheManager.instance().getUserId();

        // getMemberList returns two lists: index 0 holds Member objects and index 1 holds plain
        // user ids. A match in either list counts as membership.
        ReturnData ret1 = DBManager.instance().getMfMemDAO().getMemberList(mfId);
        if (!ret1.isOK())
        {
            LogUtil.w(TAG, "get mem failed, error code: " + ret1.getCode());
            return returnData.setCode(ret1.getCode());
        }
        List<Member> tmpList = (List<Member>) ret1.getData(0);
        List<Long> tmpList1 = (List<Long>) ret1.getData(1);

        boolean isContain = false;
        // The loops keep going after a match; this changes nothing, because the flag is never
        // cleared.
        for (Member member : tmpList)
        {
            if (member.userId == userId)
            {
                isContain = true;
            }
        }
        for (Long id : tmpList1)
        {
            if (id == userId)
            {
                isContain = true;
            }
        }
        if (isContain)
        {
            returnData.setData(mfThirdInternal).setCode(0);
        }
        else
        {
            returnData.setCode(609);
        }

        return returnData;
    }

    /**
     * Asks the server for the permission of exactly one user. A failed request returns its own
     * code, and a reply list of any other size than 1 yields -1.
     */
    private ReturnData<Boolean> isAllow(long userId)
    {
        ReturnData<Boolean> returnData = new ReturnData<>();

        ReturnData<List<UserPermission>> permissionList = TaskRestAPI.instance().requestUserPermission(
                new long[]{userId});
        if (!permissionList.isOK())
        {
            LogUtil.w(TAG, "request user permission from server failed: %d", permissionList.getCode());
            return returnData.setCode(permissionList.getCode());
        }
        if (permissionList.getData().size() != 1)
        {
            LogUtil.w(TAG, "request user permission from server failed, size: %d", permissionList.getData().size());
            return returnData.setCode(-1);
        }
        // The single entry's isAllow flag becomes the data, together with code 0.
        return returnData.setData(permissionList.getData().get(0).isAllow).setCode(0);
    }

    private ReturnData<Boolean> isAllowLocal(long userId)
    {
        ReturnData<Boolean> returnData = new ReturnData<>();

        // The host is looked up by user id in the local member table.
        ReturnData<MfMemInternal> result = DBManager.instance().getMfMemDAO().querySingle(userId);
        //错误时 处理事件
        if (!result.isOK())
        {
            LogUtil.w(TAG, "request user info from local failed: %d", result.getCode());
            return returnData.setCode(result.getCode());
        }
        else
        {
            if (result.isEmpty())
            {
                // No row for the host yields code 604 with no data.
                return returnData.setCode(604);
            }
            else
            {
                MfMemInternal mfMemInternal = result.getData();
                // A deleted row or a set memState flag means not allowed. For example, isDeleted
                // false and memState false give true.
                if (mfMemInternal.isDeleted || mfMemInternal.memState)
                {
                    return returnData.setData(false).setCode(0);
                }
                else
                {
                    return returnData.setData(true).setCode(0);
                }
            }
        }
    }

    private boolean isUserInMf(long mdId, long userId)
    {
        // If the member lookup fails, the result is false, so a database error is read as not a
        // member.
        boolean isInMf = false;
        ReturnData mfResult = DBManager.instance().getMfMemDAO().getMemberList(mdId);
        if (!mfResult.isOK())
        {
            LogUtil.w(TAG, "get mem failed, error code: " + mfResult.getCode());
            return isInMf;
        }
        // The list layout is the same as in nGetByMf: index 0 holds Member objects and index 1
        // holds user ids.
        List<Member> tmpList = (List<Member>) mfResult.getData(0);
        List<Long> tmpList1 = (List<Long>) mfResult.getData(1);
        for (Member member : tmpList)
        {
            if (member.userId == userId)
            {
                isInMf = true;
            }
        }
        for (Long id : tmpList1)
        {
            if (id == userId)
            {
                isInMf = true;
            }
        }
        return isInMf;
    }

}
