/*
 * Orders members with the manager first, then the current user, then everyone else by namePinyin,
 * with members lacking a pinyin name last.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Member;

import java.util.Comparator;

public class MemberListComparator implements Comparator<Member> {
    private long managerId;
    private long myId;

    public MemberListComparator(long managerId, long myId) {
        this.managerId = managerId;
        this.myId = myId;
    }

    @Override
    public int compare(Member lhs, Member rhs) {
        // The checks run in this order so the manager outranks the current user; a manager or
        // current user on the right side is caught by the later check.
        if (lhs.userId == managerId) {
            return -1;
        }

        if (lhs.userId == myId) {
            if (rhs.userId == managerId)
                return 1;
            return -1;
        }

        if (rhs.userId == managerId || rhs.userId == myId) {
            return 1;
        }
        if (lhs.namePinyin == null) {
            return rhs.namePinyin == null ? 0 : 1;
        }

        if (rhs.namePinyin == null) {
            return -1;
        }
        return lhs.namePinyin.compareTo(rhs.namePinyin);
    }
}
