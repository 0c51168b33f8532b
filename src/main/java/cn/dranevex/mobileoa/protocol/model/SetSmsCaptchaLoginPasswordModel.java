package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Sets the first password of an account that logged in by SMS code: the encrypted password and
 * its repetition.
 */
public class SetSmsCaptchaLoginPasswordModel extends ProtTokenModel {

    private String password;
    private String confirmPassword;

    public SetSmsCaptchaLoginPasswordModel(Context context, String password, String confirmPassword) {
        super(context);
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
