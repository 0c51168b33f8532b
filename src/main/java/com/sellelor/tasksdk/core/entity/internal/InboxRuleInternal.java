/*
 * Pairs an InboxRule with its server id, target folder, creator, deletion flag, update time and
 * local sync state, and exposes them through Internal as the inbox rule data type. getNoSendMsg
 * returns the stored noSendMsg field rather than a constant. noSendMsg, syncState and action are
 * kept out of JSON.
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
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressLint("ParcelCreator")
public class InboxRuleInternal extends InboxRule implements Internal {
    @JsonProperty("rule_id")
    public long internalId;
    @JsonIgnore
    public int syncState;
    @JsonIgnore
    public byte action;
    @JsonProperty("is_deleted")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isDeleted;
    @JsonIgnore
    public int noSendMsg;
    @JsonProperty("update_time")
    public long updateTime;
    /**
     * creatorId, fromManagerId, isApplyNow and createTime are declared in this class, so their
     * JSON names bind to these fields here.
     */
    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("target_folder_id")
    public long targetFolderId;
    @JsonProperty("from_manager_id")
    public long fromManagerId;
    @JsonProperty("is_apply_now")
    @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class)
    @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class)
    public boolean isApplyNow;
    @JsonProperty("create_time")
    public long createTime;

    public InboxRuleInternal() {
    }

    /**
     * Each right-hand side reads the field through the InboxRule type. Each assignment writes the
     * same-named field declared in this class, which hides the inherited one. internalId,
     * targetFolderId and creatorId are left at zero.
     */
    public InboxRuleInternal(InboxRule rule) {
        uid = rule.uid;
        fromManagerId = rule.fromManagerId;
        isApplyNow = rule.isApplyNow;
        createTime = rule.createTime;
    }

    @Override
    public long getDataId() {
        return internalId;
    }

    @Override
    public byte getDataType() {
        return Constants.DATA_TYPE_INBOX_RULE;
    }

    @Override
    public byte getAction() {
        return action;
    }

    /**
     * Returns updateTime when it is positive, otherwise internalId. With updateTime 0 and
     * internalId 3 the result is 3.
     */
    @Override
    public long getJobId() {
        return updateTime > 0 ? updateTime : internalId;
    }

    /**
     * Returns whatever value was stored: 0 unless set, and never read from or written to JSON.
     */
    @Override
    public int getNoSendMsg() {
        return noSendMsg;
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
