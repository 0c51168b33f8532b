/*
 * Shared constant values: numeric codes for permission requests, dialog positions and icon sizes,
 * special command URLs for the webview, string keys and the privacy policy address. Being
 * abstract, the class cannot be instantiated.
 */
package cn.dranevex.mobileoa.constant;

public abstract class Constant {

    /**
     * Permission codes run from 3 to 6 and dialog codes from 7 to 9, so the two sets never share a
     * value.
     */
    public static final int PERMISSION1 = 3;
    public static final int PERMISSION_CAMERA = 4;
    public static final int PERMISSION_PHONE = 5;
    public static final int PERMISSION_STORAGE = 6;

    // 底部弹窗
    public static final int DIALOG_BOTTOM = 0x07;
    // 中间弹窗
    public static final int DIALOG_CENTER = 0x08;
    // 顶部弹窗
    public static final int DIALOG_TOP = 0x09;

    /**
     * Icon sizes go from 0 for the largest to 2 for the smallest.
     */
    public static final int ICON_SIZE_BIG = 0;
    public static final int ICON_SIZE_MIDDLE = 1;
    public static final int ICON_SIZE_SMALL = 2;


    // webview 关闭
    public static final String WEBVIEW_CLOSE = "https://command/?type=close";
    // webview token 失效
    public static final String WEBVIEW_INVALIDTOKEN = "https://command/?type=invalidtoken";

    public static final String PIC_CAPTCHA = "picCaptcha";
    public static final String PHONE_NUM = "phone_num";
    public static final String ID_NO = "idNo";



    public static final String APPLICATIONS_DATA =  "Applications_data";
    // 隐私政策
    public static final String PRIVACY_POLICY =  "https://privacy.example/privacyPolicy.html";
}
