/*
 * Combines the user-info and voice-play callbacks with hooks used while rows are bound. The view
 * holders call isMsgSending inside setItemValue to choose between the sending indicator and the
 * resend button.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;

/**
 * 消息展示监听接口，主要用于消息展示时根据需要可做的一些处理（如各类消息特殊消息展示的自定义，以及群聊中对取@人的转换信息），
 * 当聊天记录的刷新时会调用该接口对当前展示的消息做处理(该接口包含用户信息回调接口 {@link OnUserShowListener})
 * 对于某些需要在显示消息时进行特殊处理的情况，用户可以通过实现这个接口进行操作
 */

public interface OnMsgShowListener extends OnUserShowListener, OnVoicePlayListener {
    /**
     * 当消息显示到界面时进行回调处理
     *
     * @param msg 当前消息对象
     */
    void onMsgShowing(BaseData msg);

    /**
     * 判断是否正在发送
     */
    boolean isMsgSending(BaseData data);

    void onAtMsgFrom(BaseData msg);

    void onInitUnreadCount(long[] unreadInfo);

    void onAtTipsClicked(AtData atData);
}
