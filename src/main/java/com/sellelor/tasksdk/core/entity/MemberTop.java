/*
 * Pairs a userId with a memberId under the JSON keys user_id and member_id; the empty constructor
 * lets Jackson build it, and the other constructor fills both values.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MemberTop
{
    @JsonProperty("user_id")
    public long userId;

    @JsonProperty("member_id")
    public long memberId;

    public MemberTop()
    {

    }

    public MemberTop(long userId, long memberId)
    {
        this.userId = userId;
        this.memberId = memberId;
    }

    @Override
    public String toString()
    {
        return "MemberTop{" + "userId=" + userId + ", memberId=" + memberId + "}";
    }
}
