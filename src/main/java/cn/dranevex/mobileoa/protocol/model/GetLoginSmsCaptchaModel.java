package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for the SMS code of the phone login: the encrypted phone number, the ID card number and
 * the picture captcha.
 */
public class GetLoginSmsCaptchaModel extends ProtTokenModel {

    private String phone;
    private String idNo;
    private String picCaptcha;

    public GetLoginSmsCaptchaModel(Context context, String phone, String idNo, String picCaptcha) {
        super(context);
        this.phone = phone;
        this.idNo = idNo;
        this.picCaptcha = picCaptcha;
    }
}
