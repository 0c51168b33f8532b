/*
 * Smart manifest record extended with the server id, update time, site id, deletion flag and local
 * sync state. It implements Internal so it can be wrapped in a SyncJobReq. Field auto-detection is
 * off, so only members marked @JsonProperty are mapped from JSON, and syncState and action are
 * excluded with @JsonIgnore. The copy constructor lifts the public SmartManifest fields into a new
 * record whose server-side fields start at zero or false.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.io.Serializable;

/**
 * 智能清单实体
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class SmartManifestInternal extends SmartManifest implements Internal, Serializable {

    /** 自增id */
    @JsonProperty("mf_id")
    public long internalId;

    /** 更新时间 */
    @JsonProperty("update_time")
    public long updateTime;

    @JsonProperty("site_id")
    public int siteId;

    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;

    /**
     * Local sync marker that is never part of JSON.
     */
    @JsonIgnore
    public int syncState;

    /**
     * Action carried by the next sync job; it is public, so callers set it directly before
     * building the request.
     */
    @JsonIgnore
    public byte action;

    public SmartManifestInternal(){}

    public SmartManifestInternal(SmartManifest smartManifest) {
        this.uid = smartManifest.uid;
        this.mfName = smartManifest.mfName;
        this.mfAvatar = smartManifest.mfAvatar;
        this.mfType = smartManifest.mfType;
        this.orderNum = smartManifest.orderNum;
        this.createTime = smartManifest.createTime;
        this.creatorId = smartManifest.creatorId;
        this.filterRule = smartManifest.filterRule;
        this.isSystemDefault = smartManifest.isSystemDefault;
        this.canCreateTask = smartManifest.canCreateTask;
        this.canShowComplete = smartManifest.canShowComplete;
    }

    /**
     * The mf_id value doubles as the data id sent in sync jobs.
     */
    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_SMART_MF;
    }

    @Override
    public byte getAction() {
        return action;
    }

    @Override
    public int getNoSendMsg() {
        return 0;
    }

    /**
     * Same rule as the other records: updateTime when it is above 0, otherwise mf_id, so a record
     * with updateTime 0 and id 7 yields job id 7.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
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
