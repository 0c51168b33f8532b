/*
 * Holds the payload of a video message, including its duration, mapped to snake_case JSON keys and
 * written to an Android Parcel. updateContentUrl and updateThumb replace the location and
 * thumbnail as pairs, and getContentUrl returns fileInfo. fromData copies a VideoData into a new
 * instance marked Constants.FILE_TYPE_FS_URL, URL-encoding the thumbnail when it is base64.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoContent implements Parcelable, IContent {

    /**
     * Declared first but written last to the Parcel, after fileThumbType.
     */
    @JsonProperty("file_duration")
    public int fileDuration;//文件时长

    @JsonProperty("file_name")
    public String fileName;//文件名称

    @JsonProperty("file_size")
    public int fileSize;

    /**
     * Location of the video; updateContentUrl replaces it.
     */
    @JsonProperty("file_info")
    public String fileInfo;

    @JsonProperty("file_thumb")
    public String fileThumb;

    @JsonProperty("file_thumb_type")
    public byte fileThumbType;

    @JsonProperty("file_type")
    public byte fileType;//文件类型

    @Override
    public String toString() {
        return "VideoContent{" +
                "fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType='" + fileType + '\'' +
                ", fileInfo='" + fileInfo + '\'' +
                ", fileThumb='" + fileThumb + '\'' +
                ", fileThumbType='" + fileThumbType + '\'' +
                ", fileDuration=" + fileDuration +
                '}';
    }

    public VideoContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor field for field; a new field has to be added at
        // the same position in both.
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte(this.fileThumbType);
        dest.writeInt(this.fileDuration);
    }

    protected VideoContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
        this.fileDuration = in.readInt();
    }

    /**
     * Android recreates instances and arrays through this, using the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VideoContent> CREATOR = new Parcelable.Creator<VideoContent>() {
        @Override
        public VideoContent createFromParcel(Parcel source) {
            return new VideoContent(source);
        }

        @Override
        public VideoContent[] newArray(int size) {
            return new VideoContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    @Override
    public void updateContentUrl(byte fileType, String contentUrl) {
        // Logs, then replaces fileType and fileInfo together.
        LogUtil.i(TAG, "fileType: %d, contentUrl: %s", fileType, contentUrl);

        this.fileType = fileType;
        this.fileInfo = contentUrl;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        LogUtil.i(TAG, "thumbType: %d, thumb: %s", thumbType, thumb);

        this.fileThumbType = thumbType;
        this.fileThumb = thumb;
    }

    public static VideoContent fromData(VideoData videoData) {
        VideoContent videoContent = new VideoContent();
        videoContent.fileName = videoData.mediaFileName;
        videoContent.fileSize = videoData.mediaSize;
        videoContent.fileInfo = videoData.mediaDownUrl;
        videoContent.fileDuration = videoData.mediaDuration;
        // The cast keeps only the low eight bits of mediaThumbType.
        videoContent.fileThumbType = (byte) videoData.mediaThumbType;
        // fileType is fixed to Constants.FILE_TYPE_FS_URL, whatever the source.
        videoContent.fileType = Constants.FILE_TYPE_FS_URL;
        // A base64 thumbnail is stored URL-encoded through StrUtil.urlEncode; any other thumbnail
        // is stored unchanged.
        if (videoData.isBase64Thumb()) {
            videoContent.fileThumb = StrUtil.urlEncode(videoData.mediaThumb);
        } else {
            videoContent.fileThumb = videoData.mediaThumb;
        }
        return videoContent;
    }

    @Override
    public String getContentUrl() {
        // Returns the same field updateContentUrl writes, so a replaced URL is seen at once.
        return fileInfo;
    }
}
