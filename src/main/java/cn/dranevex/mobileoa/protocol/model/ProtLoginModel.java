package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Body of the mail-name login: the encrypted mail address and password, and the picture captcha
 * once the server asks for it.
 */
public class ProtLoginModel extends ProtRootModel {

    private String email;
    private String password;
    private String picCaptcha;

    public ProtLoginModel(Context context, String email, String password) {
        super(context);
        this.email = email;
        this.password = password;
    }

    public ProtLoginModel(Context context, String email, String password, String picCaptcha) {
        this(context, email, password);
        this.picCaptcha = picCaptcha;
    }
}
