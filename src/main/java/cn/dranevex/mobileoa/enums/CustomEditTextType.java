/*
 * Enumerates the input field kinds that a custom text box distinguishes.
 */
package cn.dranevex.mobileoa.enums;

public enum CustomEditTextType {
    // 账号，密码，图片验证码，验证码，手机号
    ACCOUNT, PASSWORD, IMGCODE, CODE, PHONE
}
