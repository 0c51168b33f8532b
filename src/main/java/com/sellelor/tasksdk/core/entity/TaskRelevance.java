/*
 * Describes a link from one task to another, each side given by a task id and an mf id, plus
 * relation type, origin data type, deletion flag and creation time. Jackson binds only the four
 * annotated fields; the ids and the local uid are @JsonIgnore and must be filled by other code.
 * The Parcel path writes and reads the same nine fields in one order, and the ILocal methods
 * expose uid as the local key.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskRelevance implements Parcelable, ILocal {

  @JsonProperty("create_time")
  public long createTime;
  @JsonProperty("from_data_type")
  public byte fromDataType;
  @JsonProperty("is_deleted")
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  public boolean isDeleted;
  @JsonProperty("relation_type")
  public int relationType;
  @JsonIgnore
  public String fromMfId;
  @JsonIgnore
  public String fromTaskId;
  @JsonIgnore
  public String toMfId;
  @JsonIgnore
  public String toTaskId;
  @JsonIgnore
  public String uid;

  public TaskRelevance() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a new field must be added to both
   * at the same position.
   */
  protected TaskRelevance(Parcel in) {
    this.uid = in.readString();
    this.fromDataType = in.readByte();
    this.fromTaskId = in.readString();
    this.fromMfId = in.readString();
    this.toTaskId = in.readString();
    this.toMfId = in.readString();
    this.isDeleted = in.readByte() != 0;
    this.relationType = in.readInt();
    this.createTime = in.readLong();
  }

  public static final Creator<TaskRelevance> CREATOR = new Creator<TaskRelevance>() {
    @Override
    public TaskRelevance createFromParcel(Parcel source) {
      return new TaskRelevance(source);
    }

    @Override
    public TaskRelevance[] newArray(int size) {
      return new TaskRelevance[size];
    }
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uid);
    dest.writeByte(this.fromDataType);
    dest.writeString(this.fromTaskId);
    dest.writeString(this.fromMfId);
    dest.writeString(this.toTaskId);
    dest.writeString(this.toMfId);
    // The boolean travels as one byte, 1 or 0, and the constructor treats any nonzero byte as
    // true.
    dest.writeByte((byte) (this.isDeleted ? 1 : 0));
    dest.writeInt(this.relationType);
    dest.writeLong(this.createTime);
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
}
