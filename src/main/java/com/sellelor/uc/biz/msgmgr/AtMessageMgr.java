/*
 * Keeps the local @ message records of a conversation in step with the server and with the
 * home-page @ flag. Fetching asks UCMessageClient for the records and stores them through
 * AtMessageDao, setting the session's flag. When the server returns none, the local records and
 * the flag are cleared instead. Deleting asks the server first and removes local rows only on
 * success, clearing the flag once none remain. Each flag change is followed by a SessionMgr
 * broadcast. The singleton holds no state of its own.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.AtMessageDao;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.rest.message.UCMessageClient;

import java.util.ArrayList;
import java.util.List;

public class AtMessageMgr
{
    private static String TAG = AtMessageMgr.class.getSimpleName();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AtMessageMgr instance = null;

    private AtMessageMgr()
    {
    }

    public static AtMessageMgr getInstance()
    {

        if (instance == null)
        {
            synchronized (AtMessageMgr.class)
            {
                if (instance == null)
                {
                    instance = new AtMessageMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 请求首页进入聊天拉取@我的消息
     *
     * @return ReturnMessage
     */
    public ReturnMessage requestMyAtMsgList(long sessionId, int toId)
    {
        // 请求@消息列表
        ReturnMessage rm = requestAtMsgList(sessionId, toId, 1);
        // On success the caller gets the DAO query for toId, meaning the stored list, rather than
        // the fetch result. Otherwise it gets the fetch or insert result, which may be null.
        if (null != rm && rm.isSuccessFul())
        {
            // 读数据库，并返回
            return AppFactory.getDBDao(AtMessageDao.class).queryAtMessageByToId(toId);
        }

        return rm;
    }

    /**
     * 请求@消息列表接口
     *
     * @return ReturnMessage
     */
    public ReturnMessage requestAtMsgList(long sessionId, int toId, int msgtype)
    {
        List<AtMessage> atList = new ArrayList<AtMessage>();
        ReturnMessage ret = UCMessageClient.getInstance().requestAtMsglist(toId, msgtype, 0, 200);
        if (null != ret && ret.isSuccessFul())
        {
            // 将拉取的@消息入库
            List<AtMessage> atTmpList = (List<AtMessage>)ret.body;
            if (!VerifyUtil.isNullOrEmpty(atTmpList))
            {
                atList.addAll(atTmpList);
            }

            // 本地@消息为空时的处理
            if (VerifyUtil.isNullOrEmpty(atList))
            {
                // An empty server result removes every local row for toId and clears the flag, so
                // the local state matches the server. The fetch result is returned.
                clearAtMsgList(sessionId, toId);
                return ret;
            }

            ReturnMessage rm = AppFactory.getDBDao(AtMessageDao.class).insertAtMessageByToId(toId, atList);
            if (null != rm && rm.isSuccessFul())
            {
                // A sessionId of 0 or less skips the flag update and the broadcast; the records
                // are still stored.
                if (sessionId > 0)
                {
                    // 标记消息@我/@所有人
                    AppFactory.getDBDao(SessionInfoDAO.class).updateAtFlag(sessionId, true);
                    // 刷新首页未读样式
                    SessionMgr.getInstance().sendBroadcastForAtFlagUpdate(sessionId);
                }
            } else
            {
                LogUtil.e(TAG, " requestAtMsgList-> insert AtMessage By ToId failed.");
            }
            // Returns the insert result, not the fetch result, so an insert failure is reported as
            // failure.
            return rm;
        }
        return ret;
    }

    /**
     * 清空@消息列表
     */
    public void clearAtMsgList(long sessionId, int toId)
    {
        // Rows are deleted for any sessionId; the flag and the broadcast apply only to a positive
        // one.
        AppFactory.getDBDao(AtMessageDao.class).delAtMessageByToId(toId);
        if (sessionId > 0)
        {
            // 清除首页@我/@所有人标记
            AppFactory.getSessionInfoDAO().updateAtFlag(sessionId, false);
            // 刷新首页@标记
            SessionMgr.getInstance().sendBroadcastForAtFlagUpdate(sessionId);
        }
    }

    /**
     * 删除服务器@消息
     * @param sessionId 会话ID
     * @param toId 会话对象ID
     * @param type 会话类型 group/chat
     * @param msgSeq @消息seq
     *
     * @return ReturnMessage
     */
    public ReturnMessage requestDelAtMsg(long sessionId, final int toId, final int type, long msgSeq)
    {
        List<Long> msgSeqList = new ArrayList<Long>();
        // Wraps the single seq in a one-element list and delegates to the list overload.
        msgSeqList.add(msgSeq);
        return requestDelAtMsg(sessionId, toId, type, msgSeqList);
    }

    /**
     * 删除服务器@消息
     * @param sessionId 会话ID
     * @param toId 会话对象ID
     * @param type 会话类型 group/chat
     * @param msgSeqList @消息seq列表
     *
     * @return ReturnMessage
     */
    public ReturnMessage requestDelAtMsg(long sessionId, final int toId, final int type, List<Long> msgSeqList)
    {
        ReturnMessage ret = UCMessageClient.getInstance().delAtMsg(toId, type, msgSeqList);
        if (null != ret && ret.isSuccessFul())
        {
            // Local rows are removed only after the server confirms the delete. On failure the
            // local state is unchanged and the server result is returned.
            deleteAtMsgFromLocal(sessionId, toId, msgSeqList);
        } else
        {
            LogUtil.e(TAG, " requestDelAtMsg-> failed.");
        }
        return ret;
    }

    /**
     * 删除本地@消息
     * @param sessionId 会话ID
     * @param toId 会话对象ID
     * @param msgSeqList @消息seq列表
     *
     * @return ReturnMessage
     */
    public ReturnMessage deleteAtMsgFromLocal(long sessionId, int toId, List<Long> msgSeqList)
    {
        // 从本地删除@消息记录
        for (Long msgSeq : msgSeqList)
        {
            AppFactory.getDBDao(AtMessageDao.class).delAtMessageBySeq(toId, msgSeq);
        }

        // 如果所有@消息都删除了，在首页取消@标记
        ReturnMessage ret = AppFactory.getDBDao(AtMessageDao.class).queryAtMessageByToId(toId);
        if (null != ret && ret.isSuccessFul())
        {
            List<AtMessage> atMsgList = (List<AtMessage>)ret.body;
            if (VerifyUtil.isNullOrEmpty(atMsgList))
            {
                AppFactory.getDBDao(SessionInfoDAO.class).updateAtFlag(sessionId, false);
                SessionMgr.getInstance().sendBroadcastForAtFlagUpdate(sessionId);
            }
            return ret;
        }

        return ret;
    }


}
