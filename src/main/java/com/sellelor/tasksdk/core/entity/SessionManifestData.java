/*
 * Jackson binding for a session payload: plain int fields plus a nested ManifestInternal read from
 * the session_data key, with no logic of its own.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;

public class SessionManifestData{

    @JsonProperty("send_scope")
    public int sendScope;

    @JsonProperty("session_data")
    public ManifestInternal manifestInternal;

    @JsonProperty("data_id")
    public int dataId;

    @JsonProperty("unread_count")
    public int unreadCount;

}
