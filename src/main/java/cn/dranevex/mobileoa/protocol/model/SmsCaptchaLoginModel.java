package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Phone login with the SMS code: the encrypted phone number, the ID card number and the code.
 */
public class SmsCaptchaLoginModel extends ProtTokenModel {

    private String phone;
    private String idNo;
    private String smsCaptcha;

    public SmsCaptchaLoginModel(Context context, String phone, String idNo, String smsCaptcha) {
        super(context);
        this.phone = phone;
        this.idNo = idNo;
        this.smsCaptcha = smsCaptcha;
    }
}
