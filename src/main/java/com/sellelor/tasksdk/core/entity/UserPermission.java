/*
 * Holds one user's yes-or-no permission, decoded from user_id and permission, and passes it
 * between components as a Parcelable.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserPermission implements Parcelable {

  /**
   * Jackson uses the JacksonUtil deserializer and serializer for this boolean instead of its
   * default boolean handling.
   */
  @JsonProperty("permission")
  @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
  @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
  public boolean isAllow;  // 是否有该配置

  @JsonProperty("user_id")
  public long userId;

  public UserPermission() {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes userId and then the flag as one byte; the Parcel constructor reads them in the same
    // order, and any nonzero byte reads back as true.
    dest.writeLong(this.userId);
    dest.writeByte(this.isAllow ? (byte) 1 : (byte) 0);
  }

  protected UserPermission(Parcel in) {
    this.userId = in.readLong();
    this.isAllow = in.readByte() != 0;
  }

  public static final Parcelable.Creator<UserPermission> CREATOR = new Parcelable.Creator<UserPermission>() {
    @Override public UserPermission createFromParcel(Parcel source) {
      return new UserPermission(source);
    }

    @Override public UserPermission[] newArray(int size) {
      return new UserPermission[size];
    }
  };
}
