/*
 * Captcha request model that adds no fields; the version and device id come from ProtRootModel.
 */
package cn.dranevex.mobileoa.protocol.model;

import android.content.Context;

/**
 * 图形验证码model
 */
public class ProtPicCaptchaModel extends ProtRootModel {


    public ProtPicCaptchaModel(Context context) {

        super(context);
    }
}
