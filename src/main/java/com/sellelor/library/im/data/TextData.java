/*
 * Plain text message whose content is a CharSequence, shown in a send or receive layout chosen by
 * isFromMe. The content crosses a Parcel as a String after the base fields, so an unparcelled
 * instance holds a String or null in msgContent. It has no content URL, so the base
 * getDataContentUrl logs and returns null.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.sellelor.library.im.R;

/**
 * 文本消息数据
 */
public class TextData extends BaseData implements Parcelable {

    public CharSequence msgContent;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_text_send_item : R.layout.im_chat_text_receive_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing it as a String drops any spans, so a styled message comes back as plain text.
        dest.writeString(this.msgContent == null ? null : this.msgContent.toString());
    }

    public TextData() {
    }

    protected TextData(Parcel in) {
        super(in);
        this.msgContent = in.readString();
    }

    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel source) {
            return new TextData(source);
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };

    @Override
    public String toString() {
        return "TextData{" +
                "msgContent=" + msgContent +
                "} " + super.toString();
    }

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        boolean result;
        // Grants features 1, 2, 8 and 9, and no other type here grants 9. Features 6 and 7 follow
        // the base conditions, and the rest return false.
        switch (feature) {
            case 1:
            case 2:
            case 8:
            case 9: {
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
