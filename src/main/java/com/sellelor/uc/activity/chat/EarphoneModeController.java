package com.sellelor.uc.activity.chat;

import com.sellelor.uc.base.widget.VoiceModeBar;

/**
 * 语音播放的听筒/扬声器模式：提供提示条并刷新标题栏的听筒图标。
 */
public interface EarphoneModeController {
    VoiceModeBar getEarphoneBar();

    void updateTitleBarEarphone(boolean flag);
}
