/*
 * Represents a notification or message linked to a task and a manifest, carried as JSON from the
 * server and across Parcels. dataContent holds a JSON payload whose shape depends on msgType;
 * getContent and getAtUsersArray decode it on each call instead of caching it. Several shortcut
 * methods check whether this instance is really a NotifyInternal and delegate to it, otherwise
 * returning fixed defaults. Identity is the local uid, and null uids are treated as equal.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.MsgConstants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;

public class Notify implements Parcelable, ILocal
{
    private static final String TAG = "Notify";

    @JsonIgnore public String uid;

    @JsonIgnore public String taskUid;

    @JsonProperty("data_sub_type") public byte dataSubType;

    @JsonProperty("action") public byte dataAction;

    @JsonProperty("operate_user_id") public long operateUserId;

    @JsonProperty("data_content") public String dataContent;

    @JsonProperty("create_time") public long createTime;

    @JsonIgnore public String mfUid;

    @JsonProperty("msg_type") public byte msgType;

    @JsonProperty("operate_user_name") public String operateUserName;

    @JsonProperty("msg_state") public byte msgState;

    /**
     * Starts at -1 on each new instance and is excluded from JSON.
     */
    @JsonIgnore public int unreadCount = -1;


    public Notify()
    {

    }

    /**
     * Reads eleven values in the order writeToParcel writes them; the byte fields come back as
     * signed bytes.
     */
    protected Notify(Parcel in)
    {
        uid = in.readString();
        taskUid = in.readString();
        dataSubType = in.readByte();
        dataAction = in.readByte();
        operateUserId = in.readLong();
        dataContent = in.readString();
        createTime = in.readLong();
        mfUid = in.readString();
        msgType = in.readByte();
        operateUserName = in.readString();
        msgState = in.readByte();
    }

    @Override public String getLocalID()
    {
        return uid;
    }

    @Override public void setLocalID(String localID)
    {
        this.uid = localID;
    }

    /**
     * Returns the mentioned user ids only for text messages whose dataContent deserializes to a
     * TextContent. Any other msgType, or a null deserialization result, yields null rather than an
     * empty array.
     */
    public long[] getAtUsersArray()
    {
        // msg type 1 carries a TextContent
        if (msgType == MsgConstants.MSG_TYPE_TEXT)
        {
            TextContent textContent = JacksonUtil.deserialize(dataContent,TextContent.class);
            if (textContent != null)
            {
                return textContent.atUserIds;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Notify{" +
                "uid='" + uid + '\'' +
                ", taskUid='" + taskUid + '\'' +
                ", dataSubType=" + dataSubType +
                ", dataAction=" + dataAction +
                ", operateUserId=" + operateUserId +
                ", dataContent='" + dataContent + '\'' +
                ", createTime=" + createTime +
                ", mfUid='" + mfUid + '\'' +
                ", msgType=" + msgType +
                ", operateUserName='" + operateUserName + '\'' +
                ", msgState=" + msgState +
                '}';
    }

    /**
     * Compares only uid. Two notifies with null uids are equal, and a null uid never equals a
     * non-null one.
     */
    @Override public boolean equals(Object other)
    {
        if (this == other)
            return true;

        if (!(other instanceof Notify))
            return false;

        Notify that = (Notify) other;
        return this.uid != null ? this.uid.equals(that.uid) : that.uid == null;
    }

    /**
     * Returns 0 for a null uid so the hash stays consistent with equals.
     */
    @Override public int hashCode()
    {
        return uid != null ? uid.hashCode() : 0;
    }

    /**
     * ---------------------------------------------------------------------------
     * shortcut methods
     */

    public long getInternalMfId()
    {
        // Relies on the runtime type: only a NotifyInternal carries the internal ids, and a plain
        // Notify reports 0.
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).internalMfId;
        }
        else
            return 0;
    }


    public long getInternalDataId()
    {
        // Returns the subclass's internalTaskId, so the data id here is the internal task id.
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).internalTaskId;
        }
        else
            return 0;
    }

    /**
     * 内部 通知消息排序 获取递增序列号
     */
    public long getSeq()
    {
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).internalId;
        }
        else
            return 0;
    }

    /**
     * Compares against the user id held by the CacheManager singleton, so the result depends on
     * which user is cached at call time.
     */
    public boolean isFromMe()
    {
        return operateUserId == CacheManager.instance().getUserId();
    }

    /**
     * True for IM-subtype items whose msgType is anything other than the notice type.
     */
    public boolean isImType()
    {
        return dataSubType == Constants.DATA_TYPE_IM && msgType != MsgConstants.MSG_TYPE_NOTICE;
    }

    public boolean isImVoiceMsg() {
        return dataSubType == Constants.DATA_TYPE_IM && msgType == MsgConstants.MSG_TYPE_VOICE;
    }

    /**
     * A plain Notify never needs sync but can always be saved and shown; a NotifyInternal decides
     * each of these for itself.
     */
    public boolean needSync()
    {
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).needSync();
        }
        return false;
    }

    public boolean canSave()
    {
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).canSave();
        }

        return true;
    }

    public boolean canCallerShow()
    {
        if (this instanceof NotifyInternal)
        {
            return ((NotifyInternal) this).canCallerShow();
        }

        return true;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(uid);
        dest.writeString(taskUid);
        dest.writeByte(dataSubType);
        dest.writeByte(dataAction);
        dest.writeLong(operateUserId);
        dest.writeString(dataContent);
        dest.writeLong(createTime);
        dest.writeString(mfUid);
        dest.writeByte(msgType);
        dest.writeString(operateUserName);
        dest.writeByte(msgState);
    }

    public IContent getContent()
    {
        // Looks up the payload class from msgType. An unmapped type is logged as a warning and
        // yields null, as does a null deserialization result.
        Class cls = NotifyUtil.getContentClass(msgType);
        if (cls == null)
        {
            LogUtil.w(TAG,"unknown msgtype: %d", msgType);
            return null;
        }
        IContent content = (IContent)JacksonUtil.deserialize(dataContent,cls);
        if (content != null)
            return  content;
        return null;
    }
}
