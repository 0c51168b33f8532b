/*
 * A callback set for chat row actions, one method per action. Each method receives the view that
 * was touched and the position of the message in the list.
 */
package com.sellelor.library.im.listener;

import android.view.View;

/**
 * 聊天消息点击事件回调接口（点击在同一层级）
 * 用户若自定义聊天界面且不想使用MsgEventListenerProxy点击事件机制，
 * 则可以直接实现此接口进行点击事件的设置
 */

public interface MsgEventListener {
    void onAvatarClick(View view, int position);

    void onAvatarLongClick(View view, int position);

    void onMsgClick(View view, int position);

    void onMsgLongClick(View view, int position);

    void onResendClick(View view, int position);

    void onCancelSendClick(View view, int position);

    void onUnreadClick(View view, int position);
}
