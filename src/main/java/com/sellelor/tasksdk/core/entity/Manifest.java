/*
 * Represents a manifest held locally and exchanged with a server as JSON, and passed between
 * Android components as a Parcel. Jackson maps the snake_case keys onto the public fields, while
 * fields marked @JsonIgnore are filled only by local code. The Parcel constructor and
 * writeToParcel share a fixed field order that must stay aligned. Identity rests solely on uid,
 * which equals and hashCode both use, so update can refresh a subset of fields from a stored copy
 * without changing how the object hashes. getManagerId and isToAssignMf derive values from the raw
 * fields.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Unknown keys in incoming JSON are skipped rather than failing deserialization, so extra server
 * fields do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"unused"})
public class Manifest implements Parcelable, ILocal
{
    /***
     * local unique id 本地id
     */
    @JsonIgnore
    public String uid;

    /**
     * manifest name
     */
    @JsonProperty("mf_name")
    public String mfName;


    @JsonIgnore
    public String mfAvatar;

    /**
     * mf_uid of the folder this manifest is belonged to
     */
    @JsonIgnore
    public String folderUid;

    // Used by getManagerId as the fallback value when managerId is zero or negative.
    @JsonProperty("creator_id")
    public long creatorId;

    /**
     * 如果值为零表示未指定任务负责人
     */
    @JsonProperty("manager_id")
    public long managerId;

    /**
     * default order type of task list
     */
    @JsonProperty("task_order_by")
    public int taskOrderBy;

    /**
     * is this manifest deleted
     */
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;

    /**
     * is this manifest archived
     */
    @JsonProperty("is_archived")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isArchived;

    /**
     * is this manifest a system default
     */
    @JsonProperty("is_system_default")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isSystemDefault;

    // Checked together with isSystemDefault in isToAssignMf.
    @JsonProperty(value = "mf_type")
    public int mfType;

    @JsonProperty(value = "relation_type")
    public int relationType;

    /**
     * is this manifest shared
     */
    @JsonProperty("is_shared")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isShared;

    /**
     * flag of favourite(new manifest)
     */
    @JsonIgnore
    public boolean isNewFlag;

    @JsonProperty("create_time")
    public long createTime;

    /**
     * sort order
     */
    @JsonIgnore
    public long orderNum;

    /**
     * <b>local usage,not sync from server</b>
     */
    @JsonIgnore
    public boolean isNotDisturb;

    @JsonIgnore
    public boolean isSingle;

    @JsonIgnore
    public long thirdId;

    @JsonIgnore
    public String managerName;

    @JsonProperty(value = "complete_count")
    public int completeCount;

    public Manifest()
    {

    }

    // Reads fields in exactly the order writeToParcel writes them, and booleans arrive as one byte
    // each, with non-zero meaning true. Any field added on one side must be added at the same
    // position on the other, or every later field is read from the wrong offset.
    protected Manifest(Parcel in)
    {
        uid = in.readString();
        mfName = in.readString();
        mfAvatar = in.readString();
        creatorId = in.readLong();
        managerId = in.readLong();
        taskOrderBy = in.readInt();
        isSystemDefault = (in.readByte() != 0);
        isShared = (in.readByte() != 0);
        isDeleted = (in.readByte() != 0);
        isArchived = (in.readByte() != 0);
        isNewFlag = (in.readByte() != 0);
        mfType = in.readInt();
        relationType = in.readInt();
        orderNum = in.readLong();
        createTime = in.readLong();
        isNotDisturb = (in.readByte() != 0);
        isSingle = (in.readByte() != 0);
        thirdId = in.readLong();
        folderUid = in.readString();
        completeCount = in.readInt();
    }

    // Writes each boolean as a single byte of 1 or 0, mirroring the read sequence of the Parcel
    // constructor.
    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(mfName);
        dest.writeString(mfAvatar);
        dest.writeLong(creatorId);
        dest.writeLong(managerId);
        dest.writeInt(taskOrderBy);
        dest.writeByte((byte) (isSystemDefault ? 1 : 0));
        dest.writeByte((byte) (isShared ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeByte((byte) (isArchived ? 1 : 0));
        dest.writeByte((byte) (isNewFlag ? 1 : 0));
        dest.writeInt(mfType);
        dest.writeInt(relationType);
        dest.writeLong(orderNum);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isNotDisturb ? 1 : 0));
        dest.writeByte((byte) (isSingle ? 1 : 0));
        dest.writeLong(thirdId);
        dest.writeString(folderUid);
        dest.writeInt(completeCount);
    }

    @Override public int describeContents()
    {
        return 0;
    }

    // Lets Android rebuild Manifest instances and arrays from a Parcel; the Parcelable contract
    // requires the static field to be named CREATOR.
    public static final Creator<Manifest> CREATOR = new Creator<Manifest>()
    {
        @Override public Manifest createFromParcel(Parcel in)
        {
            return new Manifest(in);
        }

        @Override public Manifest[] newArray(int size)
        {
            return new Manifest[size];
        }
    };

    @Override public String getLocalID()
    {
        return uid;
    }

    @Override public void setLocalID(String localID)
    {
        this.uid = localID;
    }

    // True only when both conditions hold; a manifest that is not a system default but has the
    // same mfType does not count.
    public boolean isToAssignMf()
    {
        return isSystemDefault && mfType == Constants.MF_TYPE_TO_ASSIGN;
    }

    // Two manifests are equal when their uid strings match, whatever their other fields hold, so
    // an updated copy still equals the original.
    @Override public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof Manifest))
            return false;

        Manifest that = ((Manifest) other);
        return this.uid.equals(that.uid);
    }

    // Derived from uid alone to stay consistent with equals.
    @Override public int hashCode()
    {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return "Manifest{" +
                "uid='" + uid + '\'' +
                ", mfName='" + mfName + '\'' +
                ", mfAvatar='" + mfAvatar + '\'' +
                ", folderUid='" + folderUid + '\'' +
                ", creatorId=" + creatorId +
                ", managerId=" + managerId +
                ", taskOrderBy=" + taskOrderBy +
                ", managerName=" + managerName +
                ", isDeleted=" + isDeleted +
                ", isArchived=" + isArchived +
                ", isSystemDefault=" + isSystemDefault +
                ", isShared=" + isShared +
                ", isNewFlag=" + isNewFlag +
                ", isSingle=" + isSingle +
                ", thirdId=" + thirdId +
                ", relationType=" + relationType +
                ", orderNum=" + orderNum +
                ", completeCount=" + completeCount +
                ", createTime=" + createTime +
                ", isNotDisturb=" + isNotDisturb +
                '}';
    }

    // Copies the display and state fields from the given instance onto this one. uid, creatorId,
    // folderUid, taskOrderBy, mfType, relationType, createTime, isSystemDefault, isNotDisturb,
    // isSingle and thirdId are left unchanged, so identity and local-only settings survive a
    // refresh.
    public void update(Manifest fromdb)
    {
        this.mfName = fromdb.mfName;
        this.mfAvatar = fromdb.mfAvatar;
        this.orderNum = fromdb.orderNum;
        this.isShared = fromdb.isShared;
        this.managerId = fromdb.managerId;
        this.managerName = fromdb.managerName;
        this.completeCount = fromdb.completeCount;
        this.isDeleted = fromdb.isDeleted;
        this.isArchived = fromdb.isArchived;
        this.isNewFlag = fromdb.isNewFlag;
    }

    // Falls back to creatorId when no positive managerId is set. For example, managerId 0 with
    // creatorId 42 returns 42, while managerId 7 returns 7; negative values also fall back.
    @JsonIgnore
    public long getManagerId()
    {
        return managerId > 0 ? managerId : creatorId;
    }
}
