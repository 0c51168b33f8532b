/*
 * Describes one call log entry as a plain object whose public fields are read and written directly
 * by DAO, search and display code. Direction, outcome and mode are byte codes from CallConstants,
 * and the is... helpers each compare one field to one code. Ordering uses the start time, while
 * equality and hashing use only userId and contactType. So two different calls to the same contact
 * are equal yet can sort apart. Records are Serializable so they can travel in intents, and clone
 * makes a shallow field copy.
 */
package com.sellelor.uc.biz.call;

import java.io.Serializable;

/**
 * 呼叫记录
 */
public class CallRecord
        implements Serializable, Cloneable, Comparable<CallRecord>
{
    private static final String TAG = "CallRecord";

    /**
     * uuid
     */
    public String callUUID;

    /**
     * callMode 呼叫类型，0：pbx呼叫；1：uc呼叫
     */
    public byte callMode;

    /**
     * phoneNumber 呼叫号码:表示呼叫的目标，可以是全网通pbx号码，也可是pbx号码+分机号，还可以是手机号码。
     */
    public String phoneNumber;

    /**
     * callType
     */
    public byte callType;

    /**
     * callResult
     */
    public byte callResult;

    /**
     * 呼叫起始时间
     */
    public long timestamp;

    /**
     * 呼叫时长。秒为单位
     */
    public int duration;

    /**
     * 被呼号码对应用户
     */
    public int userId;

    /**
     * 本地数据库ID
     */
    public int id;

    /**
     * 展示的名称
     */
    public String userName;

    public int loginId;

    /**
     * 该类型的记录是否包含视频
     */
    public boolean hasVideo;

    public int recordType;

    /**
     * 呼叫记录分组的条数，一般情况为1
     */
    public int recordCount;

    /**
     * 呼叫记录好友对应的类型：UC用户、本地地址簿联系人
     */
    public int contactType;


    public CallRecord()
    {
        // Every record starts as a group of one, so canShowCount stays false until recordCount is
        // raised above 1.
        recordCount = 1;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("CallRecord{");
        sb.append("id=").append(id);
        sb.append(", callMode=").append(callMode);
        sb.append(", phoneNumber='").append(phoneNumber).append('\'');
        sb.append(", callType=").append(callType);
        sb.append(", callResult=").append(callResult);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", duration=").append(duration);
        sb.append(", userId=").append(userId);
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", callUUID='").append(callUUID).append('\'');
        sb.append(", recordType=").append(recordType);
        sb.append(", hasVideo=").append(hasVideo);
        sb.append(", contactType=").append(contactType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns true for every CallRecord.
     */
    public boolean hasRecord()
    {
        return true;
    }

    /**
     * 按timestamp排序
     */
    @Override
    public int compareTo(CallRecord another)
    {
        // Any record compares greater than null.
        if (another == null)
        {
            return 1;
        }
        // Sorts ascending by start time. With timestamps 1000 and 400 this returns 1, so the
        // later record sorts after the earlier one.
        return this.timestamp < another.timestamp ? -1 : (this.timestamp == another.timestamp ? 0 : 1);
    }

    /**
     * 是否是本地地址
     *
     * @return true:本地地址false否
     */
    public boolean isLocalAddrRecord()
    {
        return contactType == CallConstants.CALL_CONTACT_TYPE_LOCALADDR;
    }

    /**
     * 是否是陌生的号码呼入
     *
     * @return true:陌生的号码呼入false否
     */
    public boolean isUnknownNumberRecord()
    {
        return (contactType == CallConstants.CALL_CONTACT_TYPE_UNKNOWN);
    }

    /**
     * 是否是UC地址Record
     *
     * @return true:UC地址false其他类型
     */
    public boolean isUCAddrRecord()
    {
        return contactType == CallConstants.CALL_CONTACT_TYPE_UC;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CallRecord that = (CallRecord) o;

        // Only userId and contactType decide equality; phoneNumber, timestamp and callUUID are
        // ignored. hashCode uses the same two fields to keep the equals/hashCode contract, e.g.
        // userId 5 with contactType 2 hashes to 31*5+2 = 157.
        if (userId != that.userId)
        {
            return false;
        }
        if (contactType != that.contactType)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = userId;
        result = 31 * result + contactType;
        return result;
    }

    @Override
    public Object clone()
    {
        CallRecord obj = null;
        try
        {
            // Object.clone copies each field value, so the String fields of the copy refer to the
            // same string objects.
            obj = (CallRecord) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Because the class implements Cloneable, super.clone does not throw here; if it ever
            // did, null would be returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * A callType or callMode outside the CallConstants codes makes both helpers of each pair
     * return false.
     */
    public boolean isOutCall()
    {
        return callType == CallConstants.CALL_TYPE_OUT;
    }

    public boolean isInComingCall()
    {
        return callType == CallConstants.CALL_TYPE_IN;
    }

    public boolean isPBXCall()
    {
        return callMode == CallConstants.CALL_MODE_PBX;
    }

    public boolean isUCCall()
    {
        return callMode == CallConstants.CALL_MODE_UC;
    }

    public boolean canShowCount()
    {
        return recordCount > 1;
    }
}
