/*
 * Parsed filter settings for a smart list, turned into query conditions by getter methods.
 * Negative start, creator or executor values act as placeholders that the getters replace with
 * today's midnight or the current user id from CacheManager. The byte flags are reduced to
 * booleans or a -1 sentinel. getEndTimeCondition builds on getStartTimeCondition, so a placeholder
 * start also moves an end derived from duration.
 */
package com.sellelor.tasksdk.core.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.core.CacheManager;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmartFilterRule{

    @JsonProperty("start_time")
    public long startTime;
    @JsonProperty("end_time")
    public long endTime;
    @JsonProperty("duration")
    public long duration;
    @JsonProperty("creator_id")
    public long creatorId;
    @JsonProperty("executor_id")
    public long executorId;
    @JsonProperty("atten_mem_id")
    public long attentionId;
    @JsonProperty("mf_id")
    public long mfId;
    @JsonProperty("is_star")
    public byte isStar; //0非星标，1星标
    @JsonProperty("is_complete")
    public byte isComplete; //0未完成，1完成
    @JsonProperty("is_show_expired")
    public byte isShowExpired; //0不展示，1展示
    @JsonProperty("group_by")
    public byte groupBy; //0不分组，1清单分组，2日期分组

    /**
     * A negative start means today and resolves to the midnight value from DateUtil; zero and
     * positive values pass through unchanged.
     */
    public long getStartTimeCondition(){
        if(startTime < 0){
            return DateUtil.getToday00TimeMillis();
        }
        return startTime;
    }

    /**
     * With no end set and a positive duration, the end is start plus duration minus 1000. For
     * example, start T and duration 86400000 give T + 86399000, one second short of the full span.
     */
    public long getEndTimeCondition(){
        if(endTime <= 0 && duration > 0){
            return getStartTimeCondition() + (duration - 1000);
        }
        return endTime;
    }

    /**
     * A negative creator id resolves to the current user from the CacheManager singleton; the
     * executor id below follows the same rule.
     */
    public long getCreatorIdCondition(){
        if(creatorId < 0){
            return CacheManager.instance().getUserId();
        }
        return creatorId;
    }

    public long getExecutorIdCondition(){
        if(executorId < 0){
            return CacheManager.instance().getUserId();
        }
        return executorId;
    }

    public long getAttentionIdCondition(){
        return attentionId;
    }

    public long getMfIdCondition(){
        return mfId;
    }

    public boolean isStar(){
        return isStar == 1;
    }

    /**
     * Only 0 or 1 pass through; any other byte returns -1.
     */
    public byte getCompleteCondition(){
        if(isComplete == 0 || isComplete == 1){
            return isComplete;
        }
        return -1;
    }

    public boolean isShowExpired(){
        return isShowExpired == 1;
    }

    public boolean isGroupByMf(){
        return groupBy == 1;
    }

    public boolean isGroupByDate(){
        return groupBy == 2;
    }

    @Override
    public String toString() {
        return "SmartFilterRule{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", duration=" + duration +
                ", creatorId=" + creatorId +
                ", executorId=" + executorId +
                ", attentionId=" + attentionId +
                ", mfId=" + mfId +
                ", isStar=" + isStar +
                ", isComplete=" + isComplete +
                ", isShowExpired=" + isShowExpired +
                ", groupBy=" + groupBy +
                '}';
    }
}
