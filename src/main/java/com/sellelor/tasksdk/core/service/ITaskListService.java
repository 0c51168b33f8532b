/*
 * Declares task list queries: statistics, pending tasks by time window and type, undone, completed
 * and archived lists, manifest and smart-filter lists, and contact-scoped lists. It also declares
 * keyword search over members and tasks, and cleanup of archived lists.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.SmartFilterRule;

public interface ITaskListService {

    /** 查询任务统计数据*/
    int queryNumStat();
    /**
     * Contact-scoped form of the statistics query above.
     */
    int queryContactNumStat();

    /**(1)查询待处理任务列表 type1*/
    /**type2 指派给谁的待完成任务,memberId=0时表示指派给我的，此时也属于type1*/
    /**type3 我创建并指派给别人的任务*/
    int queryTaskListByTime(long beginTime, long endTime, int type, long memberId, int count, String extParam);

    /**(2)查询未完成任务列表 type*/
    int queryUndoneTaskListByTag(String extParam);
    /**
     * Searches members by keyword, paged by offset and count.
     */
    int searchMember(String kw, int offset, int count);
    /** 搜索任务*/
    int searchTask(String kw, int offset, int count, boolean isAllList);

    /**(3)查询已完成任务*/
    int queryCompleteTaskList(String tag, long endTime, long beginTime, int count);
    /**
     * Takes methodId as a long here, while queryAllTaskListByTag takes it as a String.
     */
    int queryContacterTaskList(long contactorId, long beginTime, long endTime, int count, long methodId);
    int queryContacterCompleteList(long contactorId, long startTime, long endTime, int count, String extParam);
    /**
     * Takes a single type string that selects which archived list is cleaned.
     */
    int cleanArchiveTaskList(String type);

    /**(4)查询已归档任务列表*/
    int queryArchiveTaskList(String tag, long endTime, long beginTime, int count);

    /**(5)查询清单内任务列表*/
    int queryTaskListByMfId(String extrParam, long endTime, long beginTime, int count);
    /**(6)查询智能清单内任务列表 */
    int queryTaskListBySmartMf(SmartFilterRule rule, long begTime, long endTime, int count);

    /**查询下一个以type开头的uid的任务的列表*/
    int queryAllTaskListByTag(String tag, int type, String methodId);
}
