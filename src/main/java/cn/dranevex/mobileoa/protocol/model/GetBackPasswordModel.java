package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Sets a new password with the SMS code: the encrypted phone number, the code, and the encrypted
 * new password and its repetition.
 */
public class GetBackPasswordModel extends ProtTokenModel {

    private String phone;
    private String smsCaptcha;
    private String password;
    private String confirmPassword;

    public GetBackPasswordModel(Context context, String phone, String smsCaptcha, String password, String confirmPassword) {
        super(context);
        this.phone = phone;
        this.smsCaptcha = smsCaptcha;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
