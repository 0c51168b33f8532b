/*
 * Holds a task notification merged from a Notify and, when present, a nested TaskInternal, with
 * Jackson mapping the JSON fields. update copies the Notify header fields only when canCallerShow
 * allows it, then takes the task from a NotifyInternal; fromNotify builds a fresh instance through
 * update. The title and completion accessors prefer the nested task and fall back to the
 * deprecated flat fields when it is null, so a value written through a setter is read back from
 * the same place. writeToParcel and the Parcel constructor share one field order.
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
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskNotify extends Notify {
	private static final String TAG = "TaskNotify";

	@JsonProperty("mf_is_archived")
	@JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
	@JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
	public boolean mfIsArchived;

	@Deprecated
	@JsonProperty("data_title")
	public String dataTitle; // 数据描述

	@JsonProperty("unread_count")
	public int unreadCount; // 任务通知的未读条数

	/** @deprecated 避免使用该字段 */
	@Deprecated
	@JsonProperty("is_complete")
	@JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
	@JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
	public boolean isComplete; // 任务是否已完成(已废弃)

	@JsonProperty("task")
	public TaskInternal task;

	public void update(Notify notify) {
		if (null == notify) {
			LogUtil.w(TAG, "Unexpected param of notify null for taskId: %s", this.taskUid);
			return;
		}

		TaskInternal task = null;
		// When canCallerShow is false the header fields keep their old values, but the task below
		// may still be replaced.
		if (notify.canCallerShow()) {
			this.uid = notify.uid;
			this.taskUid = notify.taskUid;
			this.dataSubType = notify.dataSubType;
			this.dataAction = notify.dataAction;
			this.operateUserId = notify.operateUserId;
			this.dataContent = notify.dataContent;
			this.createTime = notify.createTime;
			this.msgType = notify.msgType;
			this.operateUserName = notify.operateUserName;
			this.msgState = notify.msgState;
		}

		if (notify instanceof NotifyInternal){
			NotifyInternal notifyInternal = (NotifyInternal)notify;
			task = notifyInternal.task;
		}

		// A null or absent task never clears an existing one, so an update from a plain Notify
		// keeps the task already held.
		if(null != task) {
			this.task = task;
		}
	}

	public static TaskNotify fromNotify(Notify notify) {
		TaskNotify taskNotify = new TaskNotify();
		taskNotify.update(notify);
		// A new instance starts with unreadCount 0 and update does not touch it, so the result
		// always reports 1 unread.
		taskNotify.unreadCount++;
		return taskNotify;
	}

	@JsonIgnore
	public String getDataTitle() {
		if (null != task) {
			return task.taskName;
		} else {
			return dataTitle;
		}
	}

	@JsonIgnore
	public boolean isTaskComplete() {
		if (null != task) {
			return task.isComplete;
		} else {
			return isComplete;
		}
	}

	@JsonIgnore
	public void setComplete(boolean complete) {
		if (null != task) {
			task.isComplete = complete;
		} else {
			isComplete = complete;
		}
	}

	@JsonIgnore
	public void setDataTitle(String taskName) {
		if (null != task) {
			task.taskName = taskName;
		} else {
			dataTitle = taskName;
		}
	}

	@JsonIgnore
	public void setCompletePercent(int completePercent) {
		if (null != task) {
			task.completePercent = completePercent;
		} else {
			// Without a nested task there is no flat field for the percent, so the value is only
			// logged and dropped.
			LogUtil.e(TAG, "unexpected complete percent: %d", completePercent);
		}
	}

	@JsonIgnore
	public boolean isTaskDeleted() {
		// Always false when there is no nested task, since the archive and delete flags checked
		// here live only on TaskInternal.
		return null != task && (task.isArchived || task.isDeleted);
	}

	/**
	 * Order after the superclass block is dataTitle, unreadCount, isComplete as one byte, then
	 * task, then mfIsArchived as one byte. The Parcel constructor reads the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.dataTitle);
		dest.writeInt(this.unreadCount);
		dest.writeByte(this.isComplete ? (byte) 1 : (byte) 0);
		dest.writeParcelable(this.task, flags);
		dest.writeByte(this.mfIsArchived ? (byte) 1 : (byte) 0);
	}

	public TaskNotify() {}

	protected TaskNotify(Parcel in) {
		super(in);
		this.dataTitle = in.readString();
		this.unreadCount = in.readInt();
		this.isComplete = in.readByte() != 0;
		// The TaskInternal class loader lets readParcelable resolve the nested task's creator; a
		// task written as null reads back as null.
		this.task = in.readParcelable(TaskInternal.class.getClassLoader());
		this.mfIsArchived = in.readByte() != 0;
	}

	@Override
	public String toString() {
		return "TaskNotify{" +
			"dataTitle='" + dataTitle + '\'' +
			", unreadCount=" + unreadCount +
			", isComplete=" + isComplete +
			", task=" + task +
			'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaskNotify)) {
			return false;
		}

		TaskNotify notify = (TaskNotify) o;
		// Two notifies that both have tasks match on task internalId, e.g. internalId 7 on both is
		// equal even if taskUid differs; otherwise taskUid is compared, with two null uids counted
		// as equal.
		if (null != notify.task && null != this.task) {
			return this.task.internalId == notify.task.internalId;
		} else {
			return null != this.taskUid ? this.taskUid.equals(notify.taskUid) : null == notify.taskUid;
		}
	}

	@Override
	public int hashCode() {
		return null != this.taskUid ? this.taskUid.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<TaskNotify> CREATOR = new Parcelable.Creator<TaskNotify>() {
		@Override
		public TaskNotify createFromParcel(Parcel source) {
			return new TaskNotify(source);
		}

		@Override
		public TaskNotify[] newArray(int size) {
			return new TaskNotify[size];
		}
	};
}
