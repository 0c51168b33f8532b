/*
 * OA text message holding a detail URL and content text, parcelled after the base fields with
 * detailUrl first and then msgContent. It keeps the base long-click rules and the base content URL
 * methods, so getDataContentUrl returns null rather than detailUrl.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

/**
 * OA业务文本数据
 */
public class OATextData extends BaseData {

    public String detailUrl;
    public String msgContent;

    @Override
    public int getContentLayoutResId() {
        throw new RuntimeException("OATextData has not implemented");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.detailUrl);
        dest.writeString(this.msgContent);
    }

    public OATextData() {
    }

    protected OATextData(Parcel in) {
        super(in);
        this.detailUrl = in.readString();
        this.msgContent = in.readString();
    }

    public static final Creator<OATextData> CREATOR = new Creator<OATextData>() {
        @Override
        public OATextData createFromParcel(Parcel source) {
            return new OATextData(source);
        }

        @Override
        public OATextData[] newArray(int size) {
            return new OATextData[size];
        }
    };
}
