/*
 * Batch form of a task attention record, carrying a list of attention entries under
 * atten_mem_list.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.sellelor.tasksdk.common.constants.Constants;
import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 批量任务关注实体
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskAttentionBatchInternal extends TaskAttentionInternal {
    @JsonProperty("atten_mem_list")
    public List<TaskAttentionInternal> attenMemList;

    /**
     * Uses updateTime rather than ttId as the data id, so a batch is identified by its time.
     */
    @Override
    public long getDataId() {
        return updateTime;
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
     * There is no fallback to ttId here: with updateTime 0, both the job id and the data id are 0.
     */
    @Override
    public long getJobId() {
        return updateTime;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

}
