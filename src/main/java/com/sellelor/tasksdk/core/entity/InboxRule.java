/*
 * Describes an inbox rule that links a manager Member to a target Folder. Only the manager id,
 * deletion flag, creation time and apply-now flag go to JSON; uid and the resolved Member and
 * Folder objects are local only. A rule can be built empty, from an InboxRuleInternal, or from a
 * Parcel, and its uid serves as the ILocal ID.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InboxRule implements Parcelable, ILocal {

    @JsonIgnore
    public String uid;

    @JsonProperty("from_manager_id")
    public long fromManagerId;

    /**
     * Jackson never fills this field, and neither does the InboxRuleInternal constructor. Of the
     * constructors, only the Parcel one restores it.
     */
    @JsonIgnore
    public Member fromManager;

    @JsonIgnore
    public String targetFolderUid;

    @JsonIgnore
    public Folder targetFolder;

    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;

    @JsonProperty("create_time")
    public long createTime;

    @JsonProperty("is_apply_now")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isApplyNow;

    public InboxRule() {}

    /**
     * Copies uid, fromManagerId and the three plain values. fromManager, targetFolderUid and
     * targetFolder stay null.
     */
    public InboxRule(InboxRuleInternal rule) {
        this.uid = rule.uid;
        this.fromManagerId = rule.fromManagerId;
        this.isApplyNow = rule.isApplyNow;
        this.isDeleted = rule.isDeleted;
        this.createTime = rule.createTime;
    }

    /**
     * Reads must follow writeToParcel's order and types.
     */
    protected InboxRule(Parcel in) {
        uid = in.readString();
        fromManagerId = in.readLong();
        fromManager = in.readParcelable(Member.class.getClassLoader());
        targetFolderUid = in.readString();
        targetFolder = in.readParcelable(Folder.class.getClassLoader());
        isDeleted = in.readByte() != 0;
        createTime = in.readLong();
        isApplyNow = in.readByte() != 0;
    }

    public static final Creator<InboxRule> CREATOR = new Creator<InboxRule>() {
        @Override
        public InboxRule createFromParcel(Parcel in) {
            return new InboxRule(in);
        }

        @Override
        public InboxRule[] newArray(int size) {
            return new InboxRule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Member and Folder are nested with writeParcelable. It also accepts null, in which case
     * readParcelable returns null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeLong(fromManagerId);
        dest.writeParcelable(fromManager, flags);
        dest.writeString(targetFolderUid);
        dest.writeParcelable(targetFolder, flags);
        // The flags go out as 1 or 0 bytes, and the constructor turns them back into booleans with
        // != 0.
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeByte((byte) (isApplyNow ? 1 : 0));
    }

    @Override
    public String getLocalID() {
        return uid;
    }

    @Override
    public void setLocalID(String localID) {
        this.uid = localID;
    }
}
