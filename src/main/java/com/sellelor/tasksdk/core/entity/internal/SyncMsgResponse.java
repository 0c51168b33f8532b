/*
 * Server reply to a message send, mapping the content id, the new and old data ids and the message
 * type from JSON.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 发送消息后响应实体
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncMsgResponse {
    @JsonProperty("content_id")
    public long contentId;

    @JsonProperty("data_id")
    public long dataId;

    @JsonProperty("old_data_id")
    public long oldDataId;

    @JsonProperty("msg_type")
    public byte msgType;

    /**
     * Defaults to -1, so isSuccess is false unless the reply sets code to exactly 0.
     */
    public int code = -1;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "SyncJobResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", contentId=" + contentId +
                ", dataId=" + dataId +
                ", oldDataId=" + oldDataId +
                ", msgType=" + msgType +
                "}";
    }
}
