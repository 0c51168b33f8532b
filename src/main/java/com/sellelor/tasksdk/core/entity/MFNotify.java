/*
 * Carries an mf entry's id, name, task name, avatar and deleted flag between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same order: one long, three
 * strings, then one byte for the flag. Changing one method without the other shifts every later
 * value into the wrong field.
 */
package com.sellelor.tasksdk.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MFNotify implements Parcelable {
    public long mfId;
    public String mfName;
    public String taskName;
    public String mfAvatar;
    public boolean mfIsDeleted;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mfId);
        dest.writeString(this.mfName);
        dest.writeString(this.taskName);
        dest.writeString(this.mfAvatar);
        // The flag is written as 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.mfIsDeleted ? (byte) 1 : (byte) 0);
    }

    public MFNotify() {
    }

    protected MFNotify(Parcel in) {
        this.mfId = in.readLong();
        this.mfName = in.readString();
        this.taskName = in.readString();
        this.mfAvatar = in.readString();
        this.mfIsDeleted = in.readByte() != 0;
    }

    public static final Creator<MFNotify> CREATOR = new Creator<MFNotify>() {
        @Override
        public MFNotify createFromParcel(Parcel source) {
            return new MFNotify(source);
        }

        @Override
        public MFNotify[] newArray(int size) {
            return new MFNotify[size];
        }
    };

    /**
     * Lists all five fields in declaration order.
     */
    @Override
    public String toString() {
        return "MFNotify{" +
                "mfId=" + mfId +
                ", mfName='" + mfName + '\'' +
                ", taskName='" + taskName + '\'' +
                ", mfAvatar='" + mfAvatar + '\'' +
                ", mfIsDeleted=" + mfIsDeleted +
                '}';
    }
}
