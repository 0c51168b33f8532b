/*
 * Common view the entity types share: server id, data type, pending action, job id, no-send flag
 * and update time, all hidden from Jackson.
 */
package com.sellelor.tasksdk.core.entity.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface Internal {
    @JsonIgnore
    long getDataId();
    @JsonIgnore
    byte getDataType();
    @JsonIgnore
    byte getAction();
    @JsonIgnore
    long getJobId();
    @JsonIgnore
    int getNoSendMsg();
    @JsonIgnore
    long getUpdateTime();
    @Deprecated
    void convertLocalTimeToUTC();
    @Deprecated
    void convertUTCTimeToLocal();

}
