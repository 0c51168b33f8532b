/*
 * Request body for asking for an SMS code while getting back a password. It carries the phone
 * number and the picture captcha text as plain strings on top of what ProtTokenModel sets up from
 * the Context. The constructor sets both fields after the parent constructor runs, and setters
 * allow them to be changed later.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <忘记密码获取短信验证码>
 */
public class GetBackPasswordSmsCaptchaModel extends ProtTokenModel {
    private String phone;
    private String picCaptcha;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPicCaptcha() {
        return picCaptcha;
    }

    public void setPicCaptcha(String picCaptcha) {
        this.picCaptcha = picCaptcha;
    }

    public GetBackPasswordSmsCaptchaModel(Context context, String phone, String picCaptcha) {
        super(context);
        this.phone = phone;
        this.picCaptcha = picCaptcha;
    }
}
