/*
 * Orders Manifest objects by a mode fixed at construction: descending orderNum by default, newest
 * createTime first, or by managerId with ties broken by newest creation time; nulls sort last.
 */
package com.sellelor.tasksdk.core.entity.comparator;

import com.sellelor.tasksdk.core.entity.Manifest;

import java.util.Comparator;

public class FolderMfComparator implements Comparator<Manifest> {
    public static final int ORDER_BY_DEFAULT = 0;
    public static final int ORDER_BY_MANAGER = 1;
    public static final int ORDER_BY_CREATE_TIME = 2;
    /**
     * Any value other than the manager or create-time constants falls through to the default
     * orderNum ordering.
     */
    private int orderBy = ORDER_BY_DEFAULT;

    public FolderMfComparator(){

    }

    public FolderMfComparator(int orderBy){
        this.orderBy = orderBy;
    }

    @Override
    public int compare(Manifest lhs, Manifest rhs) {
        if (lhs == null) {
            return 1;
        }

        if (rhs == null) {
            return -1;
        }

        switch (orderBy) {

            case ORDER_BY_MANAGER:

                // Equal manager ids fall back to creation time; otherwise positive ids come before
                // non-positive ones, smaller first, e.g. ids 3 and 7 put 3 first, while 0 and 5
                // put 5 first.
                if (lhs.managerId == rhs.managerId) {
                    return compareCreateTime(lhs, rhs);
                } else
                    return (lhs.managerId > 0 && rhs.managerId > 0 ? lhs.managerId < rhs.managerId : lhs.managerId > 0) ? -1 : 1;
            case ORDER_BY_CREATE_TIME:
                return compareCreateTime(lhs, rhs);
            default:
                // A higher orderNum sorts first, e.g. 9 before 4.
                return lhs.orderNum == rhs.orderNum ? 0 : (lhs.orderNum > rhs.orderNum ? -1 : 1);
        }
    }

    public int compareCreateTime(Manifest lhs, Manifest rhs) {
        return lhs.createTime == rhs.createTime ? 0 : (lhs.createTime > rhs.createTime ? -1 : 1);
    }

    @Override
    public boolean equals(Object object) {
        return false;
    }
}
