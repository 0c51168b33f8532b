package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Phone login with a password: the encrypted phone number and password, and the picture captcha.
 */
public class SmsPasswordLoginModel extends ProtTokenModel {

    private String phone;
    private String password;
    private String picCaptcha;

    public SmsPasswordLoginModel(Context context, String phone, String password, String picCaptcha) {
        super(context);
        this.phone = phone;
        this.password = password;
        this.picCaptcha = picCaptcha;
    }
}
