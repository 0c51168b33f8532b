/*
 * Records where a task came from as a source type and source id, tied locally to a task uid and an
 * mfUid. Jackson binds sourceType, sourceId and isDeleted; the uids are filled by other code, and
 * uid is exposed as the local key through ILocal. A TaskSource can also be seeded from an inbox
 * rule, and the parcel path writes and reads six fields in one shared order.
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
public class TaskSource implements Parcelable, ILocal {
    @JsonProperty("source_type")
    public long sourceType; // 任务来源类型
    @JsonProperty("source_id")
    public long sourceId; // 任务来源id
    @JsonIgnore
    public String mfUid; // 清单id
    @JsonIgnore
    public String taskUid; // 任务id
    @JsonIgnore
    public String uid; // id
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted; // 是否删除

    public TaskSource() { }

    /**
     * Copies only the uid and the deleted flag from the rule; sourceType, sourceId, taskUid and
     * mfUid stay at 0 or null for the caller to set.
     */
    public TaskSource(InboxRuleInternal ruleInternal) {
        this.uid = ruleInternal.uid;
        this.isDeleted = ruleInternal.isDeleted;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.taskUid);
        dest.writeString(this.mfUid);
        dest.writeLong(this.sourceId);
        dest.writeLong(this.sourceType);
        dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors writeToParcel: three strings, sourceId before sourceType, then the deleted
     * byte; swapping the two longs would silently exchange their values.
     */
    protected TaskSource(Parcel in) {
        this.uid = in.readString();
        this.taskUid = in.readString();
        this.mfUid = in.readString();
        this.sourceId = in.readLong();
        this.sourceType = in.readLong();
        this.isDeleted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TaskSource> CREATOR = new Parcelable.Creator<TaskSource>() {
        @Override
        public TaskSource createFromParcel(Parcel source) {
            return new TaskSource(source);
        }

        @Override
        public TaskSource[] newArray(int size) {
            return new TaskSource[size];
        }
    };
}
