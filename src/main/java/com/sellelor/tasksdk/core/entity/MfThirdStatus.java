/*
 * Carries the current user's link and permission state for one manifest id, read from JSON and
 * passed through Parcels.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"unused"})
public class MfThirdStatus implements Parcelable
{

    @JsonProperty("mf_id")
    public long mfId;

    /**
     * 当前用户是否已经关联当前清单
     * true：已关联
     * false：未关联
     */
    @JsonProperty("is_relevance")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isRelevance;

    /**
     * 当前用户是否有操作清单权限
     * true：对应的用户有操作转发清单权限
     * false：没有关联 或者 对应用户没有操作清单权限
     */
    @JsonProperty(value = "permission")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isAllow;

    public MfThirdStatus()
    {
    }

    // Reads isRelevance, then mfId, then isAllow, which is not the declaration order.
    // writeToParcel uses the same sequence, and both must change together or the long is read from
    // the wrong bytes.
    protected MfThirdStatus(Parcel in)
    {
        isRelevance = (in.readByte() != 0);
        mfId = in.readLong();
        isAllow = (in.readByte() != 0);
    }

    // Writes each boolean as one byte, 1 for true and 0 for false, on either side of the
    // eight-byte mfId.
    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeByte((byte) (isRelevance ? 1 : 0));
        dest.writeLong(mfId);
        dest.writeByte((byte) (isAllow ? 1 : 0));
    }

    @Override public int describeContents()
    {
        return 0;
    }

    // Required by Parcelable so Android can recreate instances and arrays from a Parcel.
    public static final Creator<MfThirdStatus> CREATOR = new Creator<MfThirdStatus>()
    {
        @Override public MfThirdStatus createFromParcel(Parcel in)
        {
            return new MfThirdStatus(in);
        }

        @Override public MfThirdStatus[] newArray(int size)
        {
            return new MfThirdStatus[size];
        }
    };
}
