/*
 * Result of a batch task change: the action code, the affected uids and a value of any type T.
 * toString prints uidArr element by element through Arrays.toString.
 */
package com.sellelor.tasksdk.core.entity;

import java.util.Arrays;

/**
 * 批量修改任务返回对象
 */
public class BatchReturnValue<T> {
    public T value;
    public byte action;
    public String[] uidArr;

    public BatchReturnValue() {
    }

    public BatchReturnValue(byte action, String[] uidArr, T value) {
        this.action = action;
        this.uidArr = uidArr;
        this.value = value;
    }

    @Override
    public String toString() {
        return "BatchReturnValue{" +
                "action=" + action +
                ", uidArr=" + Arrays.toString(uidArr) +
                ", value=" + value +
                '}';
    }
}
