package com.sellelor.tasksdk.core.data;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.internal.Internal;

import java.util.List;

/**
 * Description: DAO同步接口
 */
public interface ISyncDAO<T extends Internal> {

    /**
     * 获取待同步记录列表
     */
    ReturnData<List<T>> getUnSyncedList(long operId, int queryCount);

    /**
     * 更新同步状态
     */
    ReturnData updateSyncState(long internalId, long updateTime);

    /**
     * 插入记录
     */
    ReturnData saveInternalList(List<T> list, boolean update);

    /**
     * 删除记录
     */
    ReturnData deleteInternal(long internalId);


    /**
     * 更新internalId
     */
    ReturnData updateInternalId(long internalId, long newInternalId);
}
