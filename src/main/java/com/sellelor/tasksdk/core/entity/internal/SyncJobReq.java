/*
 * Request body for one sync job, built from any Internal record. The constructor snapshots the job
 * id, data id, type, action and no-send value at the time it is called. The data field keeps a
 * reference to the record itself, so later changes to the record show up when the request is
 * serialized, but not in the copied fields.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 任务job请求实体
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncJobReq {
    @JsonProperty("job_id")
    public long jobId;

    @JsonProperty("data_id")
    public long dataId;

    @JsonProperty("action")
    public byte action;

    @JsonProperty("data_type")
    public byte dataType;

    @JsonProperty("data")
    public Internal data;

    @JsonProperty("no_send_msg")
    public int noSendMsg;

    public SyncJobReq(Internal internal) {
        this.data = internal;
        this.jobId = internal.getJobId();
        this.dataId = internal.getDataId();
        this.dataType = internal.getDataType();
        this.action = internal.getAction();
        this.noSendMsg = internal.getNoSendMsg();
    }
}
