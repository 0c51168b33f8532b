/*
 * Server reply to a sync job, deserialized by Jackson with unknown keys ignored. It echoes the job
 * id, the new and old data ids, the type and the action, plus extra string pairs.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.util.StrUtil;

import java.util.Map;

/**
 * 任务JOB响应实体
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncJobResponse {
    @JsonProperty("job_id")
    public long jobId;

    @JsonProperty("data_id")
    public long dataId;

    @JsonProperty("old_data_id")
    public long oldDataId;

    @JsonProperty("data_type")
    public byte dataType;

    @JsonProperty("action")
    public byte action;

    @JsonProperty("extra_data")
    public Map<String, String> extraData;

    /**
     * Starts at -1, so a reply without a code key counts as a failure; code and msg have no
     * annotation and map to keys of the same name through Jackson's default field detection.
     */
    public int code = -1;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Returns the echoed job id. Because request job ids come from getJobId, this is the record's
     * update time before the sync whenever that time was positive, and otherwise the record's id.
     */
    public long getUpdateTimeBeforeSync() {
        return jobId;
    }

    @Override
    public String toString() {
        return "SyncJobResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", contentId=" + jobId +
                ", dataId=" + dataId +
                ", oldDataId=" + oldDataId +
                ", msgType=" + dataType +
                ", action=" + action +
                ", extra_data=" + StrUtil.collectionToString(extraData) +
                "}";
    }
}
