/*
 * Describes one file attached to a task, bound to JSON through Jackson field names, with fields
 * marked JsonIgnore kept on the client side only. It can be passed between Android components as a
 * Parcelable, so the constructor from Parcel and writeToParcel must agree on field order. Identity
 * for equals, hashCode and the ILocal id is the uid alone. Natural ordering puts the newest
 * createTime first.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.MediaUtil;

public class Attach implements Parcelable, ILocal, Comparable<Attach> {

    /**
     * The ILocal id is the uid field itself, so setLocalID also changes what equals and hashCode
     * compare.
     */
    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String tmpID) {
        uid = tmpID;
    }

    /**
     * 是否是云文件
     */
    public boolean isCloudFile(){
        return fileType == Constants.FILE_TYPE_YUNPAN;
    }

    /**
     * 是否是Fs文件
     */
    public boolean isFSFile(){
        return fileType == Constants.FILE_TYPE_FS_URL || fileType == Constants.FILE_TYPE_FS_FID;
    }

    @JsonIgnore
    public String uid;
    @JsonProperty("file_name")
    public String fileName;
    @JsonProperty("file_thumb")
    public String fileThumb;
    /**
     * Although named fileUrl, this field binds to the JSON key file_info. getDownUrl passes it
     * with fileType to MediaUtil to build the download link.
     */
    @JsonProperty("file_info")
    public String fileUrl;
    @JsonProperty("content_type")
    public byte contentType;
    @JsonProperty("file_size")
    public long fileSize;
    @JsonProperty("file_type")
    public byte fileType; //0- FS文件, 1- 云文件
    @JsonProperty("file_suffix")
    public String fileSuffix;
    @JsonProperty("file_owner_id")
    public long fileOwner;
    @JsonProperty("file_owner_name")
    public String fileOwnerName;
    @JsonProperty("file_thumb_type")
    public byte fileThumbType;
    @JsonProperty("file_duration")
    public int fileDuration;
    @JsonIgnore
    public String taskUid;
    @JsonProperty("create_time")
    public long createTime;
    /**
     * isTemp, progress and state are skipped by JSON but are carried in the parcel, so they pass
     * between components but never appear in the JSON form.
     */
    @JsonIgnore
    public boolean isTemp;
    @JsonIgnore
    public int progress;
    /**
     * Read from JSON but not part of the parcel layout, so an Attach rebuilt from a Parcel has 0
     * here.
     */
    @JsonProperty("comments_count")
    public int commentsCount; // 当前附件评论数(仅针对附件上、下行)
    @JsonIgnore
    public int state; // 提交状态(仅针对client，目前已提交、未提交、提交失败)

    public Attach() {
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<Attach> CREATOR = new Creator<Attach>() {
        @Override
        public Attach createFromParcel(Parcel in) {
            return new Attach(in);
        }

        @Override
        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    @Override
    public String toString() {
        return "Attach{" +
                "uid='" + uid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileThumb='" + fileThumb + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", fileType=" + contentType +
                ", fileSize=" + fileSize +
                ", fileType=" + fileType +
                ", fileSuffix='" + fileSuffix + '\'' +
                ", fileOwner=" + fileOwner +
                ", fileOwnerName='" + fileOwnerName + '\'' +
                ", fileThumbType=" + fileThumbType +
                ", fileDuration=" + fileDuration +
                ", taskUid='" + taskUid + '\'' +
                ", createTime=" + createTime +
                ", isTemp=" + isTemp +
                ", progress=" + progress +
                ", state=" + state +
                '}';
    }

    /**
     * Reads the 17 values in exactly the order writeToParcel writes them; adding a field means
     * adding it at the same position in both methods.
     */
    protected Attach(Parcel in) {
        uid = in.readString();
        fileName = in.readString();
        fileThumb = in.readString();
        fileUrl = in.readString();
        contentType = in.readByte();
        fileSize = in.readLong();
        fileType = in.readByte();
        fileSuffix = in.readString();
        fileOwner = in.readLong();
        fileOwnerName = in.readString();
        fileThumbType = in.readByte();
        fileDuration = in.readInt();
        taskUid = in.readString();
        createTime = in.readLong();
        // Booleans travel as one byte, 1 for true and 0 for false, matching writeToParcel.
        isTemp = in.readByte() != 0;
        progress = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(fileName);
        dest.writeString(fileThumb);
        dest.writeString(fileUrl);
        dest.writeByte(contentType);
        dest.writeLong(fileSize);
        dest.writeByte(fileType);
        dest.writeString(fileSuffix);
        dest.writeLong(fileOwner);
        dest.writeString(fileOwnerName);
        dest.writeByte(fileThumbType);
        dest.writeInt(fileDuration);
        dest.writeString(taskUid);
        dest.writeLong(createTime);
        dest.writeByte(isTemp ? (byte) 1 : (byte) 0);
        dest.writeInt(progress);
        dest.writeInt(state);
    }

    /**
     * Two attachments are equal when their uids are equal, whatever their other fields. hashCode
     * uses the same uid, so the pair stays consistent in hash sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Attach)) return false;
        Attach other = (Attach) o;
        return uid.equals(other.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    /**
     * Sorts newest first: with this.createTime 100 and other.createTime 200, Long.compare(200,
     * 100) is positive, so this one comes after the other. A null argument returns -1, which
     * places this one before it.
     */
    @Override
    public int compareTo(Attach other) {
        if (other == null) {
            return -1;
        }
        return Long.compare(other.createTime, createTime);
    }

    /**
     * 根据文件类型返回下载链接
     */
    public String getDownUrl() {
        return MediaUtil.getDownUrl(fileType, fileUrl);
    }
}
