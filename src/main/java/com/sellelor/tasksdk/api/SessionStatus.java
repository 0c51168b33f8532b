package com.sellelor.tasksdk.api;

/**
 * 清单内的会话信息
 */
public class SessionStatus {
    /**
     * These are ints, while TaskAPI passes manifest ids as long arrays.
     */
    public int mfId;  //清单ID
    public int unreadCount;  //未读数
    public boolean isDeleted;  //是否被删除
    public boolean isArchived;  //是否被归档
}
