package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for the todo count and the new-message flag.
 */
public class ProtBadgeModel extends ProtTokenModel {

    private String type;

    public ProtBadgeModel(Context context, String type) {
        super(context);
        this.type = type;
    }
}
