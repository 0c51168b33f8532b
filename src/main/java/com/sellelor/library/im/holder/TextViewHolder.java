/*
 * Binds a plain text chat message into its row. setItemValue casts the data to TextData and writes
 * the message text. For an outgoing message that exists only locally, it shows either the resend
 * button or a spinning clock bar, depending on whether the listener reports the message as still
 * sending. handleSendStart and handleSendEnd run the base class handling and then start or stop
 * that clock animation. initViewHolder must run before the other methods because it fills
 * msgContentTV and the typed sendingBar.
 */
package com.sellelor.library.im.holder;

import android.view.View;

import com.sellelor.base.emoji.EmojiTextView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.util.ViewHolderUtil;
import com.sellelor.library.im.widget.ChatClockProgressBar;

/**
 * 文本消息ViewHolder
 */
public class TextViewHolder extends BaseHolder {
    public EmojiTextView msgContentTV;
    /**
     * Hides the base class field of the same name and holds that same view cast to
     * ChatClockProgressBar; it stays null when the base field is null.
     */
    public ChatClockProgressBar sendingBar;

    @Override
    public void initViewHolder(View view) {
        super.initViewHolder(view);
        msgContentTV = view.findViewById(R.id.chat_msg_content_tv);
        if (super.sendingBar != null) {
            sendingBar = (ChatClockProgressBar) super.sendingBar;
        }
    }

    @Override
    public void setItemValue(BaseData data, int position, ChatUIConfig config, OnMsgShowListener listener) {
        super.setItemValue(data, position, config, listener);

        TextData textData = (TextData) data;
        msgContentTV.setText(textData.msgContent);
        // This branch uses resendBtn and sendingBar without null checks, so layouts for local
        // outgoing rows need both views. The else branch checks each one for null first.
        if (data.isFromMe() && data.isLocalTempMsg()) {
            if (listener.isMsgSending(data)) {
                resendBtn.setVisibility(View.GONE);
                sendingBar.setVisibility(View.VISIBLE);
                sendingBar.startAnim();
            } else {
                resendBtn.setVisibility(View.VISIBLE);
                sendingBar.setVisibility(View.GONE);
                sendingBar.stopAnim();
            }
        } else {
            if (resendBtn != null) {
                resendBtn.setVisibility(View.GONE);
            }
            if (sendingBar != null) {
                sendingBar.setVisibility(View.GONE);
            }
        }

        // Sets the text a second time, through ViewHolderUtil, applying the configured text size
        // from ChatUIConfig.
        ViewHolderUtil.setContentForPlainText(msgContentTV.getContext(), msgContentTV, String.valueOf(textData.msgContent), config.getTextSize());
    }

    @Override
    public void handleSendStart() {
        super.handleSendStart();
        sendingBar.startAnim();
    }

    @Override
    public void handleSendEnd(int code) {
        super.handleSendEnd(code);
        sendingBar.stopAnim();
    }
}
