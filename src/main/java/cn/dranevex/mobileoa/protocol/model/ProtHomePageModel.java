/*
 * Home page request with a user name, an icon size and a banner size, all strings, on top of the
 * ProtTokenModel fields. Unlike ProtAllApplicationModel, the user name is stored as given, with no
 * encryption. Each field has a getter and setter, and toString lists all three.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

public class ProtHomePageModel extends ProtTokenModel {

    private String userName;        //名称
    private String iconSize;        //图标尺寸
    private String bannerSize;      //banner尺寸

    public ProtHomePageModel(Context context, String userName, String iconSize, String bannerSize) {
        super(context);
        this.userName = userName;
        this.iconSize = iconSize;
        this.bannerSize = bannerSize;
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

    public String getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(String bannerSize) {
        this.bannerSize = bannerSize;
    }

    @Override
    public String toString() {
        return "ProtHomePageModel{" +
                "userName='" + userName + '\'' +
                ", iconSize='" + iconSize + '\'' +
                ", bannerSize='" + bannerSize + '\'' +
                '}';
    }
}
