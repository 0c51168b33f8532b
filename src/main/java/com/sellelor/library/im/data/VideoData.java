/*
 * Video message holding a file name, download URL, duration, thumbnail type and data, and size.
 * The content URL methods read and write mediaDownUrl, and each change is logged with the
 * message's localId. Its six fields follow the base fields in the parcel, with mediaDuration
 * between mediaDownUrl and mediaThumbType. writeToParcel and the Parcel constructor must keep that
 * order in step, or every later field is read at the wrong position.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.R;

/**
 * 视频消息数据
 */
public class VideoData extends BaseData {

    public String mediaFileName;
    public String mediaDownUrl;
    public int mediaDuration;
    public int mediaThumbType;
    public String mediaThumb;
    public int mediaSize;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_video_send_item : R.layout.im_chat_video_receive_item;
    }

    @Override
    public String getDataContentUrl() {
        return mediaDownUrl;
    }

    @Override
    public void setDataContentUrl(String dataContentUrl) {
        LogUtil.i(TAG, "set content url: localId: %s, url: %s", localId, dataContentUrl);
        // Overwrites mediaDownUrl, which getDataContentUrl then returns; passing null clears it.
        mediaDownUrl = dataContentUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mediaFileName);
        dest.writeString(this.mediaDownUrl);
        dest.writeInt(this.mediaDuration);
        dest.writeInt(this.mediaThumbType);
        dest.writeString(this.mediaThumb);
        dest.writeInt(this.mediaSize);
    }

    public VideoData() {
    }

    protected VideoData(Parcel in) {
        super(in);
        this.mediaFileName = in.readString();
        this.mediaDownUrl = in.readString();
        this.mediaDuration = in.readInt();
        this.mediaThumbType = in.readInt();
        this.mediaThumb = in.readString();
        this.mediaSize = in.readInt();
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };

    public boolean isURLThumb() {
        // Uses the same coding as ImageData: 0 for a URL thumbnail, 1 for Base64 data, and
        // anything else is neither.
        return mediaThumbType == 0;
    }

    public boolean isBase64Thumb() {
        return mediaThumbType == 1;
    }

    @Override
    public String toString() {
        // mediaThumb goes through StrUtil.subString with 0 and 20 before it is printed, and the
        // base toString is added at the end.
        return "VideoData{" +
                "mediaFileName='" + mediaFileName + '\'' +
                ", mediaDownUrl='" + mediaDownUrl + '\'' +
                ", mediaDuration=" + mediaDuration +
                ", mediaThumbType=" + mediaThumbType +
                ", mediaThumb='" + StrUtil.subString(mediaThumb, 0, 20) + '\'' +
                ", mediaSize=" + mediaSize +
                "} " + super.toString();
    }

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        boolean result;
        // Grants 2, 3 and 8 outright, but not 1 as ImageData does. Features 6 and 7 follow the
        // base conditions, and any other number returns false.
        switch (feature) {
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
