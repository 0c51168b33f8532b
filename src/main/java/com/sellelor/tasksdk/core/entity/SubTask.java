/*
 * Holds one subtask of a task, bound from JSON by Jackson and passed between Android components as
 * a Parcelable. uid and taskUid are local-only links that are set outside JSON, and uid is exposed
 * through ILocal. The Parcel methods write and read the same eight fields in the same order.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

public class SubTask implements Parcelable,ILocal {
    @JsonIgnore
    public String uid;

    @JsonProperty("subtask_name")
    public String subtaskName;

    /**
     * Uid of the parent task; JSON ignores it, so only local code or the Parcel fills it.
     */
    @JsonIgnore
    public String taskUid;

    @JsonProperty("executor_id")
    public long executorId;

    @JsonProperty("end_time")
    public long deadline;

    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isComplete;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("complete_time")
    public long completeTime;

    /**
     * Ignored by JSON and not written to the Parcel, so it reverts to false on the receiving side.
     */
    @JsonIgnore
    public boolean isRelevance;

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }
    public SubTask(){

    }
    @Override
    public String toString() {
        return "SubTask{" +
                "uid='" + uid + '\'' +
                ", subtaskName='" + subtaskName + '\'' +
                ", taskUid='" + taskUid + '\'' +
                ", executorId='" + executorId + '\'' +
                ", deadline='" + deadline + '\'' +
                ", isComplete=" + isComplete +
                ", createTime=" + createTime +
                ", completeTime=" + completeTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean is written as a single byte, 1 or 0, between the long fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.subtaskName);
        dest.writeString(this.taskUid);
        dest.writeLong(this.executorId);
        dest.writeLong(this.deadline);
        dest.writeByte(this.isComplete ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createTime);
        dest.writeLong(this.completeTime);
    }

    /**
     * Must read in the same order as writeToParcel above; isComplete comes back true for any
     * non-zero byte.
     */
    protected SubTask(Parcel in) {
        this.uid = in.readString();
        this.subtaskName = in.readString();
        this.taskUid = in.readString();
        this.executorId = in.readLong();
        this.deadline = in.readLong();
        this.isComplete = in.readByte() != 0;
        this.createTime = in.readLong();
        this.completeTime = in.readLong();
    }

    /**
     * Framework entry point that rebuilds SubTask objects through the protected Parcel
     * constructor.
     */
    public static final Creator<SubTask> CREATOR = new Creator<SubTask>() {
        @Override
        public SubTask createFromParcel(Parcel source) {
            return new SubTask(source);
        }

        @Override
        public SubTask[] newArray(int size) {
            return new SubTask[size];
        }
    };
}
