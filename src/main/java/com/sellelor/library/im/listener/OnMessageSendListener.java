/*
 * Receives messages that are ready to send from the chat input, one method per message type.
 * ChatPasteListener calls onVideoSend and onImageSend after the user confirms a pasted file.
 * isValidCreateCallId is given a chat type.
 */
package com.sellelor.library.im.listener;

import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;

/**
 * 聊天输入栏目对应的聊天消息发送监听接口
 */

public interface OnMessageSendListener {
    boolean isValidCreateCallId(int chatType);

    void onTextSend(TextData text);

    void onEmojiSend(DyEmojiData emoji);

    void onVideoSend(VideoData video);

    void onImageSend(ImageData image);

    void onVoiceSend(VoiceData voice);

    void onCloudFileSend(CloudFileData cloudFileData);
}
