/*
 * Represents a task bound from JSON by Jackson, passed between Android components as a Parcelable
 * and identified locally by uid through ILocal. JacksonUtil's converters map numeric 0/1 JSON
 * flags to booleans. Several fields are local data that JSON ignores, and the Parcel pair carries
 * only a subset of fields, so the others come back at their defaults after a Task crosses a
 * Parcel. getCategoryId picks a grouping key from a SmartFilterRule, and the internal-id getters
 * return extra data only when the object is actually a TaskInternal.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NumUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Task implements Parcelable,ILocal {
    private static final String TAG = Task.class.getSimpleName();

    /**
     * Local id, never set by JSON; equals, hashCode and ILocal all rely on it.
     */
    @JsonIgnore
    public String uid;

    @JsonProperty("task_name")
    public String taskName;

    @JsonProperty("task_desc")
    public String taskDesc;

    /**
     * List id kept as a string and ignored by JSON, so it is filled locally or from the Parcel;
     * getCategoryId returns it for list grouping.
     */
    @JsonIgnore
    public String mfId;

    @JsonProperty("complete_pct")
    public int completePercent;

    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("executor_id")
    public long executorId;

    @JsonProperty("order_num")
    public long orderNum;

    /**
     * Deadline from the end_time key; getCategoryId derives the day key from it.
     */
    @JsonProperty("end_time")
    public long deadline;

    @JsonProperty("is_exist_attach")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isExistAttach;
    @JsonProperty("is_exist_comment")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isExistComment;
    @JsonProperty("is_star")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isStar;
    @JsonProperty("is_complete")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isComplete;

    @JsonProperty("complete_uid")
    public long completeUserId;

    @JsonProperty("complete_time")
    public long completeTime;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isArchived; //是否已归档

    @JsonProperty("mf_name")
    public String mfName;

    @JsonProperty("is_relevance")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isRelevance; //是否跟我相关

    @JsonProperty("mf_is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean mfIsArchived; //清单是否是归档
    /**
     * unread and the fields below are local only, because JSON ignores them; the Parcel carries
     * all of them except unread.
     */
    @JsonIgnore
    public int unread;

    @JsonIgnore
    public boolean isOnlyMe;

    @JsonIgnore
    public long sourceId;

    @JsonIgnore
    public long sourceType;

    @JsonIgnore
    public String sourceName;

    public Task(){

    }

    /**
     * Reads in the exact order writeToParcel writes. completePercent, isArchived, mfName,
     * isRelevance, mfIsArchived and unread are not parcelled and come back at their defaults.
     */
    protected Task(Parcel in) {
        uid = in.readString();
        taskName = in.readString();
        taskDesc = in.readString();
        mfId = in.readString();
        creatorId = in.readLong();
        executorId = in.readLong();
        orderNum = in.readLong();
        deadline = in.readLong();
        isExistAttach = in.readByte() != 0;
        isExistComment = in.readByte() != 0;
        isStar = in.readByte() != 0;
        isComplete = in.readByte() != 0;
        completeUserId = in.readLong();
        completeTime = in.readLong();
        createTime = in.readLong();
        isOnlyMe = in.readByte() != 0;
        sourceId = in.readLong();
        sourceType = in.readLong();
        sourceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(taskName);
        dest.writeString(taskDesc);
        dest.writeString(mfId);
        dest.writeLong(creatorId);
        dest.writeLong(executorId);
        dest.writeLong(orderNum);
        dest.writeLong(deadline);
        // Each boolean is one byte, 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isExistAttach ? 1 : 0));
        dest.writeByte((byte) (isExistComment ? 1 : 0));
        dest.writeByte((byte) (isStar ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeLong(completeUserId);
        dest.writeLong(completeTime);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isOnlyMe ? 1 : 0));
        dest.writeLong(sourceId);
        dest.writeLong(sourceType);
        dest.writeString(sourceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String uid) {
        this.uid = uid;
    }

    /**
     * Converts isComplete to an int through NumUtil for callers that need a numeric flag.
     */
    public int getIsCompleteInt() {
        return NumUtil.getBooleanInt(isComplete);
    }

    /**
     * Chooses the key that tasks are grouped under. A null rule is logged and falls back to mfId,
     * list grouping and no grouping also use mfId, and date grouping uses the start of the
     * deadline's day from DateUtil as a decimal string.
     */
    public String getCategoryId(SmartFilterRule filterRule){
        if (filterRule == null){
            LogUtil.w(TAG,"invalid param of filterRule null");
            return mfId;
        }

        if (filterRule.isGroupByMf()){
            return mfId;
        }else if (filterRule.isGroupByDate()){
            // Tasks whose deadlines fall on the same day share one key, so they land in one date
            // group.
            return String.valueOf(DateUtil.getSomeDay00TimeMillis(deadline));
        }

        return mfId;
    }

    /**
     * A plain Task gives 0; only a TaskInternal instance supplies its internalMfId.
     */
    public long getInternalMfId(){
        if (this instanceof TaskInternal){
            return ((TaskInternal)this).internalMfId;
        }
        return 0l;
    }

    /**
     * Same pattern as getInternalMfId: returns mfOrderNum from a TaskInternal, or 0 otherwise.
     */
    public long getMfOrderNum(){
        if (this instanceof TaskInternal){
            return ((TaskInternal)this).mfOrderNum;
        }
        return 0l;
    }

    /**
     * unread is a local counter that is neither parcelled nor in JSON; these two accessors are the
     * only methods here that touch it.
     */
    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Task)) {
            return false;
        }

        Task task = (Task) o;

        // Identity is uid alone, matching hashCode, so tasks with a null uid compare equal to each
        // other.
        return uid != null ? uid.equals(task.uid) : task.uid == null;
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Task{" +
                "uid='" + uid + '\'' +
                ", taskName='" + taskName + '\'' +
                ", taskDesc='" + taskDesc + '\'' +
                ", mfId='" + mfId + '\'' +
                ", creatorId=" + creatorId +
                ", executorId=" + executorId +
                ", orderNum=" + orderNum +
                ", deadline=" + deadline +
                ", isExistAttach=" + isExistAttach +
                ", isExistComment=" + isExistComment +
                ", isStar=" + isStar +
                ", isComplete=" + isComplete +
                ", completeUserId=" + completeUserId +
                ", completeTime=" + completeTime +
                ", createTime=" + createTime +
                ", isOnlyMe=" + isOnlyMe +
                ", sourceId='" + sourceId+
                ", sourceType='" + sourceType +
                ", mfName='" + mfName +'\'' +
                '}';
    }
}
