/*
 * Orders tasks ascending: by completion time when built for completed tasks, otherwise by deadline
 * and then creation time; null tasks sort after non-null ones.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

public class ContacterTaskComparator implements Comparator<Task> {
    /**
     * Fixed at construction; selects which of the two orderings compare uses for every pair.
     */
    private boolean forComplete = false;

    public ContacterTaskComparator(boolean forComplete){
        this.forComplete = forComplete;
    }

    @Override
    public int compare(Task lhs, Task rhs) {
        // A null left operand ranks after everything, so nulls gather at the end of a sorted list.
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        if (forComplete) {
            return compareCompleteTask(lhs, rhs);
        }else {
            return compareTask(lhs, rhs);
        }
    }

    private int compareCompleteTask(Task lhs, Task rhs) {
        return lhs.completeTime > rhs.completeTime ? 1 : (lhs.completeTime < rhs.completeTime ? -1 : 0);
    }

    private int compareTask(Task lhs, Task rhs) {
        if (lhs.deadline != rhs.deadline) {
            // Only the sign of the difference is used, e.g. deadlines 5 and 3 give 1, so 3 sorts
            // first.
            return lhs.deadline - rhs.deadline >= 0 ? 1 : -1;
        }else {
            return lhs.createTime > rhs.createTime ? 1 : (lhs.createTime < rhs.createTime ? -1 : 0);
        }
    }
}
