/*
 * Extends an MfMemRelation with the server ids mm_id, mf_id and folder_id, plus deletion and new
 * flags, an update time and local sync state, and reports it through Internal as the manifest
 * member data type. The copy constructor takes the relation fields and leaves the three server ids
 * and updateTime at zero.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class MfMemInternal extends MfMemRelation implements Internal {
    @JsonProperty("mm_id")
    public long mfMemId;
    @JsonProperty("mf_id")
    public long internalMfId;
    @JsonProperty("folder_id")
    public long internalFolderId;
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
    /**
     * Declared in this class as well, so the new_flag JSON name binds to this field.
     */
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("new_flag")
    public boolean isNewFlag;

    public MfMemInternal() {
    }

    /**
     * The isNewFlag assignment writes the field declared here, which hides the one read from node
     * through the MfMemRelation type.
     */
    public MfMemInternal(MfMemRelation node) {
        mfUid = node.mfUid;
        memberId = node.memberId;
        folderUid = node.folderUid;
        orderNum = node.orderNum;
        isDisturb = node.isDisturb;
        isNewFlag = node.isNewFlag;
    }

    @Override
    public long getDataId() {
        return mfMemId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_MF_MEMBER;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is positive, otherwise mfMemId. With updateTime 0 and mfMemId 5
     * the result is 5.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : mfMemId;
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
