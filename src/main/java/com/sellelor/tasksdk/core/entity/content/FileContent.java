/*
 * Holds the payload of a file message, mapped to snake_case JSON keys through JsonProperty and
 * passed between Android components as a Parcel. The IContent methods let callers swap in an
 * uploaded URL or thumbnail and read the URL back from fileInfo. fromCloudFileData builds an
 * instance from a CloudFileData whose fileUrl carries the name and size as JSON keys.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * 文件消息内容
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileContent implements Parcelable, IContent {

    @JsonProperty("file_id")
    public long fileId;//fileId

    @JsonProperty("file_name")
    public String fileName;

    @JsonProperty("file_size")
    public int fileSize;

    /**
     * Location of the file; updateContentUrl overwrites it and getContentUrl returns it.
     */
    @JsonProperty("file_info")
    public String fileInfo;

    @JsonProperty("file_thumb")
    public String fileThumb;

    /**
     * Set together with fileThumb by updateThumb.
     */
    @JsonProperty("file_thumb_type")
    public byte fileThumbType;

    @JsonProperty("file_duration")
    public int fileDuration;//文件时长

    @JsonProperty("file_type")
    public byte fileType;//文件类型

    @JsonProperty("file_suffix")
    public String fileSuffix;//文件后缀

    @Override
    public String toString() {
        return "FileContent{" +
                "fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileInfo='" + fileInfo + '\'' +
                ", fileThumb='" + fileThumb + '\'' +
                ", fileThumbType='" + fileThumbType + '\'' +
                ", fileDuration=" + fileDuration +
                ", fileType=" + fileType +
                ", fileSuffix='" + fileSuffix + '\'' +
                '}';
    }

    public FileContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back with the
        // same order and types; adding a field means changing both.
        dest.writeLong(this.fileId);
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeString(this.fileInfo);
        dest.writeString(this.fileThumb);
        dest.writeByte(this.fileThumbType);
        dest.writeInt(this.fileDuration);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileSuffix);
    }

    protected FileContent(Parcel in) {
        this.fileId = in.readLong();
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileInfo = in.readString();
        this.fileThumb = in.readString();
        this.fileThumbType = in.readByte();
        this.fileDuration = in.readInt();
        this.fileType = in.readByte();
        this.fileSuffix = in.readString();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<FileContent> CREATOR = new Parcelable.Creator<FileContent>() {
        @Override
        public FileContent createFromParcel(Parcel source) {
            return new FileContent(source);
        }

        @Override
        public FileContent[] newArray(int size) {
            return new FileContent[size];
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
        // Logs the new values, then replaces fileType and fileInfo together so they stay paired.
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

    @Override
    public String getContentUrl() {
        return fileInfo;
    }

    public static FileContent fromCloudFileData(CloudFileData cloudFileData) {
        FileContent dentryContent = new FileContent();
        // fileUrl is read as JSON: filename and filesize are pulled from it by key, while the
        // whole string is also kept as fileInfo.
        dentryContent.fileName = JSONUtil.getValueByKey(cloudFileData.fileUrl, "filename");
        dentryContent.fileSize = StrUtil.stringToInt(JSONUtil.getValueByKey(cloudFileData.fileUrl, "filesize"));

        dentryContent.fileInfo = cloudFileData.fileUrl;
        // fileType is fixed to Constants.FILE_TYPE_YUNPAN, and the suffix is derived from the
        // extracted name, so fileSuffix depends on the filename key being present.
        dentryContent.fileType = Constants.FILE_TYPE_YUNPAN;
        dentryContent.fileSuffix = FileUtil.getFileSuffix(dentryContent.fileName);
        return dentryContent;
    }
}
