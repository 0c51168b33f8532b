/*
 * Mutable switches for chat input features, plus a text length cap and the mention character.
 * Every field is public and is read or written directly, with no accessors or validation.
 */
package com.sellelor.library.im.config;

public class ChatFuncConfig {
    /**
     * Despite the upper-case names, TEXT_MAX_LENGTH and TEXT_AT_CHAR are ordinary instance fields,
     * so each instance can hold its own value.
     */
    public int TEXT_MAX_LENGTH = 1000;
    public String TEXT_AT_CHAR = "@";

    public boolean mediaPanelVisible = true;         //输入法切换栏是否可见
    public boolean voiceAvailable = true;             //是否支持语音
    public boolean imageSelectAvailable = true;       //是否支持图片选择
    public boolean imageCaptureAvailable = true;      //是否支持图片拍照
    public boolean videoSelectAvailable = true;       //是否支持视频选择
    public boolean videoCaptureAvailable = true;      //是否支持视频拍摄
    public boolean dyemojiAvailable = true;           //是否支持动态表情
    public boolean smileyAvailable = true;            //是否支持静态表情
    public boolean cloudFileAvailable = true;         //是否支持云盘发送文件
    public boolean fileSendAvailable = true;          //是否支持发送文件
    public boolean atAvailable = true;                //是否支持@
    public boolean textSwitchVisible = true;          //文字键盘切换是否可见
    public boolean hasMsgSendPermission = true;       //是否拥有发送消息的权限
    /**
     * All flags default to true except confAddAvailable and callPhoneAvailable, which start false
     * and must be switched on explicitly.
     */
    public boolean confAddAvailable = false;          //是否支持添加视屏会议图标
    public boolean callPhoneAvailable = false;        //是否支持呼叫电话图标



}
