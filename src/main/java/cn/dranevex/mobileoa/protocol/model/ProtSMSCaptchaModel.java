package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * Asks for the SMS code of the second login step. The userToken is the one the first step
 * returned, not yet stored, so it is this class's own field.
 */
public class ProtSMSCaptchaModel extends ProtRootModel {

    private String userToken;

    public ProtSMSCaptchaModel(Context context, String userToken) {
        super(context);
        this.userToken = userToken;
    }
}
