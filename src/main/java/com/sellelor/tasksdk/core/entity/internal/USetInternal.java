/*
 * Internal model for a user setting that adds value type, site id and update time from JSON to the
 * public UserSetting, with a local-only id, action and sync state. The Internal getters return
 * these fields, a fixed data type, and zero for the message flag.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.UserSetting;

/**
 * 用户设置model，内部使用
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class USetInternal extends UserSetting implements Internal {

  /**
   * 内部ID
   */
  @JsonIgnore
  public long internalId;

  /**
   * 值类型
   */
  @JsonProperty(value = "value_type")
  public byte valueType;

  /**
   * 所属团队ID（总部ID）
   */
  @JsonProperty(value = "site_id")
  public int siteId;

  /**
   * 迭代类型
   */
  @JsonIgnore
  public byte action;

  /**
   * 更新时间
   */
  @JsonProperty(value = "update_time")
  public long updateTime;

  /**
   * 同步状态
   */
  @JsonIgnore
  public int syncState;

  public USetInternal() {

  }

  /**
   * Copies userId, category, keyName and keyValue; the internal fields start at zero.
   */
  public USetInternal(UserSetting setting) {
    this.userId = setting.userId;
    this.category = setting.category;
    this.keyName = setting.keyName;
    this.keyValue = setting.keyValue;
  }

  @Override
  public long getDataId() {
    return internalId;
  }

  @Override
  public byte getDataType() {
    return Constants.DATA_TYPE_USER_SET;
  }

  @Override
  public byte getAction() {
    return action;
  }

  /**
   * Jackson ignores internalId, so for a setting built from JSON with no positive updateTime this
   * yields 0 unless internalId was set locally.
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
}
