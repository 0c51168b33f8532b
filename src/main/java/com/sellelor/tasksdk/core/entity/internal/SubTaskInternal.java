/*
 * Subtask record extended with server ids, update time, deletion flag and local sync fields,
 * implementing Internal for sync jobs. Only @JsonProperty members are mapped. noSendMsg, syncState
 * and action stay local, but their values reach the server through SyncJobReq via the Internal
 * getters. The nested filter class lists keys to drop when a subtask is serialized through it.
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
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 子任务实体
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class SubTaskInternal extends SubTask implements Internal {

    /** 自增id */
    @JsonProperty("subtask_id")
    public long internalId;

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
     * Local value passed straight to SyncJobReq.noSendMsg through getNoSendMsg; the JSON mapping
     * of this class never reads or writes it.
     */
    @JsonIgnore
    public int noSendMsg;

    @JsonIgnore
    public int syncState;

    @JsonIgnore
    public byte action;

    public SubTaskInternal(){}

    /**
     * Copies the public SubTask fields only; internalId, internalTaskId and updateTime stay 0
     * until they are set.
     */
    public SubTaskInternal(SubTask subTask) {
        this.uid = subTask.uid;
        this.subtaskName = subTask.subtaskName;
        this.taskUid = subTask.taskUid;
        this.executorId = subTask.executorId;
        this.deadline = subTask.deadline;
        this.createTime = subTask.createTime;
        this.isComplete = subTask.isComplete;
    }

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_SUBTASK;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Uses updateTime when it is positive, otherwise subtask_id: updateTime 0 and id 15 give 15.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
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

    /**
     * Empty class that exists only for its ignore list; used as a Jackson mix-in, it would drop
     * create_time, subtask_id, siteId, is_deleted and update_time from the output.
     */
    @JsonIgnoreProperties({"create_time", "subtask_id", "siteId", "is_deleted", "update_time"})
    public static class SubTaskSerializeFilter {

    }
}
