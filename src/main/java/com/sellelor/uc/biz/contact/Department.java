/*
 * Holds one department node with its parent link, cache time and head counts. Equality and hash
 * use deptID alone and require the exact same class, so two instances with the same ID but
 * different counts are equal and collapse to one entry in a HashSet.
 */
package com.sellelor.uc.biz.contact;

import java.io.Serializable;

public class Department implements Serializable {
    private static final long serialVersionUID = -2390679588086111681L;

    public int deptID;
    public int parentID;
    public long cacheTime;

    public String deptName;
    public int totalNum;
    public int staffNum;
    public int onlineNum;

    public boolean isMyDept; // 是否是我的部门
    public boolean isBoss;//是否是boss的部门使用

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + deptID;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Department other = (Department) obj;
        if (deptID != other.deptID)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Lists the ID, name, parent, counts and flags, leaving out cacheTime.
        return "Department{" +
                "deptID=" + deptID +
                ", deptName='" + deptName + '\'' +
                ", parentID=" + parentID +
                ", totalNum=" + totalNum +
                ", staffNum=" + staffNum +
                ", onlineNum=" + onlineNum +
                ", isMyDept=" + isMyDept +
                ", isBoss=" + isBoss +
                '}';
    }
}
