package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Changes the signed-in user's password: the encrypted old password, new password and its
 * repetition.
 */
public class ResetPasswordModel extends ProtTokenModel {

    private String oldPassword;
    private String password;
    private String confirmPassword;

    public ResetPasswordModel(Context context, String oldPassword, String password, String confirmPassword) {
        super(context);
        this.oldPassword = oldPassword;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }
}
