/*
 * Holds an at-mention record: a message seq, the sender's id, a target id string, and the sender's
 * display name and avatar URL, passed between Android components as a Parcelable. Equality and
 * hashing use only seq and fromId, so two records that differ only in toId, fromName or
 * fromAvatarUrl act as the same key in a HashSet or map. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @信息
 */
public class AtData implements Parcelable {

    public long seq;
    public long fromId;
    public String toId;
    public String fromName;
    public String fromAvatarUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AtData)) {
            return false;
        }

        AtData AtData = (AtData) o;

        if (seq != AtData.seq) {
            return false;
        }
        return fromId == AtData.fromId;
    }

    @Override
    public int hashCode() {
        // Each 64-bit value is folded into 32 bits by XOR of its high and low halves and then
        // combined with 31. Only seq and fromId are used, the same fields equals compares.
        int result = (int) (seq ^ (seq >>> 32));
        result = 31 * result + (int) (fromId ^ (fromId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.seq);
        dest.writeLong(this.fromId);
        dest.writeString(this.toId);
        dest.writeString(this.fromName);
        dest.writeString(this.fromAvatarUrl);
    }

    public AtData() {
    }

    protected AtData(Parcel in) {
        this.seq = in.readLong();
        this.fromId = in.readLong();
        this.toId = in.readString();
        this.fromName = in.readString();
        this.fromAvatarUrl = in.readString();
    }

    public static final Creator<AtData> CREATOR = new Creator<AtData>() {
        @Override
        public AtData createFromParcel(Parcel source) {
            return new AtData(source);
        }

        @Override
        public AtData[] newArray(int size) {
            return new AtData[size];
        }
    };

    @Override
    public String toString() {
        return "AtData{" +
                "seq=" + seq +
                ", fromId=" + fromId +
                ", toId='" + toId + '\'' +
                ", fromName='" + fromName + '\'' +
                ", fromAvatarUrl='" + fromAvatarUrl + '\'' +
                '}';
    }
}
