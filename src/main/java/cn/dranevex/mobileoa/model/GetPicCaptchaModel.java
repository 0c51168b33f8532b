/*
 * Holds one captcha picture value as a string, accessed through its getter and setter.
 */
package cn.dranevex.mobileoa.model;

public class GetPicCaptchaModel {

    private String picCaptcha;

    public String getPicCaptcha() {
        return picCaptcha;
    }

    public void setPicCaptcha(String picCaptcha) {
        this.picCaptcha = picCaptcha;
    }

}
