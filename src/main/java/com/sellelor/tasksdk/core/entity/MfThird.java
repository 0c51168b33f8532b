/*
 * Links a manifest, by local mfUid, to an external item identified by thirdId and thirdType, with
 * a local uid exposed through ILocal and a deletion flag. uid and mfUid come only from local code,
 * while thirdId, thirdType and isDeleted map to JSON. All five fields travel through a Parcel.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({ "unused" }) public class MfThird implements Parcelable, ILocal
{
    @JsonIgnore
    public String uid;

    @JsonProperty("third_id")
    public long thirdId;

    @JsonProperty("third_type")
    public long thirdType;

    @JsonIgnore
    public String mfUid;

    @JsonProperty("is_deleted") @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class) @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;
    
    public MfThird()
    {
    }

    // Takes only uid and isDeleted from the rule. thirdId and thirdType stay 0 and mfUid stays
    // null until they are set elsewhere.
    public MfThird(InboxRuleInternal inboxRuleInternal)
    {
        this.uid = inboxRuleInternal.uid;
        this.isDeleted = inboxRuleInternal.isDeleted;
    }

    // Reads in the same order writeToParcel writes: two strings, two longs, then a byte where
    // non-zero means true.
    protected MfThird(Parcel in)
    {
        uid = in.readString();
        mfUid = in.readString();
        thirdId = in.readLong();
        thirdType = in.readLong();
        isDeleted = (in.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(mfUid);
        dest.writeLong(thirdId);
        dest.writeLong(thirdType);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    @Override public int describeContents()
    {
        return 0;
    }

    public static final Creator<MfThird> CREATOR = new Creator<MfThird>()
    {
        @Override public MfThird createFromParcel(Parcel in)
        {
            return new MfThird(in);
        }

        @Override public MfThird[] newArray(int size)
        {
            return new MfThird[size];
        }
    };

    // Exposes uid as the local id required by ILocal; setLocalID below writes the same field.
    @Override
    public String getLocalID()
    {
        return uid;
    }

    @Override
    public void setLocalID(String localID)
    {
        this.uid = localID;
    }

}
