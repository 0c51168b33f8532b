/*
 * Accessors a chat screen exposes so its parts can share one setup: the session ID, earphone mode,
 * data cache, voice player, upload callback, send handler, function and UI configs, and the event,
 * send and show listeners.
 */
package com.sellelor.library.im.ui;

import com.sellelor.base.file.UploadCallBack;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.OnMessageSendListener;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.VoicePlayer;

public interface IChatToolChain {
    String getChatSessionID();

    boolean isEarphoneMode();

    void updateEarphoneMode(boolean speakerMode);

    IChatDataCache getDataCache();

    MsgEventListener getEventListener();

    VoicePlayer getVoicePlayer();

    UploadCallBack getUploadCallBack();

    ChatSendHandler getSendHandler();

    ChatFuncConfig getFuncConfig();

    ChatUIConfig getUiConfig();

    OnMessageSendListener getMsgSendListener();

    OnMsgShowListener getMsgShowListener();
}
