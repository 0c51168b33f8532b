/*
 * Wraps a MemberTop with its server id mtId, a deletion flag, an update time, and the local sync
 * state and action, and reports it through Internal as the member top data type. The copy
 * constructor takes only userId and memberId, so the sync fields start at zero or false.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.MemberTop;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class MemTopInternal extends MemberTop implements Internal {
    /**
     * Serves as the data id and as the job id fallback.
     */
    @JsonProperty("mt_id")
    public long mtId;
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_deleted")
    public boolean isDeleted;
    @JsonProperty("update_time")
    public long updateTime;

    public MemTopInternal() {
    }

    public MemTopInternal(MemberTop node) {
        userId = node.userId;
        memberId = node.memberId;
    }

    @Override
    public long getDataId() {
        return mtId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_MEMBER_TOP;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is above zero, otherwise mtId. With updateTime 0 and mtId 9 the
     * result is 9.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : mtId;
    }

    /**
     * Always 0.
     */
    @Override
    public int getNoSendMsg() {
        return 0xFF & 0;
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
