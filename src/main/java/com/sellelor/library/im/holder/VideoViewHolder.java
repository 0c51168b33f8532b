/*
 * Binds a video message row: a thumbnail, a play button, a duration label and, for a local
 * outgoing message, either the resend button or a progress area with a SendingProgressView.
 * setItemValue asks the listener once whether the message is sending and uses that flag to show
 * exactly one of resend or progress, hiding play while sending. The handleSend methods drive the
 * same views during an upload without calling the base class. Start hides resend and play and
 * resets progress to 0. Progress clamps values into 0 to 100. End restores play and shows resend
 * only for a non-zero code.
 */
package com.sellelor.library.im.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.widget.SendingProgressView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.listener.OnMsgShowListener;

/**
 * 视频消息ViewHolder
 */

public class VideoViewHolder extends BaseHolder {
    public ImageView msgContentIV;
    private ImageView playVideoBtn;
    private TextView durationTV;
    public View progressArea;
    /**
     * The base class sendingBar cast to SendingProgressView; it stays null when the base field is
     * null.
     */
    public SendingProgressView sendingBar;// 视频发送中

    @Override
    protected void initViewHolder(View view) {
        super.initViewHolder(view);
        msgContentIV = (ImageView) view.findViewById(R.id.chat_msg_content_iv);
        playVideoBtn = (ImageView) view.findViewById(R.id.chat_msg_play_btn);
        durationTV = (TextView) view.findViewById(R.id.chat_msg_length_tv);

        progressArea = view.findViewById(R.id.chat_msg_progress_area);
        if (super.sendingBar != null) {
            sendingBar = (SendingProgressView) super.sendingBar;
        }
    }

    @Override
    public void setItemValue(BaseData data, int position, ChatUIConfig config, OnMsgShowListener listener) {
        super.setItemValue(data, position, config, listener);

        Context context = msgContentIV.getContext();
        VideoData videoData = (VideoData) data;
        // Asked for every row, although the result is only read in the local outgoing branch
        // below.
        boolean isSending = listener.isMsgSending(data);

        if (data.isFromMe() && data.isLocalTempMsg()) {
            resendBtn.setVisibility(isSending ? View.GONE : View.VISIBLE);
            progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
            playVideoBtn.setVisibility(isSending ? View.GONE : View.VISIBLE);
        } else {
            playVideoBtn.setVisibility(View.VISIBLE);
            if (resendBtn != null) {
                resendBtn.setVisibility(View.GONE);
            }
            if (progressArea != null) {
                progressArea.setVisibility(View.GONE);
            }
        }

        Bitmap bmp = null;
        // With no thumbnail string, a bundled placeholder is decoded: own messages get the
        // not-exist image, other messages get the albums default icon.
        if (StrUtil.isEmpty(videoData.mediaThumb)) {
            if (data.isFromMe()) {
                bmp = BitmapFactory.decodeResource(msgContentIV.getContext().getResources(), R.mipmap.chatting_thumb_not_exist_right);
            } else {
                bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.albums_default_icon);
            }
            msgContentIV.setImageBitmap(bmp);
        } else {
            // A non-empty thumbnail is loaded either as a URI or as decoded Base64 data. If
            // decoding returns null, the default icon is shown.
            if (videoData.isURLThumb()) {
                msgContentIV.setImageURI(Uri.parse(videoData.mediaThumb));
            } else if (videoData.isBase64Thumb()) {
                bmp = ImageUtil.getThumbFromBase64Data(videoData.mediaThumb);
                if (bmp != null) {
                    msgContentIV.setImageBitmap(bmp);
                } else {
                    msgContentIV.setImageResource(R.mipmap.albums_default_icon);
                }
            }
        }

        // Refreshed on every bind regardless of direction or sending state, so a recycled row
        // never keeps an old duration.
        durationTV.setText(DateUtil.getDurationTime(videoData.mediaDuration, false));
    }

    @Override
    public void handleSendStart() {
        LogUtil.d(TAG, "handleSendStart->video");

        // Unlike the text and voice holders, this does not call the base handleSendStart; it sets
        // the visibility of all three views itself.
        resendBtn.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        playVideoBtn.setVisibility(View.GONE);

        // Resets to 0 so a bar reused from an earlier upload starts empty.
        sendingBar.setProgress(0);
    }

    @Override
    public void handleSendEnd(int code) {
        LogUtil.d(TAG, "handleSendEnd->video");
        progressArea.setVisibility(View.GONE);
        playVideoBtn.setVisibility(View.VISIBLE);

        // Code 0 counts as success and hides resend; any other code, such as -1, leaves resend
        // visible so the user can retry.
        if (code == 0) {
            resendBtn.setVisibility(View.GONE);
        } else {
            resendBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleSendProgress(int progress) {
        LogUtil.v(TAG, "handleSendProgress->video, progress= %d", progress);
        // Clamps the reported value into the bar's range: 130 becomes 100, -5 becomes 0, and 42
        // stays 42.
        progress = Math.min(Math.max(progress, 0), 100);
        sendingBar.setProgress(progress);
    }

}
