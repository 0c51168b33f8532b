/*
 * Extends Attach with the sync bookkeeping a stored attachment needs: server id, task id, deletion
 * flag, update time, and the local syncState and action, which Jackson skips. The Internal getters
 * turn these into a data id, the attachment data type and a job id. The copy constructor lifts the
 * Attach fields. writeToParcel appends the extra fields after the Attach part, and the Parcel
 * constructor reads them back in that same order.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class AttachInternal extends Attach implements Internal {
    /**
     * Mapped to file_id in JSON; returned as the data id and used as the job id fallback.
     */
    @JsonProperty("file_id")
    public long internalId;
    /**
     * Left out of JSON but still written to the Parcel, together with action.
     */
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    @JsonProperty("task_id")
    public long internalTaskId;
    /**
     * Carried as a number in JSON and turned into a boolean by the numeric boolean serializers.
     */
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_deleted")
    public boolean isDeleted;
    @JsonProperty("update_time")
    public long updateTime;

    public AttachInternal() {
    }

    /**
     * Copies only the Attach fields. internalId, internalTaskId, updateTime and the other sync
     * fields keep their defaults of zero or false.
     */
    public AttachInternal(Attach attach) {
        uid = attach.uid;
        fileName = attach.fileName;
        fileThumb = attach.fileThumb;
        fileType = attach.fileType;
        fileSize = attach.fileSize;
        fileSuffix = attach.fileSuffix;
        fileDuration = attach.fileDuration;
        fileOwner = attach.fileOwner;
        fileOwnerName = attach.fileOwnerName;
        fileUrl = attach.fileUrl;
        taskUid = attach.taskUid;
        createTime = attach.createTime;
        isTemp = attach.isTemp;
    }

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_ATTACH;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Prefers updateTime when it is positive, otherwise internalId. With updateTime 0 and
     * internalId 42 the result is 42; with updateTime 5000 it is 5000.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    /**
     * 0xFF & 0 always evaluates to 0.
     */
    @Override
    public int getNoSendMsg() {
        return 0xFF & 0;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Attach part goes first, because the Parcel constructor calls super(in) before its
        // own reads and must find the bytes in this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.internalId);
        dest.writeInt(this.syncState);
        dest.writeByte(this.action);
        dest.writeLong(this.internalTaskId);
        // Stored as one byte, 1 or 0; it reads back as true for any non-zero byte.
        dest.writeByte(isDeleted ? (byte)1 : 0x00);
        dest.writeLong(this.updateTime);
    }

    protected AttachInternal(Parcel in) {
        super(in);
        this.internalId = in.readLong();
        this.syncState = in.readInt();
        this.action = in.readByte();
        this.internalTaskId = in.readLong();
        this.isDeleted = in.readByte() != 0;
        this.updateTime = in.readLong();
    }

    public static final Creator<AttachInternal> CREATOR = new Creator<AttachInternal>() {
        @Override
        public AttachInternal createFromParcel(Parcel source) {
            return new AttachInternal(source);
        }

        @Override
        public AttachInternal[] newArray(int size) {
            return new AttachInternal[size];
        }
    };

}
