/*
 * Declares contact and member loading, per-uid lookups, member sync, and add, delete and load
 * calls for a top-member list.
 */
package com.sellelor.tasksdk.core.service;

import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.entity.Member;

public interface IMemberService {

    /** 查询联系人*/
    int loadContacters();
    int loadAllMembers();

    int getMembers(long[] uids);
    /**
     * Takes a commit flag in addition to the member uids.
     */
    int checkAndCache(long[] uids, boolean commit);
    int getMemberInfo(long uid);
    int syncMembers();
    /**
     * Synchronous form of getMemberInfo that returns the Member inside a ReturnData.
     */
    ReturnData<Member> getMemberInfoSync(long uid);
    int getMemberInfoLocal(long uid);

    int loadMemberTop(long[] uids);
    int delMemberTop(long toUid);
    int addMemberTop(long toUid);

}
