/*
 * Plain holder for userToken, ssoToken, qsUid, qsToken and a nested UserInfoModel, with a getter
 * and a setter per field. There is no constructor, so a new instance starts with every field null.
 */
package cn.dranevex.mobileoa.model;

public class SetSmsCaptchaLoginPasswordBean {

    private String userToken;
    private String ssoToken;
    /**
     * Unlike in LoginModel, nothing in this class decrypts the nested info.
     */
    private UserInfoModel info;
    private String qsUid;
    private String qsToken;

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

    public UserInfoModel getInfo() {
        return info;
    }

    public void setInfo(UserInfoModel info) {
        this.info = info;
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
}
