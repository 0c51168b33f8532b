/*
 * Task attention record that pairs a task with a member, extended with the server tt id, task id,
 * update time, deletion flag and local sync fields. As an Internal it feeds SyncJobReq. noSendMsg,
 * syncState and action are @JsonIgnore and reach the server only through the Internal getters. It
 * is also the base of the batch variant, which reuses its fields.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.TaskAttention;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 任务关注实体
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskAttentionInternal extends TaskAttention implements Internal {

    /** 自增id */
    @JsonProperty("tt_id")
    public long ttId;

    /** 任务id */
    @JsonProperty("task_id")
    public long internalTaskId;

    /** 更新时间 */
    @JsonProperty("update_time")
    public long updateTime;

    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;

    /**
     * Local sync marker, excluded from JSON.
     */
    @JsonIgnore
    public int syncState;

    @JsonIgnore
    public int noSendMsg;

    @JsonIgnore
    public byte action;

    public TaskAttentionInternal() {}

    /**
     * Copies only taskUid and memberId; the server ids and updateTime remain 0.
     */
    public TaskAttentionInternal(TaskAttention taskAttention) {
        this.taskUid = taskAttention.taskUid;
        this.memberId = taskAttention.memberId;
    }

    @Override
    public long getDataId() {
        return ttId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_TASK_ATTENTION;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Uses updateTime when it is positive, otherwise ttId: updateTime 0 and ttId 9 give 9.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : ttId;
    }

    @Override
    public int getNoSendMsg() {
        return noSendMsg;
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
