/*
 * File message with the same six fields and parcel order as CloudFileData, shown with the plain
 * file send or receive layout. Unlike that class it overrides setDataContentUrl: a new URL is
 * logged with localId and stored in fileUrl, which getDataContentUrl then returns. Its long-click
 * switch does not call the base method, yet it gives the same answer as CloudFileData for every
 * feature.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

/**
 * 文件消息数据
 */
public class FileData extends BaseData {

    public String fileName;
    public String fileUrl;
    public int fileThumbType;
    public String fileThumb;
    public int fileSize;
    public String fileSuffix;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_file_send_item : R.layout.im_chat_file_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return fileUrl;
    }

    @Override
    public void setDataContentUrl(String dataContentUrl) {
        LogUtil.i(TAG, "set content url: localId: %s, url: %s", localId, dataContentUrl);
        // Replaces whatever fileUrl held, and passing null clears it; a later getDataContentUrl
        // returns the new value.
        fileUrl = dataContentUrl;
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

    public FileData() {
    }

    protected FileData(Parcel in) {
        super(in);
        this.fileName = in.readString();
        this.fileUrl = in.readString();
        this.fileThumbType = in.readInt();
        this.fileThumb = in.readString();
        this.fileSize = in.readInt();
        this.fileSuffix = in.readString();
    }

    public static final Creator<FileData> CREATOR = new Creator<FileData>() {
        @Override
        public FileData createFromParcel(Parcel source) {
            return new FileData(source);
        }

        @Override
        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        // Cases 6, 7 and 8 repeat the base rules here, so a change to
        // BaseData.isSupportLongClickMenu does not reach this class.
        switch (feature) {
            case 2:
            case 3:
            case 8: {
                return true;
            }
            case 6: {
                return isLocalTempMsg();
            }
            case 7: {
                return isFromMe();
            }
            default: {
                return false;
            }
        }
    }

}
