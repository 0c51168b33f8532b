/*
 * A single click and long-click handler shared by the views in chat rows. It reads the row
 * position stored on each view under common_item_position_tag and maps the view id to a
 * MsgEventListener method. Views without an Integer tag are logged and ignored. A missing
 * MsgEventListener throws NullPointerException. The delegate can be replaced at any time with
 * setEventListener.
 */
package com.sellelor.library.im.listener;

import android.view.View;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.R;

/**
 * <p>
 * 聊天消息点击事件代理（点击不在同一层级）
 * 用户若自定义聊天界面且需要使用MsgEventListenerProxy点击事件机制，
 * 则可以直接使用此类进行点击事件的设置：
 * <p/>
 * 将相同类型的点击事件都绑定到同一个代理对象下，
 * 待接口回调时根据其视图ID和位置获取不同事件逻辑（定义在{@link MsgEventListener}中）
 * <p>
 */

public class MsgEventListenerProxy implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = MsgEventListenerProxy.class.getSimpleName();

    private MsgEventListener eventListener;

    public MsgEventListenerProxy(MsgEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 获取聊天点击事件监听器
     *
     * @return 监听器
     */
    public MsgEventListener getEventListener() {
        return eventListener;
    }

    /**
     * 更新聊天点击事件监听器
     *
     * @param eventListener 监听器
     */
    public void setEventListener(MsgEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        Object tag = v.getTag(R.id.common_item_position_tag);
        // The position must be attached to the view when the row is bound; a missing or
        // non-Integer tag ends here with a warning.
        if (!(tag instanceof Integer)) {
            LogUtil.w(TAG, "onClick->invalid position tag of viewId = %d, tag = %s", viewId, tag);
            return;
        }
        // Checked after the tag, so an untagged view returns early even when no listener is set.
        if (eventListener == null) {
            throw new NullPointerException("invalid MsgEventListener null");
        }

        int position = (int) tag;
        if (viewId == R.id.im_chat_msg_content_area) {// 点击消息区块
            eventListener.onMsgClick(v, position);
        } else if (viewId == R.id.im_common_avatar_iv) {// 点击头像
            eventListener.onAvatarClick(v, position);
        } else if (viewId == R.id.chat_resend_btn) {// 点击重发按钮
            eventListener.onResendClick(v, position);
        } else if (viewId == R.id.im_chat_msg_cancel_btn) {// 点击取消按钮
            eventListener.onCancelSendClick(v, position);
        } else if (viewId == R.id.im_chat_unread_tv) {
            eventListener.onUnreadClick(v, position);
        } else {
            // Unknown view ids fall back to onMsgClick, so any other clickable view in a row acts
            // like a tap on the message.
            eventListener.onMsgClick(v, position);
            LogUtil.i(TAG, "onClick->unknown viewId = %d, position = %d, will call default onMsgClick method", viewId, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int viewId = v.getId();

        Object tag = v.getTag(R.id.common_item_position_tag);
        if (!(tag instanceof Integer)) {
            LogUtil.w(TAG, "onLongClick->invalid position tag of viewId = %d, tag = %s", viewId, tag);
            return false;
        }
        if (eventListener == null) {
            throw new NullPointerException("invalid MsgEventListener null");
        }

        int position = (int) tag;
        // Only the content area and the avatar consume a long click. Other ids return false,
        // leaving the event unconsumed.
        if (viewId == R.id.im_chat_msg_content_area) {
            eventListener.onMsgLongClick(v, position);
            return true;
        } else if (viewId == R.id.im_common_avatar_iv) {
            eventListener.onAvatarLongClick(v, position);
            return true;
        } else {
            LogUtil.w(TAG, "onLongClick->unknown viewId = %d, position = %d", viewId, position);
            return false;
        }
    }
}
