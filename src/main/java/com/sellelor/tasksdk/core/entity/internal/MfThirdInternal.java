/*
 * Extends MfThird with its server id, manifest id, deletion flag, update time, and the local sync
 * state, action and noSendMsg, reporting it through Internal as the manifest third data type.
 * Field auto-detection is off, so only this class's annotated fields go to JSON. getNoSendMsg
 * returns the stored noSendMsg field.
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
import com.sellelor.tasksdk.core.entity.MfThird;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class MfThirdInternal extends MfThird implements Internal {
    @JsonProperty("mt_id")
    public long internalId;
    @JsonProperty("mf_id")
    public long mfId;
    /**
     * thirdId and thirdType are declared here too, so their JSON names bind to these fields, which
     * hide the same-named MfThird ones.
     */
    @JsonProperty("third_id")
    public long thirdId;
    @JsonProperty("third_type")
    public long thirdType;
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_deleted")
    public boolean isDeleted;
    @JsonIgnore
    public int noSendMsg;
    @JsonProperty("update_time")
    public long updateTime;

    public MfThirdInternal() {
    }

    /**
     * Reads thirdId and thirdType through the MfThird type and writes the fields declared here.
     * internalId, mfId and updateTime start at zero.
     */
    public MfThirdInternal(MfThird mfThird) {
        this.uid = mfThird.uid;
        this.thirdId = mfThird.thirdId;
        this.thirdType = mfThird.thirdType;
    }

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_MF_THIRD;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is positive, otherwise internalId. With updateTime 0 and
     * internalId 8 the result is 8.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    /**
     * Returns the stored value, 0 unless set; it is not part of JSON.
     */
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

}
