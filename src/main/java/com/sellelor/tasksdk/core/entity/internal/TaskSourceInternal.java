/*
 * Internal model for the source a task came from. It adds JSON-mapped ids, source id and type,
 * update time and a deletion flag to the public TaskSource, plus local-only action, message flag
 * and sync state. Field auto-detection is off, so only annotated members take part in JSON. The
 * Internal getters expose these values, and getJobId prefers the update time.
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
import com.sellelor.tasksdk.core.entity.TaskSource;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskSourceInternal extends TaskSource implements Internal {

  /**
   * 内部ID
   */
  @JsonProperty(value = "ts_id")
  public long internalId;

  @JsonProperty(value = "task_id")
  public long taskId;

  /**
   * 更新时间
   */
  @JsonProperty(value = "update_time")
  public long updateTime;

  /**
   * 所属Matefile的id
   */
  @JsonProperty(value = "mf_id")
  public long mfId;

  /**
   * 来源id
   */
  @JsonProperty(value = "source_id")
  public long sourceId;


  @JsonProperty(value = "source_type")
  public long sourceType;


  @JsonProperty(value = "is_deleted")
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  public boolean isDeleted;

  /**
   * 迭代类型
   */
  @JsonIgnore
  public byte action;

  /**
   * Local-only flag returned by getNoSendMsg; it is not part of JSON.
   */
  @JsonIgnore
  public int noSendMsg;

  /**
   * 同步状态
   */
  @JsonIgnore
  public int syncState;

  public TaskSourceInternal() {

  }

  /**
   * Takes uid, thirdId and thirdType from the MfThird entry; taskId, mfId, internalId and
   * updateTime stay zero.
   */
  public TaskSourceInternal(MfThird third) {
    this.uid = third.uid;
    this.sourceId = third.thirdId;
    this.sourceType = third.thirdType;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getDataType() {
    return Constants.DATA_TYPE_TASK_SOURCE;
  }

  @Override
  public byte getAction() {
    return this.action;
  }

  @Override
  public long getJobId() {
    // A positive updateTime wins, otherwise internalId is used; e.g. updateTime 0 with internalId
    // 15 gives 15.
    return updateTime > 0 ? updateTime : internalId;
  }

  @Override
  public int getNoSendMsg() {
    return this.noSendMsg;
  }

  @Override
  public long getUpdateTime() {
    return this.updateTime;
  }

  @Override
  public void convertUTCTimeToLocal() {

  }

  @Override
  public void convertLocalTimeToUTC() {

  }
}
