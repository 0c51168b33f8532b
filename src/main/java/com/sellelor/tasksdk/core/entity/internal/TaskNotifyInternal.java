/*
 * Internal model for a task activity entry that adds JSON-mapped server fields to the public
 * TaskNotify: sequence id, task id, Matefile id and name, data type and conversation id. Field
 * auto-detection is not turned off here, so public fields follow Jackson's default rules. The
 * Internal getters return the sequence id as the data id and a fixed data type, return zero for
 * action and message flag, and getJobId prefers the update time.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.TaskNotify;

/**
 * 任务动态model，内部使用
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskNotifyInternal extends TaskNotify implements Internal {

  /**
   * 动态消息内部ID
   */
  @JsonProperty(value = "seq")
  public long internalId;

  /**
   * When serialized, this writes internalTaskId a second time under task_id, beside its data_id
   * form.
   */
  @JsonProperty(value = "task_id")
  public long getTaskId() {
    return internalTaskId;
  }

  /**
   * 任务内部ID
   */
  @JsonProperty(value = "data_id")
  public long internalTaskId;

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
   * Matefile名称
   */
  @JsonProperty(value = "mf_name")
  public String mfName;

  @JsonProperty(value = "data_type")
  public byte dataType;

  /**
   * 子类型
   */
  @JsonProperty(value = "data_sub_id")
  public long dataSubId;

  @JsonProperty(value = "conv_id")
  public long convId;


  public TaskNotifyInternal() {

  }

  /**
   * Copies only the public TaskNotify fields; all internal ids and names start at zero or null.
   */
  public TaskNotifyInternal(TaskNotify task) {
    this.uid = task.uid;
    this.taskUid = task.taskUid;
    this.dataSubType = task.dataSubType;
    this.createTime = task.createTime;
    this.dataAction = task.dataAction;
    this.operateUserId = task.operateUserId;
    this.dataContent = task.dataContent;
    this.unreadCount = task.unreadCount;
    this.dataTitle = task.dataTitle;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @JsonIgnore
  @Override
  public byte getDataType() {
    return Constants.DATA_TYPE_COMMENT;
  }

  @Override
  public byte getAction() {
    return 0;
  }

  /**
   * Returns updateTime if it is positive, else the seq-based internalId; e.g. updateTime 0 with
   * internalId 9 gives 9.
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
    return 0;
  }

  @Override
  public String toString() {
    return "TaskNotifyInternal{" + "internalId=" + internalId + ", internalTaskId=" + internalTaskId
        + ", updateTime=" + updateTime + ", dataType=" + dataType + ", dataSubId=" + dataSubId
        + ", internalMfId=" + internalMfId + ", mfName='" + mfName + '\'' + ", convId=" + convId
        + "} " + super.toString();
  }

}
