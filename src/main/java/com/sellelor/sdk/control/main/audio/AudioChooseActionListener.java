package com.sellelor.sdk.control.main.audio;

/**
 * 音频选择面板的操作：网络语音、电话语音、点击遮罩关闭
 */
public interface AudioChooseActionListener {
    void onVoipClicked();

    void onPstnClicked();

    void onMaskViewClicked();
}
