/*
 * Logout request with no fields beyond what ProtTokenModel provides.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * <退出登录>
 */
public class ProtLogoutModel extends ProtTokenModel {
    public ProtLogoutModel(Context context) {
        super(context);
    }
}
