/*
 * Callbacks a chat input area uses to pass composed content to its host, one per content kind.
 * Only the text callback also carries a list of contact JIDs.
 */
package com.sellelor.uc.activity.chat;

import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.List;

public interface OnMessageSendListener {

    public void onTextSend(TextContent text, List<JID> contactList);

    public void onVoiceSend(MediaContent voice);

    public void onVideoSend(MediaContent video);

    public void onImageSend(MediaContent image);

    public void onMimeSend(TextContent mime);

    public void onEmojiSend(EmojiContent emoji);

    public void onApiTextSend(APITextContent apiText);

}
