package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 成员实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Attendee {
    /**
     * 成员ID
     */
    @JsonProperty("attend_id")
    public long userId;

    /**
     * 成员状态
     */
    @JsonProperty("attend_state")
    public String roleState;

    /**
     * 成员角色
     */
    @JsonProperty("role_type")
    public String roleType;

}
