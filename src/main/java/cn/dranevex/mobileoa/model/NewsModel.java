/*
 * Holds one news entry: a title, body text and an optional link. The body comes from the JSON key
 * "abstract" and can be decrypted in place with decryptSomeField. isClickable tells whether the
 * entry has a link to open.
 */
package cn.dranevex.mobileoa.model;

import android.text.TextUtils;

import cn.dranevex.mobileoa.util.AESForField;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewsModel implements Serializable {
    private String title ;
    /**
     * Gson maps the key "abstract" to this field, because abstract is a Java keyword and cannot be
     * used as a field name.
     */
    @SerializedName("abstract")
    private String content ;
    private String informationUrl ;

    public NewsModel(String title, String content, String informationUrl) {
        this.title = title;
        this.content = content;
        this.informationUrl = informationUrl;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getInformationUrl() {
        return informationUrl;
    }

    public void setInformationUrl(String informationUrl) {
        this.informationUrl = informationUrl;
    }

    /**
     * True for any non-empty URL; both null and "" give false.
     */
    public boolean isClickable(){
        return !TextUtils.isEmpty(informationUrl);
    }

    @Override
    public String toString() {
        return "NewsModel{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", informationUrl='" + informationUrl + '\'' +
                '}';
    }

    /**
     * Only content is decrypted, and only when it is neither null nor empty. title and
     * informationUrl stay as received.
     */
    public void decryptSomeField(){
        if(!TextUtils.isEmpty(content)) content = AESForField.decrypt(content);
    }
}
