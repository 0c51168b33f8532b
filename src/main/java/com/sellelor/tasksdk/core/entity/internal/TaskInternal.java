/*
 * Internal task model that adds server sync fields to the public Task: JSON-mapped ids, site,
 * deletion flag and update time, plus local-only sync state, action and message flags that Jackson
 * ignores. Field auto-detection is off, so only annotated members take part in JSON. The Internal
 * getters expose these fields, and getJobId prefers the update time. writeToParcel and the Parcel
 * constructor extend the parent's parcel layout with the same fields in the same order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 任务model，内部使用
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskInternal extends Task implements Internal {

  /**
   * 内部ID
   */
  @JsonProperty(value = "task_id")
  public long internalId;

  /**
   * 同步状态
   */
  @JsonIgnore
  public int syncState;

  /**
   * 迭代类型
   */
  @JsonIgnore
  public byte action;

  /**
   * Kept out of JSON; returned by getNoSendMsg and carried through the parcel.
   */
  @JsonIgnore
  public int noSendMsg;

  /**
   * 所属团队ID（总部ID）
   */
  @JsonProperty(value = "site_id")
  public int siteId;

  /**
   * 是否删除
   */
  @JsonProperty(value = "is_deleted")
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  public boolean isDeleted;

  /**
   * 更新时间
   */
  @JsonProperty(value = "update_time")
  public long updateTime;

  /**
   * 所属Matefile内部ID
   */
  @JsonProperty(value = "mf_id")
  public long internalMfId;

  /**
   * Local-only ordering value; Jackson ignores it, but it is still parceled.
   */
  @JsonIgnore
  public long mfOrderNum;

  public TaskInternal() {

  }

  /**
   * Copies only the public Task fields; internalId, internalMfId, updateTime and the other
   * internal fields stay zero or false until set separately.
   */
  public TaskInternal(Task task) {
    this.uid = task.uid;
    this.taskName = task.taskName;
    this.taskDesc = task.taskDesc;
    this.deadline = task.deadline;
    this.orderNum = task.orderNum;
    this.createTime = task.createTime;
    this.creatorId = task.creatorId;
    this.executorId = task.executorId;
    this.isStar = task.isStar;
    this.isComplete = task.isComplete;
    this.isExistComment = task.isExistComment;
    this.isExistAttach = task.isExistAttach;
    this.completeTime = task.completeTime;
    this.completeUserId = task.completeUserId;
    this.mfId = task.mfId;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getDataType() {
    return Constants.DATA_TYPE_TASK;
  }

  @Override
  public byte getAction() {
    return action;
  }

  /**
   * Uses updateTime when it is positive, else internalId; e.g. updateTime 0 with internalId 42
   * gives 42, while updateTime 500 gives 500.
   */
  @Override
  public long getJobId() {
    return updateTime > 0 ? updateTime : internalId;
  }

  @Override
  public long getUpdateTime() {
    return updateTime;
  }

  @Override
  public void convertUTCTimeToLocal() {}

  @Override
  public void convertLocalTimeToUTC() {}

  @Override
  public int getNoSendMsg() {
    return noSendMsg;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parent's fields must be written first, and the order below must match the Parcel
    // constructor exactly, since a Parcel is read back by position; noSendMsg comes last in both.
    super.writeToParcel(dest, flags);
    dest.writeLong(this.internalId);
    dest.writeInt(this.syncState);
    dest.writeByte(this.action);
    dest.writeInt(this.siteId);
    // The boolean is stored as one byte, 1 or 0, and read back as true for any nonzero byte.
    dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
    dest.writeLong(this.updateTime);
    dest.writeLong(this.internalMfId);
    dest.writeLong(this.mfOrderNum);
    dest.writeInt(this.noSendMsg);
  }

  protected TaskInternal(Parcel in) {
    // Reads the parent's fields first, mirroring writeToParcel.
    super(in);
    this.internalId = in.readLong();
    this.syncState = in.readInt();
    this.action = in.readByte();
    this.siteId = in.readInt();
    this.isDeleted = in.readByte() != 0;
    this.updateTime = in.readLong();
    this.internalMfId = in.readLong();
    this.mfOrderNum = in.readLong();
    this.noSendMsg = in.readInt();
  }

  public static final Parcelable.Creator<TaskInternal> CREATOR = new Parcelable.Creator<TaskInternal>() {
    @Override
    public TaskInternal createFromParcel(Parcel source) {
      return new TaskInternal(source);
    }

    @Override
    public TaskInternal[] newArray(int size) {
      return new TaskInternal[size];
    }
  };

  /**
   * Holds no members; it only carries a list of property names for Jackson to ignore wherever this
   * class is used as an annotation source.
   */
  @JsonIgnoreProperties({"completeTime", "completeUserId", "createTime", "isExistAttach",
      "isExistComment", "internalId", "siteId", "isDeleted", "updateTime"})
  public static class TaskSerializeFilter {}

}
