/*
 * Plain holder for the same token set as the other login beans (userToken, ssoToken, qsUid,
 * qsToken and a nested UserInfoModel) plus an int hasPassword. No constructor assigns the fields,
 * so a new instance has null references and hasPassword equal to 0.
 */
package cn.dranevex.mobileoa.model;

public class SmsCaptchaLoginBean {

    private String userToken;
    private String ssoToken;
    private UserInfoModel info;
    private String qsUid;
    private String qsToken;
    /**
     * A primitive int, so it reads 0 when never set rather than null, and a 0 from an unset field
     * looks the same as an explicit 0.
     */
    private int hasPassword;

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

    public int getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(int hasPassword) {
        this.hasPassword = hasPassword;
    }
}
