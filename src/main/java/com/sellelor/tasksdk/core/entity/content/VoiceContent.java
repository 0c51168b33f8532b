/*
 * Holds the details of one voice message file and moves them between three forms: an IM VoiceData
 * record, JSON through Jackson, and an Android Parcel. fromData fills a fresh instance from a
 * VoiceData. writeToParcel and the Parcel constructor must keep the same field order. The IContent
 * methods read and replace the single location kept in fileInfo.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.util.JacksonUtil;

/**
 * <p>
 *     语音消息内容
 * <p>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoiceContent implements Parcelable, IContent {

   ///< item data
    @JsonProperty("file_name")
    public String fileName;             /// 文件名
    
    @JsonProperty("file_size")
    public int fileSize;                /// 文件大小
    
    /**
     * Set to Constants.FILE_TYPE_FS_URL by fromData and parceled as a single byte.
     */
    @JsonProperty("file_type")
    public byte fileType;               /// 文件类型
    
    @JsonProperty("file_info")
    public String fileInfo;             /// 文件存储位置
    
    @JsonProperty("file_duration")
    public int fileDuration;            /// 语音时长

    
    @Override
    public String toString() {
        return "VoiceContent{" +
                "fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType='" + fileType + '\'' +
                ", fileInfo='" + fileInfo + '\'' +
                ", fileDuration=" + fileDuration +
                '}';
    }

    /**
     * voiceData must not be null, because its fields are read directly. The download URL becomes
     * fileInfo, and the type is fixed to Constants.FILE_TYPE_FS_URL whatever the source holds.
     */
    public static VoiceContent fromData(VoiceData voiceData) {
        VoiceContent content = new VoiceContent();

        content.fileName = voiceData.mediaFileName;
        content.fileSize = voiceData.mediaSize;
        content.fileInfo = voiceData.mediaDownUrl;
        content.fileDuration = voiceData.mediaDuration;
        content.fileType = Constants.FILE_TYPE_FS_URL;

        return content;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeInt(this.fileSize);
        dest.writeByte(this.fileType);
        dest.writeString(this.fileInfo);
        dest.writeInt(this.fileDuration);
    }

    public VoiceContent() {
    }

    protected VoiceContent(Parcel in) {
        this.fileName = in.readString();
        this.fileSize = in.readInt();
        this.fileType = in.readByte();
        this.fileInfo = in.readString();
        this.fileDuration = in.readInt();
    }

    public static final Creator<VoiceContent> CREATOR = new Creator<VoiceContent>() {
        @Override
        public VoiceContent createFromParcel(Parcel source) {
            return new VoiceContent(source);
        }

        @Override
        public VoiceContent[] newArray(int size) {
            return new VoiceContent[size];
        }
    };


    @Override
    public String toJson() {
        return JacksonUtil.serialize(this);
    }

    /**
     * The fileType argument is only logged. Whatever its value, url replaces fileInfo, since a
     * voice item carries one file.
     */
    @Override
    public void updateContentUrl(byte fileType, String url) {
        LogUtil.i(TAG, "fileType: %d, contentUrl: %s",fileType, url);
        /// 对于voice问题，仅存在一个文件
        this.fileInfo = url;
    }

    /**
     * Only logs a warning and changes no field.
     */
    @Override
    public void updateThumb(byte thumbType, String thumb) {
        LogUtil.w(TAG, "unexpected call not support method, thumbType: %d, thumb: %s",thumbType,thumb);
        /// 对于voice问题，此方法不支持
    }

    @Override
    public String getContentUrl() {
        return this.fileInfo;
    }
}
