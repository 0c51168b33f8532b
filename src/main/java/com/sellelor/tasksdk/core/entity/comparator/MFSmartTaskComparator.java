/*
 * Sorts tasks by ascending deadline when the filter rule groups by date, adds a uid tiebreak when
 * isGroupByMf is true, and treats all tasks as equal otherwise.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.Task;

import java.util.Comparator;

public class MFSmartTaskComparator implements Comparator<Task> {
    /**
     * Read on every comparison, so the rule's grouping flags at sort time decide the order.
     */
    private SmartFilterRule rule;
    public MFSmartTaskComparator(SmartFilterRule rule){
        this.rule = rule;
    }

    @Override
    public int compare(Task lhs, Task rhs) {
        if (rule.isGroupByDate()){
            return Long.compare(lhs.deadline, rhs.deadline);
        }else if (rule.isGroupByMf()){
            if (lhs.deadline == rhs.deadline){
                return lhs.uid.compareTo(rhs.uid);
            }else{
                return Long.compare(lhs.deadline, rhs.deadline);
            }
        }else{
            return 0;
        }
    }
}
