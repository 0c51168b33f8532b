package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Saves the often-used applications: their codes, each after a comma (",c1,c2").
 */
public class SetDefaultIcon extends ProtTokenModel {

    private String code;

    public SetDefaultIcon(Context context, String code) {
        super(context);
        this.code = code;
    }
}
