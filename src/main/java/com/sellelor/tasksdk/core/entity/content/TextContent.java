/*
 * Holds the payload of a text message: a type byte, the text, a layout string and the ids of
 * mentioned users, mapped to JSON keys and an Android Parcel. Two factories build instances from a
 * raw string or from a TextData. The URL and thumbnail methods of IContent only log a warning, and
 * getContentUrl returns null.
 */
package com.sellelor.tasksdk.core.entity.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.data.TextData;
import com.sellelor.tasksdk.common.constants.MsgConstants;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TextContent implements Parcelable, IContent {
    @JsonProperty("text_type")
    public byte type; //文本消息类型

    @JsonProperty("text")
    public String text; //文本内容

    @JsonProperty("text_style")
    public String textStyle; //排版信息

    /**
     * May be null; Parcel's writeLongArray and createLongArray carry a null array through as null.
     */
    @JsonProperty("at_user_ids")
    public long[] atUserIds; //被@的用户Id

    @Override
    public String toString() {
        return "TextContent{" +
                "type=" + type +
                ", text='" + text + '\'' +
                ", textStyle='" + textStyle + '\'' +
                ", atUserIds=" + Arrays.toString(atUserIds) +
                '}';
    }

    public TextContent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back by the Parcel constructor in exactly this order and with the same types.
        dest.writeByte(this.type);
        dest.writeString(this.text);
        dest.writeString(this.textStyle);
        dest.writeLongArray(this.atUserIds);
    }

    protected TextContent(Parcel in) {
        this.type = in.readByte();
        this.text = in.readString();
        this.textStyle = in.readString();
        this.atUserIds = in.createLongArray();
    }

    public static final Parcelable.Creator<TextContent> CREATOR = new Parcelable.Creator<TextContent>() {
        @Override
        public TextContent createFromParcel(Parcel source) {
            return new TextContent(source);
        }

        @Override
        public TextContent[] newArray(int size) {
            return new TextContent[size];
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

    public static TextContent fromText(String text, long[] atUsers) {
        // fromText sets the type to 0x1 and leaves textStyle null.
        byte textType = 0x1;
        TextContent textContent = new TextContent();
        textContent.text = text;
        textContent.type = textType;
        // The caller's array is stored by reference, so later changes to it show in this content.
        textContent.atUserIds = atUsers;
        return textContent;
    }

    public static TextContent fromData(TextData textData) {
        TextContent textContent = new TextContent();
        // Unlike fromText, this uses MsgConstants.TEXT_TYPE_PLAIN for the type and converts
        // msgContent with String.valueOf.
        textContent.text = String.valueOf(textData.msgContent);
        textContent.type = MsgConstants.TEXT_TYPE_PLAIN;
        textContent.atUserIds = textData.atUsers;
        return textContent;
    }

    @Override
    public void updateContentUrl(byte fileType, String contentUrl) {
        // Text content keeps no URL or thumbnail, so these calls only log a warning and change no
        // state.
        LogUtil.w(TAG, "unexpected call not support method: fileType: %d, contentUrl: %s", fileType, contentUrl);
    }

    @Override
    public void updateThumb(byte thumbType, String thumb) {
        LogUtil.w(TAG, "unexpected call not support method: thumbType: %d, thumb: %s", thumbType, thumb);
    }

    @Override
    public String getContentUrl() {
        LogUtil.w(TAG, "unexpected call not support method");
        // Callers must handle null here, unlike the file-based contents, which return fileInfo.
        return null;
    }
}
