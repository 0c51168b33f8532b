/*
 * Request for the full application list. The user name is encrypted when the object is built,
 * while the icon size is sent as given.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.util.RSAUtilNew;

/**
 * <三.全部应用>
 */
public class ProtAllApplicationModel extends ProtTokenModel {
    private String userName;
    private String iconSize;  //该字段不参与加密

    public ProtAllApplicationModel(Context context, String iconSize) {
        super(context);
        // With a null context, userName stays null and only iconSize is set. Otherwise the name
        // from AppConfig is encrypted with RSAUtilNew.encryptByPublic and only the encrypted form
        // is stored, so getUserName never returns the plain name.
        if (context != null) {
            this.userName = RSAUtilNew.encryptByPublic(AppConfig.getInstance(context).name());
        }
        this.iconSize = iconSize;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconSize() {
        return iconSize;
    }

    public void setIconSize(String iconSize) {
        this.iconSize = iconSize;
    }

    @Override
    public String toString() {
        return "ProtAllApplicationModel{" +
                "userName='" + userName + '\'' +
                ", iconSize='" + iconSize + '\'' +
                '}';
    }
}
