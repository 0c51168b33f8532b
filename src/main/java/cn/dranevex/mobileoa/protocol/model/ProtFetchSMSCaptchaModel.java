package cn.dranevex.mobileoa.protocol.model;

/**
 * Body of the debug call that reads back the SMS code sent for a login step.
 */
public class ProtFetchSMSCaptchaModel {

    private String userToken;

    public ProtFetchSMSCaptchaModel(String userToken) {
        this.userToken = userToken;
    }
}
