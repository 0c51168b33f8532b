/*
 * Process-wide registry that maps a sent message's key to the JobHandler reporting that message's
 * job back to the UI. Callers register with putJobHandler, look up with getJobHandler and drop the
 * entry with removeJobHandler.
 */
package com.sellelor.uc.biz.msgmgr;

import com.sellelor.uc.base.log.JobHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: job handler管理类（用于每个发送的消息对应一个Job工作结束反馈给UI）
 */
public class JobHandlerManager
{
    private static final String TAG = "JobHandlerManager";

    private static volatile JobHandlerManager instance;

    /**
     * Lazy creation with a double check; the volatile field and the lock on TAG keep two threads
     * from creating separate instances.
     */
    public static JobHandlerManager instance()
    {
        if (instance == null)
        {
            synchronized (TAG)
            {
                if (instance == null)
                {
                    instance = new JobHandlerManager();
                }
            }
        }
        return instance;
    }

    private Map<Long, JobHandler> jobCache = new HashMap<Long, JobHandler>(5);

    /**
     * 获取该handler是否有对应的工作项
     */
    public JobHandler getJobHandler(long msgKey)
    {
        return jobCache.get(msgKey);
    }

    /**
     * 设置对应的工作项
     */
    public void putJobHandler(long msgKey, JobHandler jobHandler)
    {
        // Null handlers are ignored, so a null from getJobHandler means no entry; a second put for
        // the same key replaces the first.
        if (jobHandler != null)
        {
            jobCache.put(msgKey, jobHandler);
        }
    }

    /**
     * 移除该消息对应的工作项
     */
    public JobHandler removeJobHandler(long msgKey)
    {
        return jobCache.remove(msgKey);
    }
}
