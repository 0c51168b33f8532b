/*
 * Cloud file message holding a name, URL, thumbnail type and data, size and suffix, shown in a
 * send or receive item chosen by isFromMe. Its six fields go into the parcel after the base fields
 * and are read back in the same order. getDataContentUrl returns fileUrl, but the setter is
 * inherited, so setDataContentUrl only logs and leaves fileUrl unchanged.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.library.im.R;

/**
 * 云文件消息数据
 */
public class CloudFileData extends BaseData {

    public String fileName;
    public String fileUrl;
    public int fileThumbType;
    public String fileThumb;
    public int fileSize;
    public String fileSuffix;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_cloudfile_send_item : R.layout.im_chat_cloudfile_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return fileUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fileName);
        dest.writeString(this.fileUrl);
        dest.writeInt(this.fileThumbType);
        dest.writeString(this.fileThumb);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileSuffix);
    }

    public CloudFileData() {
    }

    protected CloudFileData(Parcel in) {
        super(in);
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.fileThumbType = in.readInt();
        this.fileThumb = in.readString();
        this.fileSize = in.readInt();
        this.fileSuffix = in.readString();
    }

    public static final Creator<CloudFileData> CREATOR = new Creator<CloudFileData>() {
        @Override
        public CloudFileData createFromParcel(Parcel source) {
            return new CloudFileData(source);
        }

        @Override
        public CloudFileData[] newArray(int size) {
            return new CloudFileData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        // Features 2 and 3 are granted outright. Every other feature takes the base answer, so 6,
        // 7 and 8 follow BaseData and the rest are refused.
        if (feature == 2) {
            return true;
        }
        if (feature == 3) {
            return true;
        }
        return super.isSupportLongClickMenu(feature);
    }
}
