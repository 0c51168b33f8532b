/*
 * Plain holder that pairs a member id with a gold count; toString prints both.
 */
package com.sellelor.tasksdk.core.entity;

public class GoldRecord {

    public long memberId;

    public int goldCount;

    @Override
    public String toString() {
        return "GoldRecord{" +
                "memberId=" + memberId +
                ", goldCount=" + goldCount +
                '}';
    }
}
