/*
 * Extends the task parcel with who acted and when: Jackson fills the two fields from user_id and
 * operate_time, and the Parcel path appends them after the TaskInternal block so a TaskAction can
 * be passed between Android components.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAction extends TaskInternal {
  @JsonProperty("user_id")
  public int actionUserId; // 任务操作人ID
  @JsonProperty("operate_time")
  public long actionTime; // 任务操作时间

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Superclass fields go first; the Parcel constructor calls super(in) before reading these two,
    // so both sides must keep this same order.
    super.writeToParcel(dest, flags);
    dest.writeInt(this.actionUserId);
    dest.writeLong(this.actionTime);
  }

  public TaskAction() {
  }

  protected TaskAction(Parcel in) {
    super(in);
    this.actionUserId = in.readInt();
    this.actionTime = in.readLong();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<TaskAction> CREATOR = new Parcelable.Creator<TaskAction>() {
    @Override
    public TaskAction createFromParcel(Parcel source) {
      return new TaskAction(source);
    }

    @Override
    public TaskAction[] newArray(int size) {
      return new TaskAction[size];
    }
  };
}
