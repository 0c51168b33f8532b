package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import cn.dranevex.mobileoa.AppConfig;

/**
 * Body of the calls made after login: the root fields plus the userToken and ssoToken that
 * login stored in AppConfig. With a null context both stay null; the setters can fill them in.
 */
public class ProtTokenModel extends ProtRootModel {

    private String userToken;
    private String ssoToken;

    public ProtTokenModel(Context context) {
        super(context);
        if (context != null) {
            this.userToken = AppConfig.getInstance(context).userToken();
            this.ssoToken = AppConfig.getInstance(context).SSOToken();
        }
    }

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
}
