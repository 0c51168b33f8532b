package cn.dranevex.mobileoa.model;

/**
 * Bare reply of fetchSMSCaptcha: the SMS code the server sent.
 */
public class CaptchaModel {

    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
