/*
 * Holds the data returned by a successful login: session tokens, user info and account fields.
 * Callers build it through the constructor or the setters. They then call decryptSomeField, which
 * replaces the email and tail number with their AESForField-decrypted values and passes the same
 * step down to the nested UserInfoModel. getSuccess turns the stored success string into an int.
 */
package cn.dranevex.mobileoa.model;

import android.text.TextUtils;

import cn.dranevex.mobileoa.util.AESForField;

import java.io.Serializable;

/**
 * 登录成功返回的实体类
 */
public class LoginModel implements Serializable{

    private String userToken;
    private String ssoToken;
    private String tailnumber;
    private String qsUid;
    private String qsToken;
    private String image;
    private UserInfoModel info;
    /**
     * Stored as raw text. Only getSuccess reads it: Integer.valueOf parses it and the result is
     * unboxed, so "1" gives 1, while null or non-numeric text such as "ok" throws
     * NumberFormatException.
     */
    private String success;
    private String email;
    private String userName;

    public LoginModel(String userToken, String ssoToken, String tailnumber, String qsUid, String qsToken, String image, UserInfoModel info, String success, String email, String userName) {
        this.userToken = userToken;
        this.ssoToken = ssoToken;
        this.tailnumber = tailnumber;
        this.qsUid = qsUid;
        this.qsToken = qsToken;
        this.image = image;
        this.info = info;
        this.success = success;
        this.email = email;
        this.userName = userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getTailnumber() {
        return tailnumber;
    }

    public void setTailnumber(String tailnumber) {
        this.tailnumber = tailnumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public UserInfoModel getInfo() {
        return info;
    }

    public void setInfo(UserInfoModel info) {
        this.info = info;
    }

    public int getSuccess() {
        return Integer.valueOf(success);
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQsUid() {
        return qsUid;
    }

    public void setQsUid(String qsUid) {
        this.qsUid = qsUid;
    }

    public String getQsToken() {
        return qsToken;
    }

    public void setQsToken(String qsToken) {
        this.qsToken = qsToken;
    }

    @Override
    public String toString() {
        // Lists every field except email and userName. The nested info is rendered through its own
        // toString.
        return "LoginModel{" +
                "userToken='" + userToken + '\'' +
                ", ssoToken='" + ssoToken + '\'' +
                ", tailnumber='" + tailnumber + '\'' +
                ", qsUid='" + qsUid + '\'' +
                ", qsToken='" + qsToken + '\'' +
                ", image='" + image + '\'' +
                ", info=" + info +
                ", success='" + success + '\'' +
                '}';
    }

    /**
     * Decrypts in place. email and tailnumber are replaced only when non-empty, because
     * TextUtils.isEmpty is true for both null and "". info is skipped when null. No flag records
     * that this ran, so each call passes the current values to AESForField.decrypt again.
     */
    public void decryptSomeField(){
        if(!TextUtils.isEmpty(email)) email = AESForField.decrypt(email);
        if(!TextUtils.isEmpty(tailnumber)) tailnumber = AESForField.decrypt(tailnumber);
        if(info != null) info.decryptSomeField();
    }
}
