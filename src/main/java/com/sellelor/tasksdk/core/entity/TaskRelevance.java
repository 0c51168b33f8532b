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

  /**
   * Parcel order is uid, fromDataType, the four ids (from task, from manifest, to task, to
   * manifest), isDeleted as one byte, relationType, createTime.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uid);
    dest.writeByte(this.fromDataType);
    dest.writeString(this.fromTaskId);
    dest.writeString(this.fromMfId);
    dest.writeString(this.toTaskId);
    dest.writeString(this.toMfId);
    dest.writeByte((byte) (this.isDeleted ? 1 : 0));
    dest.writeInt(this.relationType);
    dest.writeLong(this.createTime);
  }

  /**
   * The local ID is the uid field itself, so setLocalID and uid always agree.
   */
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
