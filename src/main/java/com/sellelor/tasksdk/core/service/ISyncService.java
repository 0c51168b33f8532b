/*
 * Declares data sync in both directions, a message upload, and processing of raw bytes that have
 * already been received.
 */
package com.sellelor.tasksdk.core.service;

public interface ISyncService {

    /**
     * 进行数据同步
     * @return ServerEventId定义的事件号
     */
    int syncDown();
    boolean isSyncDown();
    int syncMsgUp();
    int syncUp();

    int syncUpAndDown();

    int syncDownSpecial(byte[] receivedData);
}
