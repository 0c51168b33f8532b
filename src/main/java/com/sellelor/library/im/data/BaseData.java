/*
 * Abstract base for chat message records, holding a seq and a local key plus sender info, state
 * codes, mention targets and two spare fields. Subclasses choose a layout resource, may expose a
 * content URL, and say which long-click menu features apply, often falling back to the base
 * answer. Every subclass writes these base fields first through super.writeToParcel and reads them
 * back through super(in) before its own fields, so the base field order must stay fixed.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;

/**
 * 消息基类
 */
public abstract class BaseData implements Parcelable, Comparable<BaseData> {

    protected static final String TAG = "BaseData";

    // 本地唯一标识
    public Object localId;
    public long seq;

    public long timestamp;

    public long fromUserId;
    public String fromName;
    public String fromAvatarUrl;
    public String fromDesc;         // 发送者的描述
    public boolean isFromMe;

    public int unreadNum;       // 消息未读数量

    public int msgState;        // 当前消息状态
    public int sessionType;     // 消息会话类型：单聊 群聊

    public boolean isNotice;              // 是否是通知消息
    public long[] atUsers;       // 如果非空 代表艾特某些成员

    public Object extraField1; // 备用字段1
    public Object extraField2; // 备用字段2

    public boolean isFromMe() {
        return isFromMe;
    }

    public boolean isNoticeMsg() {
        return isNotice;
    }

    /**
     * State 0 counts as a local temporary message and isPlayed checks for 4; any other code
     * matches neither.
     */
    public boolean isLocalTempMsg() {
        return msgState == 0;
    }

    /**
     * Type 1 is a single session and 2 is a group session; any other value makes both checks
     * false.
     */
    public boolean isSingleSession() {
        return sessionType == 1;
    }

    public boolean isGroupSession() {
        return sessionType == 2;
    }

    public boolean isPlayed() {
        return msgState == 4;
    }

    public Object getLocalKey() {
        return localId;
    }

    public abstract int getContentLayoutResId();

    /**
     * 子类按需覆盖，返回消息内容的地址
     */
    public String getDataContentUrl() {
        // Default for types without a content URL: it logs a warning and returns null, so callers
        // must handle null.
        LogUtil.w(TAG, "Unexpected call abstract method");
        return null;
    }

    /**
     * 子类按需覆盖，设置消息内容的地址
     */
    public void setDataContentUrl(String dataContentUrl) {
        // The default setter only logs; subclasses that don't override it never store a URL.
        LogUtil.w(TAG, "Unexpected call abstract method: %s", dataContentUrl);
    }

    /**
     * 是否支持长按菜单中的某项功能，feature 为功能编号
     */
    public boolean isSupportLongClickMenu(int feature) {
        // Base answer: feature 6 only while msgState is 0, feature 7 only for the user's own
        // messages, and feature 8 always. Every other feature is refused. Subclasses either add
        // cases and fall back here, or repeat these cases in their own switch.
        switch (feature) {
            case 6: {
                return isLocalTempMsg();
            }
            case 7: {
                return isFromMe();
            }
            case 8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseData)) {
            return false;
        }

        BaseData data = (BaseData) o;

        // A server seq decides when both sides have one above zero. For example, seq 12 and seq 12
        // are equal even if their localIds differ, and seq 12 and seq 13 are unequal even if their
        // localIds match.
        if (seq > 0 && data.seq > 0) {
            return seq == data.seq;
        }

        // Falls back to localId when either seq is zero or less; for example, seq 0 with localId
        // "a" equals seq 40 with localId "a".
        if (localId != null && data.localId != null) {
            return localId.equals(data.localId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Constant: equality may rest on seq or on localId, so neither field can feed the hash.
        return 0;
    }

    @Override
    public int compareTo(BaseData another) {
        if (another == null) {
            return -1;
        }
        // Sorts ascending by timestamp; equal timestamps keep their order.
        return Long.compare(timestamp, another.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, so a new field has to go
        // in at the same position in both places.
        dest.writeValue(this.localId);
        dest.writeLong(this.seq);
        dest.writeLong(this.timestamp);
        dest.writeLong(this.fromUserId);
        dest.writeString(this.fromName);
        dest.writeString(this.fromAvatarUrl);
        dest.writeString(this.fromDesc);
        dest.writeByte(this.isFromMe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unreadNum);
        dest.writeInt(this.msgState);
        dest.writeInt(this.sessionType);
        dest.writeByte(this.isNotice ? (byte) 1 : (byte) 0);
        dest.writeLongArray(this.atUsers);
        dest.writeValue(this.extraField1);
        dest.writeValue(this.extraField2);
    }

    public BaseData() {
    }

    protected BaseData(Parcel in) {
        this.localId = in.readValue(Object.class.getClassLoader());
        this.seq = in.readLong();
        this.timestamp = in.readLong();
        this.fromUserId = in.readLong();
        this.fromName = in.readString();
        this.fromAvatarUrl = in.readString();
        this.fromDesc = in.readString();
        this.isFromMe = in.readByte() != 0;
        this.unreadNum = in.readInt();
        this.msgState = in.readInt();
        this.sessionType = in.readInt();
        this.isNotice = in.readByte() != 0;
        this.atUsers = in.createLongArray();
        this.extraField1 = in.readValue(Object.class.getClassLoader());
        this.extraField2 = in.readValue(Object.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "BaseData{" +
                "localId=" + localId +
                ", seq=" + seq +
                ", timestamp=" + timestamp +
                ", fromUserId=" + fromUserId +
                ", fromName='" + fromName + '\'' +
                ", fromAvatarUrl='" + fromAvatarUrl + '\'' +
                ", fromDesc='" + fromDesc + '\'' +
                ", isFromMe=" + isFromMe +
                ", unreadNum=" + unreadNum +
                ", msgState=" + msgState +
                ", sessionType=" + sessionType +
                ", isNotice=" + isNotice +
                ", atUsers=" + StrUtil.longArrayToStr(atUsers) +
                ", extraField1=" + extraField1 +
                ", extraField2=" + extraField2 +
                '}';
    }
}
