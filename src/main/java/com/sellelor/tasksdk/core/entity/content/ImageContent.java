/*
 * Holds the payload of an image message, mapped to snake_case JSON keys and written to an Android
 * Parcel. updateContentUrl and updateThumb replace the location and thumbnail fields as pairs, and
 * getContentUrl reads fileInfo back. fromData copies an ImageData into a new instance and marks it
 * with Constants.FILE_TYPE_FS_URL.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * Unknown JSON keys are skipped when reading, so payloads with extra fields still map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageContent implements Parcelable, IContent {

    @JsonProperty("file_name")
    public String fileName;  //文件名

    @JsonProperty("file_size")
    public int fileSize; //文件大小

    @JsonProperty("file_type")
    public byte fileType;  //文件类型

    /**
     * Location of the image; updateContentUrl replaces it and getContentUrl returns it.
     */
    @JsonProperty("file_info")
    public String fileInfo; //文件地址信息

    @JsonProperty("file_thumb")
    public String fileThumb; //文件缩略（图）信息

    @JsonProperty("file_thumb_type")
    public byte fileThumbType;  //文件缩略（图）类型

    @Override
    public String toString() {
        return "ImageContent{" +
                "fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType='" + fileType + '\'' +
                ", fileInfo='" + fileInfo + '\'' +
                ", fileThumb='" + fileThumb + '\'' +
                ", fileThumbType='" + fileThumbType + '\'' +
                '}';
    }

    public ImageContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly; it differs from FileContent,
        // which starts with fileId, so the two cannot be read in place of each other.
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte(this.fileThumbType);
    }

    protected ImageContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
    }

    /**
     * Android uses this to recreate instances and arrays from a Parcel via the protected
     * constructor.
     */
    public static final Parcelable.Creator<ImageContent> CREATOR = new Parcelable.Creator<ImageContent>() {
        @Override
        public ImageContent createFromParcel(Parcel source) {
            return new ImageContent(source);
        }

        @Override
        public ImageContent[] newArray(int size) {
            return new ImageContent[size];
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
        // Logs, then overwrites fileType and fileInfo; getContentUrl returns the new value
        // afterwards.
        LogUtil.i(TAG, "fileType: %d, contentUrl: %s", fileType, contentUrl);

        this.fileType = fileType;
        this.fileInfo = contentUrl;
    }

    @Override
    public String getContentUrl() {
        return fileInfo;
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        LogUtil.i(TAG, "thumbType: %d, thumb: %s", thumbType, thumb);

        this.fileThumbType = thumbType;
        this.fileThumb = thumb;
    }

    public static ImageContent fromData(ImageData imageData) {
        ImageContent imageContent = new ImageContent();
        imageContent.fileName = imageData.mediaFileName;
        imageContent.fileSize = imageData.mediaSize;
        imageContent.fileInfo = imageData.mediaDownUrl;
        // The cast to byte keeps only the low eight bits of mediaThumbType.
        imageContent.fileThumbType = (byte) imageData.mediaThumbType;
        // fileType is always Constants.FILE_TYPE_FS_URL here, whatever the source data holds.
        imageContent.fileType = Constants.FILE_TYPE_FS_URL;
        if (imageData.isBase64Thumb()) {
            imageContent.fileThumb = imageData.mediaThumb;
        } else {
            imageContent.fileThumb = imageData.mediaThumb;
        }
        return imageContent;
    }
}
