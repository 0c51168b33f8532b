/*
 * Declares manifest operations: listing, lookup, creation (plain, from tasks, in a folder, or
 * linked to a third party), renaming, archiving, ordering, member management and a conference
 * permission check. Every method here returns an int, and the implementation sets what that number
 * means.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.Manifest;

public interface IManifestService {

    /** 查询清单列表*/
    int queryMfList();
    /**
     * Two further load calls with no parameters, alongside queryMfList.
     */
    int loadMainList();
    int loadMfListManager();

    /** 查询清单*/
    int queryManifest(String mfUid);

    /** 创建清单*/
    int createMf(Manifest mf, long[] memberIds);

    /** 删除清单*/
    int deleteMf(String mfUid);

    /** 更新清单名称*/
    int updateMfName(String mfUid, String name);

    /** 新增或修改第三方关联清单*/
    int createMfByThird(Manifest mf, long[] memberIds, long thirdType, long thirdId);

    /** 根据任务创建清单*/
    int createMfByTasks(String mfName, long[] memberIds, String[] taskUids, Boolean isPrivate);

    /** 创建清单到指定文件夹*/
    int createMfInFolder(Manifest mf, long[] memberIds, Folder folder);

    /** 更新清单夹所属文件夹*/
    int updateMfFolder(String mfUid, String folderUid);
    /**
     * Sets the order within a folder as an int, whereas updateMfOrderNum below takes a long.
     */
    int updateFolderMfOrderNum(String mfUid, int orderNum);

    /** 归档清单*/
    int archiveMf(String mfUid);

    /** 撤销清单归档*/
    int undoMfArchive(String mfUid);

    /** 更新是否为新建清单*/
    int updateMfNewFlag(String mfUid, boolean isNew);

    /** 修改清单内任务排序*/
    int updateMfOrderBy(String mfUid, int orderBy);

    /** 修改清单排序*/
    int updateMfOrderNum(String mfUid, long orderNum);

    /** 设置清单是否免打扰*/
    int updateMfDisturb(String mfUid, boolean isDisturb);

    /** 查询清单成员*/
    int queryMfMembers(String mfUid);

    /** 添加清单成员*/
    int addMfMember(String mfUid, long[] uids);

    /** 删除清单成员*/
    int delMfMember(String mfUid, long uid);

    /**
     * 成员主动退出清单
     * */
    int mfMemberQuit(String mfUid);

    /**(1)转交清单管理者身份*/
    int transferMfManagement(String mfUid, long newManagerId);

    /**跳转会议时的权限判断*/
    int canShowConf(long confId);
}
