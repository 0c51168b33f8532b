/*
 * Image message holding a file name, download URL, thumbnail type flag, thumbnail data and size.
 * The content URL methods read and write mediaDownUrl, and each set is logged with localId. Its
 * five fields are parcelled after the base fields, in one order shared by writeToParcel and the
 * Parcel constructor. The thumbnail kind comes from mediaThumbType, and the long-click switch
 * stands alone instead of falling back to BaseData.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.R;

/**
 * 图片消息数据
 */
public class ImageData extends BaseData {

    public String mediaFileName;
    public String mediaDownUrl;
    public int mediaThumbType;
    public String mediaThumb;
    public int mediaSize;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_image_send_item : R.layout.im_chat_image_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return mediaDownUrl;
    }

    @Override
    public void setDataContentUrl(String dataContentUrl) {
        LogUtil.i(TAG, "set content url: localId: %s, url: %s", localId, dataContentUrl);
        mediaDownUrl = dataContentUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mediaFileName);
        dest.writeString(this.mediaDownUrl);
        dest.writeInt(this.mediaThumbType);
        dest.writeString(this.mediaThumb);
        dest.writeInt(this.mediaSize);
    }

    public ImageData() {
    }

    protected ImageData(Parcel in) {
        super(in);
        this.mediaFileName = in.readString();
        this.mediaDownUrl = in.readString();
        this.mediaThumbType = in.readInt();
        this.mediaThumb = in.readString();
        this.mediaSize = in.readInt();
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel source) {
            return new ImageData(source);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };

    public boolean isURLThumb() {
        // Type 0 marks a URL thumbnail and type 1 Base64 data; any other value makes both checks
        // false.
        return mediaThumbType == 0;
    }

    public boolean isBase64Thumb() {
        return mediaThumbType == 1;
    }

    @Override
    public String toString() {
        // Unlike the other fields, mediaThumb goes through StrUtil.subString with 0 and 20 before
        // it is printed. The base fields are added after this class's own.
        return "ImageData{" +
                "mediaFileName='" + mediaFileName + '\'' +
                ", mediaDownUrl='" + mediaDownUrl + '\'' +
                ", mediaThumbType=" + mediaThumbType +
                ", mediaThumb='" + StrUtil.subString(mediaThumb, 0, 20) + '\'' +
                ", mediaSize=" + mediaSize +
                "} " + super.toString();
    }

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        boolean result;
        // Unlike VideoData, this grants feature 1, and it grants 2, 3 and 8 outright as well.
        // Features 6 and 7 follow the base conditions, and any other number returns false
        // directly.
        switch (feature) {
            case 1:
            case 2:
            case 3:
            case 8: {
                result = true;
                break;
            }
            case 6: {
                result = isLocalTempMsg();
                break;
            }
            case 7: {
                result = isFromMe();
                break;
            }
            default: {
                return false;
            }
        }
        return result;
    }
}
