package com.sellelor.library.im.listener;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 聊天消息中用户信息的回调接口
 */

public interface OnUserShowListener {


    /**
     * 用户信息回调，包含头像和昵称
     *
     * @param nameTV   昵称的显示位置
     * @param avatarIV 头像的显示位置
     * @param userId   用户ID
     */
    void onUserInfoShow(ImageView avatarIV, TextView nameTV, long userId);

    /**
     * Loads an avatar from a path, unlike onUserInfoShow, which works from a user ID.
     */
    void onUserAvatarShow(ImageView imageView, String path);
}
