/*
 * Carries one at-mention: the JSON keys sender and seq fill fromId and seq, while toId and
 * fromUser keep their field names.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AtMsg {
    @JsonProperty("sender")
    public long fromId;
    @JsonProperty("seq")
    public long seq;
    public String toId; // 群id
    public Member fromUser;
}
