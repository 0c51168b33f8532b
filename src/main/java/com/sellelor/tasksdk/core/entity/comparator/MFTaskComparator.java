/*
 * Sorts task list items: nulls and non-Task items sink to the end, completed tasks follow all open
 * ones with the most recently completed first, and open tasks follow the mode fixed at
 * construction. Modes sort by deadline, executor, star, deadline with orderNum ties, or deadline
 * with undated tasks first; any other value sorts by descending orderNum. The two deadline helpers
 * share one shape and differ only in where a non-positive deadline goes.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

public class MFTaskComparator implements Comparator<Object> {
    public static final int ORDER_BY_DEFAULT = 0;
    public static final int ORDER_BY_DEADLINE = 1;
    public static final int ORDER_BY_EXECUTOR = 2;
    public static final int ORDER_BY_TAG = 3;
    public static final int ORDER_BY_STAR = 4;
    public static final int ORDER_BY_TAG_DEADLINE = 5;

    private int orderBy = ORDER_BY_DEFAULT;

    public MFTaskComparator(){

    }

    public MFTaskComparator(int orderBy){
        this.orderBy = orderBy;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        if (lhs instanceof Task && rhs instanceof Task) {
            Task t1 = (Task)lhs;
            Task t2 = (Task)rhs;

            // Completion is checked before the mode, so every mode keeps completed tasks below
            // open ones.
            if (t1.isComplete) {
                if (t2.isComplete) {
                    return Long.compare(t2.completeTime, t1.completeTime);
                } else {
                    return 1;
                }
            }
            if (t2.isComplete) {
                return -1;
            }
            switch (orderBy) {
                case ORDER_BY_DEADLINE:
                    return compareDeadlineThenCreateTime(t1, t2);
                case ORDER_BY_EXECUTOR:
                    // Positive executor ids precede non-positive ones and smaller positive ids
                    // come first; equal ids fall back to deadline then creation time.
                    if (t1.executorId == t2.executorId) {
                        return compareDeadlineThenCreateTime(t1, t2);
                    } else {
                        return (t1.executorId > 0 && t2.executorId > 0 ? t1.executorId < t2.executorId : t1.executorId > 0) ? -1 : 1;
                    }
                case ORDER_BY_STAR:
                    if (t1.isStar == t2.isStar) {
                        return compareDeadlineThenCreateTime(t1, t2);
                    } else {
                        return t1.isStar ? -1 : 1;
                    }
                case ORDER_BY_TAG: {
                    if (t1.deadline == t2.deadline) {
                        // Equal deadlines put the higher orderNum first; otherwise the earlier
                        // deadline wins.
                        return t1.orderNum - t2.orderNum > 0 ? -1 : 1;
                    } else {
                        return t1.deadline - t2.deadline > 0 ? 1 : -1;
                    }
                }
                case ORDER_BY_TAG_DEADLINE: {
                    return compareDeadlineThenCreateTimeVersa(t1, t2);
                }
                default:
                    return Long.compare(t2.orderNum, t1.orderNum);
            }
        } else {
            return 1;
        }
    }

    //先比较截止时间，截止时间靠近当前时间排序在前；再比较创建时间，即倒排
    public int compareDeadlineThenCreateTime(Task lhs, Task rhs) {
        if (lhs.deadline == rhs.deadline && lhs.createTime == rhs.createTime) {
            return 0;
        }
        // Positive deadlines come before non-positive ones, earlier first; equal deadlines put the
        // newer createTime first. E.g. deadlines 0 and 100 put 100 first, while 100 and 200 put
        // 100 first.
        return (lhs.deadline == rhs.deadline ?
                lhs.createTime > rhs.createTime :
                (lhs.deadline > 0 && rhs.deadline > 0 ? lhs.deadline <= rhs.deadline : lhs.deadline > 0)) ? -1 : 1;
    }

    //先比较截止时间，未设置截止时间的排序在前，其余截止时间早的在前；再比较创建时间，即倒排
    public int compareDeadlineThenCreateTimeVersa(Task lhs, Task rhs) {
        if (lhs.deadline == rhs.deadline && lhs.createTime == rhs.createTime) {
            return 0;
        }
        // Differs from the helper above only in the last operand: a non-positive deadline wins
        // here, so deadlines 0 and 100 put 0 first.
        return (lhs.deadline == rhs.deadline ?
                lhs.createTime > rhs.createTime :
                (lhs.deadline > 0 && rhs.deadline > 0 ? lhs.deadline <= rhs.deadline : lhs.deadline <= 0)) ? -1 : 1;
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }
}
