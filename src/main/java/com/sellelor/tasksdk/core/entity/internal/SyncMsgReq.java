/*
 * Request body for sending one notification as a message, built from a NotifyInternal.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;

/**
 * 消息请求实体
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncMsgReq {
    @JsonProperty("msg_type")
    public byte msgType;

    @JsonProperty("target_id")
    public long targetId;

    @JsonProperty("data_id")
    public long dataId;

    @JsonProperty("send_scope")
    public byte sendScope;

    @JsonProperty("data")
    public Object data;

    /**
     * 同步消息构造方法
     *
     * @param notify 消息
     * @throws IllegalArgumentException exception
     */
    public SyncMsgReq(NotifyInternal notify) throws IllegalArgumentException{
        // The content class depends on msgType; an unknown type aborts construction with
        // IllegalArgumentException.
        final Class<?> clz = NotifyUtil.getContentClass(notify.msgType);
        if (clz == null) {
            throw new IllegalArgumentException("not found content class by data: " + notify);
        }
        // dataContent is parsed into that class, so data is sent as a structured object; a null
        // result from JacksonUtil also aborts construction.
        data = JacksonUtil.deserialize(notify.dataContent, clz);
        if (data == null) {
            throw new IllegalArgumentException("deserialize data failed, dataContent: " + notify.dataContent + ", clz: " + clz);
        }
        // The target is the notification's task id and dataId is its seq value; sendScope comes
        // from the notification's own dataType field, not from getDataType.
        this.targetId = notify.internalTaskId;
        this.dataId = notify.internalId;
        this.sendScope = NotifyUtil.getSendScopeByDataType(notify.dataType);
        this.msgType = notify.msgType;
    }
}
