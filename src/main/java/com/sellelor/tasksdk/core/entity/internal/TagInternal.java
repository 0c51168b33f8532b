/*
 * Tag record extended with the server tag id, update time and site id plus local sync fields,
 * implementing Internal so it can be sent in a SyncJobReq. With field auto-detection off, only
 * @JsonProperty members are mapped, and syncState and action never appear in JSON. It has only the
 * default constructor, so callers fill its fields directly.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Tag;

/**
 * 标签实体
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagInternal extends Tag implements Internal {

    /** 自增id */
    @JsonProperty("tag_id")
    public long internalId;

    /** 更新时间 */
    @JsonProperty("update_time")
    public long updateTime;

    @JsonProperty("site_id")
    public int siteId;

    @JsonIgnore
    public int syncState;

    @JsonIgnore
    public byte action;

    /**
     * tag_id serves as the data id.
     */
    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_TAG;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Falls back to tag_id when updateTime is 0 or below: updateTime 0 and id 3 give job id 3.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    @Override
    public int getNoSendMsg() {
        return 0;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void convertLocalTimeToUTC() {
    }

    @Override
    public void convertUTCTimeToLocal() {
    }

}
