/*
 * Notice message shown with one layout whoever sent it, refusing every long-click feature,
 * including those BaseData would grant. Its CharSequence content is parcelled as plain String text
 * after the base fields, so after unparcelling msgContent is a String.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.library.im.R;

/**
 * 通知消息数据
 */
public class NoticeData extends BaseData {

    public CharSequence msgContent;

    @Override
    public int getContentLayoutResId() {
        return R.layout.im_chat_notice_item;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.msgContent == null ? null : this.msgContent.toString());
    }

    public NoticeData() {
    }

    protected NoticeData(Parcel in) {
        super(in);
        this.msgContent = in.readString();
    }

    public static final Creator<NoticeData> CREATOR = new Creator<NoticeData>() {
        @Override
        public NoticeData createFromParcel(Parcel source) {
            return new NoticeData(source);
        }

        @Override
        public NoticeData[] newArray(int size) {
            return new NoticeData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        return false;
    }
}
