/*
 * Mixed text and image message whose content is a JSONArray. Content comes in through
 * setMsgContent, which parses a JSON string, and crosses a Parcel as that array's JSON text after
 * the base fields. When reading, null text leaves msgContent null, and malformed text is logged
 * and also leaves it null, so readers must allow for a null array.
 */
package com.sellelor.library.im.data;

import android.os.Parcel;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图文混合消息
 */
public class HybirdTextData extends BaseData {

    public JSONArray msgContent;

    @Override
    public int getContentLayoutResId() {
        return isFromMe() ? R.layout.im_chat_hybird_text_send_item : R.layout.im_chat_hybird_text_receive_item;
    }

    public void setMsgContent(String content) throws Exception {
        // The JSONArray constructor throws on text that is not a JSON array, and msgContent then
        // keeps its previous value.
        msgContent = new JSONArray(content);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(msgContent == null ? null : msgContent.toString());
    }

    public HybirdTextData() {
    }

    protected HybirdTextData(Parcel in) {
        super(in);
        // Only JSON parse errors are caught here. super(in) runs before the try, so the base
        // fields are read first.
        try {
            String content = in.readString();
            if (content != null) {
                this.msgContent = new JSONArray(content);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "HybirdTextData->read from string failed: %s", e.getMessage());
        }
    }

    public static final Creator<HybirdTextData> CREATOR = new Creator<HybirdTextData>() {
        @Override
        public HybirdTextData createFromParcel(Parcel source) {
            return new HybirdTextData(source);
        }

        @Override
        public HybirdTextData[] newArray(int size) {
            return new HybirdTextData[size];
        }
    };

    @Override
    public boolean isSupportLongClickMenu(int feature) {
        boolean result;
        // Features 2 and 8 are granted and 6 and 7 follow the base conditions. All others,
        // including 3, are refused without calling BaseData.
        switch (feature) {
            case 2:
            case 8:{
                result =  true;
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

    @Override
    public String toString() {
        return super.toString() + ", HybirdTextData{" +
                "msgContent=" + msgContent +
                '}';
    }
}
