package cn.dranevex.mobileoa.model;

import android.text.TextUtils;

import cn.dranevex.mobileoa.util.AESForField;

/**
 * One entry of the message list: its content comes encrypted and decryptSomeField opens it,
 * keeping the text when it does not decrypt.
 */
public class MessageModel {

    private String id;
    private String title;
    private String content;
    private String icon;
    private String url;
    private String createDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void decryptSomeField() {
        if (!TextUtils.isEmpty(content)) {
            String plain = AESForField.decrypt(content);
            if (!TextUtils.isEmpty(plain)) content = plain;
        }
    }
}
