/*
 * Animated emoji message storing a type code, a path with its path type, a package id and an index
 * string. Its five fields follow the base fields in the parcel, in one order shared by
 * writeToParcel and the Parcel constructor. It does not override the content URL methods, so
 * getDataContentUrl logs a warning and returns null.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.library.im.R;

/**
 * 动态表情数据
 */
public class DyEmojiData extends BaseData {

    public int type;
    public String path;
    public int pathType;
    public String packageId;
    public String emIndex;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_dyemoji_send_item : R.layout.im_chat_dyemoji_receive_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.path);
        dest.writeInt(this.pathType);
        dest.writeString(this.packageId);
        dest.writeString(this.emIndex);
    }

    public DyEmojiData() {
    }

    protected DyEmojiData(Parcel in) {
        super(in);
        this.type = in.readInt();
        this.path = in.readString();
        this.pathType = in.readInt();
        this.packageId = in.readString();
        this.emIndex = in.readString();
    }

    public static final Creator<DyEmojiData> CREATOR = new Creator<DyEmojiData>() {
        @Override
        public DyEmojiData createFromParcel(Parcel source) {
            return new DyEmojiData(source);
        }

        @Override
        public DyEmojiData[] newArray(int size) {
            return new DyEmojiData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        // Adds feature 2 on top of the base rules for features 6, 7 and 8.
        if (feature == 2) {
            return true;
        }
        return super.isSupportLongClickMenu(feature);
    }
}
