/*
 * Records one member's settings for one manifest, keyed locally by mfUid and memberId. mfUid and
 * folderUid are ignored by JSON, so only local code fills them, while the state, disturb, order
 * and new flags map to server keys.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 清单与成员的关系表
 * 1.清单免打扰
 * 2.清单排序
 */
@SuppressWarnings("unused")
public class MfMemRelation
{

    /**
     * Manifest.uid
     */
    @JsonIgnore public String mfUid;

    /**
     * id of Member
     */
    @JsonProperty("member_id") public long memberId;

    /**
     * true：正常
     * false：移出
     */
    @JsonProperty("mem_state") @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class) @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class) public boolean memState;

    /**
     * Converted between JSON and boolean by the same numeric boolean serializers as memState.
     */
    @JsonProperty("is_disturb") @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class) @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class) public boolean isDisturb;

    /**
     * Folder.uid
     */
    @JsonIgnore public String folderUid;

    /**
     * 顺序
     */
    @JsonProperty("order_num") public long orderNum;

    @JsonProperty("new_flag") @JsonDeserialize(using = JacksonUtil.NumericBooleanDeserializer.class) @JsonSerialize(using = JacksonUtil.NumericBooleanSerializer.class) public boolean isNewFlag;

    public MfMemRelation()
    {
    }

    /**
     * Sets only the two key fields. memState, isDisturb and isNewFlag start false, orderNum starts
     * at 0, and folderUid stays null until it is assigned.
     */
    public MfMemRelation(String mfUid, long memberId)
    {
        this.mfUid = mfUid;
        this.memberId = memberId;
    }

    @Override
    public String toString() {
        return "MfMemRelation{" +
                ", mfUid='" + mfUid + '\'' +
                ", memberId=" + memberId +
                ", memState=" + memState +
                ", isDisturb=" + isDisturb +
                ", folderUid='" + folderUid + '\'' +
                ", orderNum=" + orderNum +
                ", isNewFlag=" + isNewFlag +
                '}';
    }
}
