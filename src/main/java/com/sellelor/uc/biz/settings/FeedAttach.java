/*
 * Describes one file attached to feedback, passed between Android components as a Parcelable. The
 * path constructor sets fileType to 1, while the no-argument constructor leaves it 0. Equality and
 * hashing use only filePath.
 */
package com.sellelor.uc.biz.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedAttach implements Parcelable {

    /**
     * 文件路径
     */
    public String filePath;

    /**
     * 附件类型
     */
    public int fileType;

    public FeedAttach(String filePath) {
        this.filePath = filePath;
        this.fileType = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: path first, then type.
        dest.writeString(filePath);
        dest.writeInt(fileType);
    }

    public FeedAttach() {

    }

    protected FeedAttach(Parcel in) {
        this.filePath = in.readString();
        this.fileType = in.readInt();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<FeedAttach> CREATOR = new Parcelable.Creator<FeedAttach>() {
        @Override
        public FeedAttach createFromParcel(Parcel source) {
            return new FeedAttach(source);
        }

        @Override
        public FeedAttach[] newArray(int size) {
            return new FeedAttach[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof FeedAttach)) {
            return false;
        }

        FeedAttach that = (FeedAttach) o;

        // fileType is ignored, so two attachments with the same path but different types are
        // equal.
        return filePath != null ? filePath.equals(that.filePath) : that.filePath == null;

    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }

}
