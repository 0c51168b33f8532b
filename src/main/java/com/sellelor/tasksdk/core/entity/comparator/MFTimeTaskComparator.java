/*
 * Sorts Task items by ascending deadline, then ascending creation time; nulls sort last, and any
 * pair involving a non-Task object returns 1.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

public class MFTimeTaskComparator implements Comparator<Object> {
    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        if (lhs instanceof Task && rhs instanceof Task) {
            Task t1 = (Task) lhs;
            Task t2 = (Task) rhs;

            if (t1.deadline != t2.deadline) {
                // Only the sign of the difference matters: deadlines 50 and 20 give 1, placing 20
                // first.
                return (t1.deadline - t2.deadline) > 0 ? 1 : -1;
            }

            return t1.createTime == t2.createTime ? 0 : (t1.createTime - t2.createTime) > 0 ? 1 : -1;
        }

        return 1;
    }
}
