/*
 * Represents a conference user whose equality and hash depend only on userID, so two instances
 * with the same id match in sets and maps.
 */
package com.sellelor.sdk.control.bean;

/**
 * 会议中，用户信息
 */
public class ConfManageUserInfo
{
    protected long userID = 0;

    public ConfManageUserInfo(long userID)
    {
        this.userID = userID;
    }

    public long getUserID()
    {
        return userID;
    }

    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ConfManageUserInfo that = (ConfManageUserInfo) o;

        return userID == that.userID;
    }

    @Override
    public int hashCode()
    {
        // Folds the high 32 bits into the low ones by XOR, as Long.hashCode does; e.g. (1L << 32)
        // | 1 hashes to 0.
        return (int) (userID ^ (userID >>> 32));
    }

}
