/*
 * Declares folder operations: listing, lookup, creation, renaming, reordering and deletion, plus a
 * synchronous manifest sync whose outcome comes back directly as ReturnData.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;

public interface IFolderService {

    /** 查询文件夹列表*/
    int queryFolderList();
    int queryFolder(String folderUid);

    /** 创建文件夹*/
    int createFolder(Folder newFolder, String[] expandMfUid);

    /** 更新文件夹名称*/
    int updateFolderName(String folderUid, String name);

    /** 更新文件夹排序号*/
    int updateFolderOrder(String folderUid, long orderNum);

    /** 删除文件夹*/
    int deleteFolder(String folderUid, InboxRule rule);
    /**
     * Overload of deleteFolder that takes no InboxRule argument.
     */
    int deleteFolder(String folderUid);

    /** 文件夹内清单同步*/
    ReturnData updateMfFolderSync(String folderUid, long timestamp);
}
