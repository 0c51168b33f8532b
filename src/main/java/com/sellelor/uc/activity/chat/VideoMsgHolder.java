/*
 * Builds and updates a chat list row for a video message, in either a sent or a received layout.
 * createItemView inflates the row and caches its views in fields. setItemValue fills in the
 * thumbnail, duration and send-state icons, and setItemListener forwards taps to a
 * MsgEventListener. While a sent video is uploading, handleSendStart, handleSendProgress and
 * handleSendEnd switch between the progress bar, cancel button, play icon and resend icon.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.SendingProgressView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

public class VideoMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "VideoMsgHolder";
    /**
     * sendingBar, progressArea, resendImg, cancelSendBtn and playVideoImg are assigned only from
     * the send layout. For received rows they stay null, which is why later methods null-check
     * some of them.
     */
    private SendingProgressView sendingBar;
    private View progressArea;
    private ImageView resendImg;
    private ImageView cancelSendBtn;
    private ImageView playVideoImg;
    private ImageView msgContentImg;
    private TextView durationTV;

    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean send) {
        View view;
        // The send flag picks the layout, so one holder instance is tied to one direction for the
        // life of its view.
        if(send){
            view = inflater.inflate(R.layout.chat_video_send_item, null);
            resendImg = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingBar = (SendingProgressView) view.findViewById(R.id.chat_msg_progress_bar);
            progressArea = view.findViewById(R.id.chat_msg_progress_area);
            cancelSendBtn = (ImageView) view.findViewById(R.id.chat_msg_cancel_btn);
            playVideoImg = (ImageView) view.findViewById(R.id.chat_msg_play_btn);
        }else{
            view = inflater.inflate(R.layout.chat_video_receive_item, null);
        }
        bindCheckboxArea(view);

        msgFromArea = view.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        msgContentImg = (ImageView) view.findViewById(R.id.chat_msg_content_iv);
        msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        durationTV = (TextView) view.findViewById(R.id.chat_msg_length_tv);
        msgContentArea = view.findViewById(R.id.chat_msg_content_area);

        // Stores the holder on the inflated view so the holder can be fetched back from that view
        // later.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context ctx, final Message msg, boolean send, Object... args) {
        super.setItemValue(ctx, msg, send, args);

        boolean isSending = msg.isSending();
        // The progress or resend icon is chosen only for a sent message in state 0: while
        // isSending is true the progress area shows, otherwise the resend icon shows. Every other
        // case hides both. The null checks cover the receive layout, where these views were never
        // assigned.
        if (send && msg.state == 0) {
            resendImg.setVisibility(isSending ? View.GONE : View.VISIBLE);
            progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
        } else {
            if (resendImg != null) resendImg.setVisibility(View.GONE);
            if(progressArea != null)progressArea.setVisibility(View.GONE);
        }

        // 显示视频缩略图和时长
        if (msg.getChatContent() != null) {
            // This cast assumes any non-null chat content of a video message is a MediaContent.
            final MediaContent mediaInfo = (MediaContent) msg.getChatContent();
            Bitmap thumbImage = ImageUtil.getThumbFromBase64Data(mediaInfo.media_thumb);
            // A null thumbnail restores the layout's default icon over any earlier bitmap.
            if (thumbImage != null) {
                msgContentImg.setImageBitmap(thumbImage);
            } else {
                msgContentImg.setImageResource(R.drawable.albums_default_icon);
            }
            // media_duration is formatted by DateUtil with the false flag, the same call the
            // player screen uses for its countdown text.
            String durationTime = DateUtil.getDurationTime(mediaInfo.media_duration, false);
            durationTV.setText(durationTime);
        }
    }

    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener) {
        super.setItemListener(msg, listener);
        msgContentArea.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, msg);
            }
        });
        // Returning true consumes the long press, so the plain click listener above does not also
        // fire for the same gesture.
        msgContentArea.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(msg);
                return true;
            }
        });
        // The resend and cancel buttons exist only in the send layout, so their listeners are
        // attached only when the views were found.
        if(resendImg != null) {
            resendImg.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onResendClick(msg);
                }});
        }

        if(cancelSendBtn != null) {
            cancelSendBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onCancelSendClick(msg);
                }});
        }
    }

    /**
     * Dereferences send-only views without null checks, so it must be called only on holders built
     * with send set to true. handleSendEnd and handleSendProgress have the same requirement.
     */
    @Override
    public void handleSendStart() {
        LogUtil.d(TAG,"handleSendStart->video");
        resendImg.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        sendingBar.setVisibility(View.VISIBLE);
        cancelSendBtn.setVisibility(View.VISIBLE);
        playVideoImg.setVisibility(View.GONE);
        sendingBar.setProgress(0);
    }

    @Override
    public void handleSendEnd(int result) {
        LogUtil.d(TAG,"handleSendEnd->video");
        progressArea.setVisibility(View.GONE);
        sendingBar.setVisibility(View.GONE);
        cancelSendBtn.setVisibility(View.GONE);
        playVideoImg.setVisibility(View.VISIBLE);
        // A result of 0 counts as success and hides the resend icon. Any other value leaves it
        // visible so the user can retry.
        if(result == 0) {
            resendImg.setVisibility(View.GONE);
        } else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleSendProgress(int progress) {
        LogUtil.d(TAG,"handleSendProgress->video");
        // Clamps the value to 0..100 before it reaches the bar and the superclass: for example,
        // 120 becomes 100 and -5 becomes 0.
        progress = Math.min(Math.max(progress, 0), 100);
        sendingBar.setProgress(progress);
        super.handleSendProgress(progress);
    }
}
