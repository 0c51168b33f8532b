/*
 * SMS captcha check request. It extends ProtRootModel rather than ProtTokenModel, so it declares
 * its own userToken field, which the caller must pass in explicitly with the captcha.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <短信验证码校验>
 */
public class ProtCheckSMSCaptchaModel extends ProtRootModel {

    private String captcha;
    private String userToken;

    public ProtCheckSMSCaptchaModel(Context context, String captcha, String userToken) {
        super(context);
        this.captcha = captcha;
        this.userToken = userToken;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        return "ProtCheckSMSCaptchaModel{" +
                "captcha='" + captcha + '\'' +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
