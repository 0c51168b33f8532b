/*
 * Notification record as stored and synced by the SDK. It extends the public Notify with
 * server-side ids, the related task and mf_ fields, and local sync bookkeeping. Jackson maps the
 * snake_case JSON keys onto the fields and skips unknown keys, while syncState and action stay
 * local because they are @JsonIgnore. As an Internal it reports its seq-based id, a job id derived
 * from updateTime, and its action, which SyncJobReq uses to build a sync request. It is also
 * Parcelable: writeToParcel and the Parcel constructor must list the same fields in the same order
 * after the parent's data.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.Arrays;

/**
 * 消息实体
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class NotifyInternal extends Notify implements Internal {

    /** 通知控制 */
    @JsonProperty("control_type")
    public int controlType;

    /** 通知id */
    @JsonProperty("notify_id")
    public long notifyId;

    /**
     * Id of the task this notification belongs to, read from the data_id key; getTaskId also
     * publishes it as task_id.
     */
    @JsonProperty("data_id")
    public long internalTaskId;

    /**
     * Id read from mf_id, kept beside mfName, isShared and mfIsDeleted, which come from the same
     * mf_ prefixed keys.
     */
    @JsonProperty("mf_id")
    public long internalMfId;

    /** 更新时间 */
    @JsonProperty("update_time")
    public long updateTime;

    /** 排序序号 */
    @JsonProperty("seq")
    public long internalId;

    @JsonProperty("task")
    public TaskInternal task;

    @JsonProperty("task_name")
    public String taskName;

    @JsonProperty("res_id")
    public int resId;

    @JsonProperty("data_type")
    public byte dataType;

    @JsonProperty("data_sub_id")
    public long dataSubId;

    /**
     * Read and written through JacksonUtil's NumericBoolean serializer pair rather than Jackson's
     * default boolean handling.
     */
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;

    @JsonProperty("update_types")
    public byte[] updateTypes;

    @JsonProperty("mf_name")
    public String mfName;

    @JsonProperty("mf_is_shared")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isShared;

    @JsonProperty("mf_is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean mfIsDeleted;

    @JsonProperty("conv_id")
    public long convId;

    /**
     * Local sync flag that never goes into JSON; needSync reports true only when it equals 1.
     */
    @JsonIgnore
    public int syncState;

    /**
     * Action for the pending sync job, kept out of JSON and set through setAction; SyncJobReq
     * copies it via getAction.
     */
    @JsonIgnore
    private byte action;

    public NotifyInternal() {
    }

    /**
     * Copies only the public Notify fields listed below; the internal ids, times and sync fields
     * keep their defaults of zero, false or null.
     */
    public NotifyInternal(Notify notify) {
        this.uid = notify.uid;
        this.taskUid = notify.taskUid;
        this.dataSubType = notify.dataSubType;
        this.createTime = notify.createTime;
        this.dataAction = notify.dataAction;
        this.operateUserId = notify.operateUserId;
        this.dataContent = notify.dataContent;
        this.msgType = notify.msgType;
        this.operateUserName = notify.operateUserName;
        this.msgState = notify.msgState;
    }

    /**
     * Uses the seq value as the data id, so SyncJobReq.dataId and SyncMsgReq.dataId carry the same
     * number.
     */
    @Override
    public long getDataId() {
        return internalId;
    }

    /**
     * Always reports the comment data type constant, whatever dataType value was read from JSON.
     */
    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_COMMENT;
    }

    @Override
    public byte getAction() {
        return action;
    }

    @JsonIgnore
    public void setAction(byte action) {
        this.action = action;
    }

    /**
     * Prefers updateTime when it is positive and otherwise falls back to seq: updateTime 0 with
     * internalId 42 gives 42, while updateTime 1700 gives 1700.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    @Override
    public int getNoSendMsg() {
        return 0;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public void convertLocalTimeToUTC() {
    }

    @Override
    public void convertUTCTimeToLocal() {
    }

    /**
     * Exposes internalTaskId under the task_id key when serializing, in addition to data_id from
     * the field itself.
     */
    @JsonProperty("task_id")
    public long getTaskId() {
        return internalTaskId;
    }

    @Override
    public boolean needSync() {return syncState == 1;}

    /**
     * Bit 0 of controlType blocks saving: controlType 1 or 3 gives false, and 0 or 2 gives true.
     */
    @Override
    public boolean canSave() {
        return (controlType & 1) == 0;
    }

    /**
     * Bit 1 of controlType enables caller display: controlType 2 or 3 gives true, and 0 or 1 gives
     * false.
     */
    @Override
    public boolean canCallerShow() {
        return (controlType & 2) == 2;
    }

    @Override
    public String toString() {
        return "NotifyInternal{" +
                "internalId=" + internalId +
                ", syncState=" + syncState +
                ", action=" + action +
                ", internalTaskId=" + internalTaskId +
                ", isDeleted=" + isDeleted +
                ", updateTime=" + updateTime +
                ", dataType=" + dataType +
                ", dataSubId=" + dataSubId +
                ", resId=" + resId +
                ", internalMfId=" + internalMfId +
                ", controlType=" + controlType +
                ", mfName='" + mfName + '\'' +
                ", isShared=" + isShared +
                ", updateTypes=" + Arrays.toString(updateTypes) +
                ", convId=" + convId +
                "} " + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the super(in) call in the Parcel constructor; each
        // write below must stay in step with a read there.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.internalId);
        dest.writeInt(this.syncState);
        dest.writeByte(this.action);
        dest.writeLong(this.internalTaskId);
        // Booleans travel as one byte, 1 for true and 0 for false, and are decoded by comparing
        // against 0.
        dest.writeByte(this.isDeleted ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updateTime);
        dest.writeByte(this.dataType);
        dest.writeLong(this.dataSubId);
        dest.writeInt(this.resId);
        dest.writeLong(this.internalMfId);
        dest.writeInt(this.controlType);
        dest.writeString(this.mfName);
        dest.writeByte(this.isShared ? (byte) 1 : (byte) 0);
        // writeByteArray accepts a null array, and createByteArray on the read side returns it as
        // null again.
        dest.writeByteArray(this.updateTypes);
        dest.writeLong(this.convId);
    }

    /**
     * Restores fields in exactly the order writeToParcel wrote them; reading out of order would
     * shift every later value.
     */
    protected NotifyInternal(Parcel in) {
        super(in);
        this.internalId = in.readLong();
        this.syncState = in.readInt();
        this.action = in.readByte();
        this.internalTaskId = in.readLong();
        this.isDeleted = in.readByte() != 0;
        this.updateTime = in.readLong();
        this.dataType = in.readByte();
        this.dataSubId = in.readLong();
        this.resId = in.readInt();
        this.internalMfId = in.readLong();
        this.controlType = in.readInt();
        this.mfName = in.readString();
        this.isShared = in.readByte() != 0;
        this.updateTypes = in.createByteArray();
        this.convId = in.readLong();
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<NotifyInternal> CREATOR = new Parcelable.Creator<NotifyInternal>() {
        @Override
        public NotifyInternal createFromParcel(Parcel source) {
            return new NotifyInternal(source);
        }

        @Override
        public NotifyInternal[] newArray(int size) {
            return new NotifyInternal[size];
        }
    };
}
