/*
 * Internal model for a link between two tasks. It adds JSON-mapped source and target Matefile and
 * task ids, relation type, times and a deletion flag to the public TaskRelevance, plus local-only
 * sync state, action and message flag. Field auto-detection is off, so only annotated members are
 * read or written as JSON. The Internal getters expose these fields, and getJobId falls back to
 * internalId when updateTime is not positive.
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
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class TaskRelevanceInternal extends TaskRelevance implements Internal {

  /**
   * 内部ID
   */
  @JsonProperty(value = "tr_id")
  public long internalId;

  /**
   * 所属Matefile的id
   */
  @JsonProperty(value = "to_mf_id")
  public long toMfId;

  /**
   * 关联的目标任务id
   */
  @JsonProperty(value = "to_tid")
  public long toTaskId;

  /**
   * Source side of the link, paired with fromTaskId; the to_ fields hold the target side.
   */
  @JsonProperty(value = "from_mf_id")
  public long fromMfId;

  @JsonProperty(value = "from_tid")
  public long fromTaskId;

  @JsonProperty(value = "from_data_type")
  public int fromDataType;

  @JsonProperty(value = "relation_type")
  public int relationType;

  /**
   * 创建时间
   */
  @JsonProperty(value = "create_time")
  public long createTime;

  /**
   * 更新时间
   */
  @JsonProperty(value = "update_time")
  public long updateTime;

  @JsonProperty(value = "is_deleted")
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  public boolean isDeleted;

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

  @JsonIgnore
  public int noSendMsg;

  /**
   * Copies uid, fromDataType, isDeleted, relationType and createTime; all ids and updateTime stay
   * zero.
   */
  public TaskRelevanceInternal(TaskRelevance task) {
    this.uid = task.uid;
    this.fromDataType = task.fromDataType;
    this.isDeleted = task.isDeleted;
    this.relationType = task.relationType;
    this.createTime = task.createTime;
  }

  public TaskRelevanceInternal() {

  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getDataType() {
    return Constants.DATA_TYPE_TASK_RELEVANCE;
  }

  @Override
  public byte getAction() {
    return this.action;
  }

  @Override
  public long getJobId() {
    // E.g. updateTime 0 with internalId 7 yields 7; updateTime 300 yields 300.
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

  /**
   * Holds no members; it only lists property names for Jackson to ignore wherever this class
   * serves as an annotation source.
   */
  @JsonIgnoreProperties({"create_time", "subtask_id", "siteId", "is_deleted", "update_time"})
  public static class SubTaskSerializeFilter {}
}
