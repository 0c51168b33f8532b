/*
 * Builds and refreshes the chat row for an animated emoji message. createItemView inflates a send
 * or receive layout and binds the view fields, so it must run before setItemValue, setItemListener
 * or the handleSend callbacks. setItemValue updates the resend button, then loads the GIF from the
 * locally registered emoji package or, if none is found, from its download URL. The send callbacks
 * show or hide the resend button as a send starts, finishes or reports progress.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.LocalBitmapLoader;
import com.sellelor.uc.base.util.RemoteGifLoader;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.biz.emojis.EmojiItem;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.EmojiContent;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;
import pl.droidsonroids.gif.GifImageView;

/**
 * 动态表情消息Holder
 */
public class DyEmojiMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "DyEmojiMsgHolder";
    /**
     * Only assigned when the send layout is inflated, so it stays null for received messages;
     * setItemValue and setItemListener check for that.
     */
    public ImageView resendImg;
    public GifImageView msgContentImg;

    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean isSend) {
        View itemView;
        if(isSend) {
            //发送项
            itemView = inflater.inflate(R.layout.chat_dyemoji_send_item, null);
            resendImg = (ImageView) itemView.findViewById(R.id.chat_resend_btn);
        }else {
            //接收项
            itemView = inflater.inflate(R.layout.chat_dyemoji_receive_item, null);
        }

        bindCheckboxArea(itemView);

        this.unreadsTV = (TextView) itemView.findViewById(R.id.chat_unread_tv);
        this.msgFromArea = itemView.findViewById(R.id.chat_from_area);
        this.fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
        this.fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
        this.msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
        this.msgContentImg = (GifImageView)itemView.findViewById(R.id.chat_msg_content_iv);
        this.msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
        this.msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);

        // Stores the holder on the view so it can be read back when the row view is reused.
        itemView.setTag(this);
        return itemView;
    }

    /**
     * 设置本地表情加载
     * @param context 上下文对象
     */
    private void setLocalGifView(Context context, boolean isAssets, ImageView imageView, String url, int defRes) {
        // isAssets picks between an APK asset name and a file-system path for the same GIF decode.
        if(isAssets) {
            try {
                GifDrawable gifFromAssets = new GifDrawable(context.getAssets(), url);
                imageView.setImageDrawable(gifFromAssets);
            }catch (GifIOException io) {
                LocalBitmapLoader.setAssertBitmap(context, url, imageView, defRes);
            }catch (Exception e) {
                LogUtil.e(TAG, "setBitmap exception: " + e.getMessage());
            }
        }else {
            try {
                GifDrawable gifFromPath = new GifDrawable(url);
                imageView.setImageDrawable(gifFromPath);
            }catch (GifIOException io) {
                LocalBitmapLoader.setBitmap(context, url, imageView, defRes);
            }catch (Exception e) {
                LogUtil.e(TAG, "setBitmap exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void setItemValue(Context context, Message msg, boolean isSend, Object... values) {
        super.setItemValue(context, msg, isSend, values);

        boolean isSending = msg.isSending();
        // The resend button is visible only for a sent message with state 0 that is not currently
        // being sent; in every other case it is hidden if present.
        if(isSend && msg.state == 0) {
            resendImg.setVisibility(isSending ? View.GONE:View.VISIBLE);
        }else if(resendImg != null) {
            resendImg.setVisibility(View.GONE);
        }

        //set msg content
        try {
            // A content object of another type throws ClassCastException, which the catch below
            // logs without setting an image.
            EmojiContent content = (EmojiContent) msg.getChatContent();
            if(content != null) {
                //优先从本地缓存加载图片，找不到再走网络加载
                EmojiItem item = DynamicEmojiManager.getInstance().getDynamicEmojiItem(content.getPackageId(), content.getEmIndex());
                // A local item for the package id and index wins; only when none exists is the GIF
                // fetched from the manager's download URL.
                if(item != null) {
                    setLocalGifView(context, item.isAsserts, msgContentImg, item.path, R.drawable.albums_default_icon);
                }else {
                    RemoteGifLoader.setBitmap(context, DynamicEmojiManager.getInstance().getDynamicEmojiDownloadUrl(content.getPackageId(), content.getEmIndex()), msgContentImg, R.drawable.albums_default_icon);
                }
            }
        }catch (Exception e) {
            LogUtil.e(TAG, "setItemValue exception; " + e.getMessage());
        }

    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
        super.setItemListener(message, listener);
        this.msgContentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, message);
            }
        });

        this.msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(message);
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });

        if(resendImg != null) {
            resendImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResendClick(message);
                }
            });
        }
    }

    @Override
    public void handleSendStart() {
        LogUtil.d(TAG, "handleSendStart->image");
        resendImg.setVisibility(View.GONE);
    }

    @Override
    public void handleSendEnd(int result) {
        LogUtil.d(TAG, "handleSendEnd->image");
        // Result 0 hides the resend button; any other result shows it so the user can retry.
        if(result == 0) {
            resendImg.setVisibility(View.GONE);
        }else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleSendProgress(int progress) {

        LogUtil.v(TAG, "handleSendProgress->image, progress= %d", progress);
        // Clamps the value to 0..100 before passing it on, e.g. -5 becomes 0 and 130 becomes 100.
        int p = Math.min(Math.max(progress, 0), 100);
        super.handleSendProgress(p);
    }
}
