package com.sellelor.uc.activity.chat;

import android.view.View;

import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 消息项各种事件的监听器
 **/
public interface MsgEventListener {
    /**
     * 处理用户头像点击事件
     * 
     * @param userId
     *            用户id
     */
    public void onAvatarClick(int userId);

    /**
     * 处理用户头像长按事件
     * 
     * @param userId
     *            用户id
     **/
    public void onAvatarLongClick(int userId);

    /**
     * 处理消息体长按事件
     * 
     * @param msg
     *            被点击的消息项
     */
    public void onMsgLongClick(Message msg);

    /**
     * 处理消息体点击事件
     * 
     * @param v
     *            被点击的消息项子视图
     * @param msg
     *            被点击的消息项
     */
    public void onMsgClick(View v, Message msg);

    /**
     * 处理消息未读数点击事件
     * 
     * @param msg
     *            被点击的消息项
     */
    public void onUnreadClick(Message msg);

    /**
     * 处理重试按钮点击事件
     * 
     * @param msg
     *            被点击的消息项
     */
    public void onResendClick(Message msg);

    /**
     * 处理取消发送按钮点击事件
     * 
     * @param msg
     *            被点击的消息项
     */
    public void onCancelSendClick(Message msg);

}
