/*
 * Adds the server folder id, site id, default and deletion flags, update time and local sync state
 * to a Folder, and reports them through Internal as the folder data type. Field auto-detection is
 * off, so Jackson maps this class's fields only through their @JsonProperty names, and syncState
 * and action stay out of JSON. The copy constructor moves only the Folder fields.
 */
package com.sellelor.tasksdk.core.entity.internal;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class FolderInternal extends Folder implements Internal {
    @JsonProperty("folder_id")
    public long internalId;
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    /**
     * Carried as a number in JSON and converted to a boolean by the numeric boolean serializers;
     * isDeleted below works the same way.
     */
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_system_default")
    public boolean isDefault;
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    @JsonProperty("is_deleted")
    public boolean isDeleted;
    @JsonProperty("update_time")
    public long updateTime;
    @JsonProperty("site_id")
    public int siteId;

    public FolderInternal() {
    }

    /**
     * Copies uid, name, order, creation time and creator. internalId, siteId, both flags and
     * updateTime start at zero or false.
     */
    public FolderInternal(Folder folder) {
        uid = folder.uid;
        folderName = folder.folderName;
        orderNum = folder.orderNum;
        createTime = folder.createTime;
        creatorId = folder.creatorId;
    }

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_FOLDER;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is above zero, otherwise internalId. With updateTime 0 and
     * internalId 7 the result is 7.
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

}
