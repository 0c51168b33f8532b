/*
 * Wraps a Manifest with its server id, site id, deletion flag and update time, plus a local folder
 * id, sync state and action, and presents it through Internal as the manifest data type. Field
 * auto-detection is off, so JSON uses only the annotated fields of this class. Parceling appends
 * internalId, syncState, action, siteId, isDeleted and updateTime after the Manifest part. CREATOR
 * rebuilds a ManifestInternal by reading them in that same order.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class ManifestInternal extends Manifest implements Internal {
    @JsonProperty("mf_id")
    public long internalId;
    /**
     * Kept out of JSON and also not written to the Parcel, so it is zero in any copy rebuilt from
     * a Parcel.
     */
    @JsonIgnore
    public long internalFolderId;
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    @JsonProperty("site_id")
    public int siteId;
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_deleted")
    public boolean isDeleted;
    @JsonProperty("update_time")
    public long updateTime;

    public ManifestInternal() {
    }

    /**
     * Copies the Manifest fields only. Server id, site id, deletion flag and update time start at
     * zero or false.
     */
    public ManifestInternal(Manifest manifest) {
        uid = manifest.uid;
        mfName = manifest.mfName;
        mfAvatar = manifest.mfAvatar;
        mfType = manifest.mfType;
        orderNum = manifest.orderNum;
        createTime = manifest.createTime;
        creatorId = manifest.creatorId;
        isArchived = manifest.isArchived;
        managerId = manifest.managerId;
        completeCount = manifest.completeCount;
        isShared = manifest.isShared;
        isSystemDefault = manifest.isSystemDefault;
    }

    /**
     * super(in) must consume the Manifest part first; the reads below then follow writeToParcel
     * step for step.
     */
    public ManifestInternal(Parcel in) {
        super(in);
        this.internalId = in.readLong();
        this.syncState = in.readInt();
        this.action = in.readByte();
        this.siteId = in.readInt();
        // isDeleted travels as an int, and only exactly 1 reads back as true.
        this.isDeleted = in.readInt() == 1;
        this.updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.internalId);
        dest.writeInt(this.syncState);
        dest.writeByte(this.action);
        dest.writeInt(this.siteId);
        dest.writeInt(this.isDeleted ? 1 : 0);
        dest.writeLong(this.updateTime);
    }

    /**
     * Typed as a Creator of Manifest, but it always builds a ManifestInternal. newArray returns a
     * ManifestInternal array, so storing a plain Manifest into it throws ArrayStoreException.
     */
    public static final Creator<Manifest> CREATOR = new Creator<Manifest>() {
        @Override
        public Manifest createFromParcel(Parcel source) {
            return new ManifestInternal(source);
        }

        @Override
        public Manifest[] newArray(int size) {
            return new ManifestInternal[size];
        }
    };

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_MF;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is positive, otherwise internalId. With updateTime 0 and
     * internalId 12 the result is 12.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    /**
     * Always 0.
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
}
