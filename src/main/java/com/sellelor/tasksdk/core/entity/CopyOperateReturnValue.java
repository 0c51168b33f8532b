/*
 * Result of a task copy: the action code, the uids involved, the isRelevance flag and the
 * newMfName string. The no-argument constructor leaves the array and string null and the flag
 * false. toString lists the uidArr elements through Arrays.toString.
 */
package com.sellelor.tasksdk.core.entity;

import java.util.Arrays;

/**
 * 拷贝任务返回对象
 */
public class CopyOperateReturnValue {
    public byte action;
    public String[] uidArr;
    public boolean isRelevance;
    public String newMfName;

    public CopyOperateReturnValue() {
    }

    public CopyOperateReturnValue(byte action, String[] uidArr, boolean isRelevance, String newMfName) {
        this.action = action;
        this.uidArr = uidArr;
        this.isRelevance = isRelevance;
        this.newMfName = newMfName;
    }

    @Override
    public String toString() {
        return "BatchReturnValue{" +
                "action=" + action +
                ", uidArr=" + Arrays.toString(uidArr) +
                ", isRelevance=" + isRelevance +
                ", newMfName=" + newMfName +
                '}';
    }
}
