/*
 * Handles a paste into the chat input by treating the clipboard text as a possible file path. For
 * a video or image extension with an existing file, it opens a confirmation dialog that previews a
 * thumbnail. Confirming builds the message data through ChatMediaHelper and passes it to the
 * OnMessageSendListener. Any other text, and any media path whose file is missing, is inserted
 * into the input in place of the selection. onPasteEvent returns true on every path.
 */
package com.sellelor.library.im.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.base.emoji.EmojiIconEditText;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.base.util.VideoUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.ChatMediaHelper;

/**
 * 点击聊天输入框中，长按粘贴功能，监听事件
 */

public class ChatPasteListener implements EmojiIconEditText.OnPasteListener {
    private final String TAG = ChatPasteListener.class.getSimpleName();
    private Context context;
    private EmojiIconEditText chatMsgTV;
    /**
     * When false, pasting an existing image path does nothing: no dialog opens and no text is
     * inserted.
     */
    private boolean canImagePaste = true;
    private OnMessageSendListener msgSendListener;

    public ChatPasteListener(EmojiIconEditText chatMsgTV, OnMessageSendListener msgSendListener) {
        this.chatMsgTV = chatMsgTV;
        this.context = chatMsgTV.getContext();
        this.msgSendListener = msgSendListener;
    }

    @Override
    public boolean onPasteEvent(CharSequence text) {
        final String filePath = text.toString();
        LogUtil.d(TAG, "onPasteEvent->clip text = %s", filePath);

        // Video is tested before image. Both tests look only at the path string, and existence is
        // checked separately, so a media-looking path with no file falls back to plain text.
        if (MediaType.isVideoFileType(filePath)) {
            if (FileUtil.fileExists(filePath)) {
                onVideoPaste(filePath);
            } else {
                LogUtil.i(TAG, "onPasteEvent->video file not exist, will paste as text, \nfilePath: %s", filePath);
                onTextPaste(filePath);
            }
            return true;
        } else if (MediaType.isImageFileType(filePath)) {
            if (FileUtil.fileExists(filePath)) {
                onImagePaste(filePath);
            } else {
                LogUtil.i(TAG, "onPasteEvent->image file not exist, will paste as text, \nfilePath: %s", filePath);
                onTextPaste(filePath);
            }
            return true;
        } else {
            LogUtil.d(TAG, "onPasteEvent->default text type: %s", text);
            onTextPaste(filePath);
            return true;
        }
    }

    /**
     * 创建显示的图片
     */
    private View createImageView(final String imagePath) {
        // Builds the image preview: a LinearLayout wrapping a thumbnail from ImageUtil. The
        // margins of 5 and 20 are raw pixel values, because setMargins takes pixels.
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(5, 5, 5, 5);
        linearLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,  Gravity.CENTER);
        imgParams.setMargins(20, 20, 20, 20);
        imageView.setLayoutParams(imgParams);
        imageView.setImageBitmap(ImageUtil.generateImgThumb(imagePath));
        linearLayout.addView(imageView, imgParams);
        return linearLayout;
    }

    /**
     * 创建视频的浏览View
     */
    private View createVideoView(final String videoPath) {
        // Builds the video preview: a FrameLayout with the full-size thumbnail added first and a
        // centred play icon added second, so the icon draws on top.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layoutParams.setMargins(5, 5, 5, 5);
        frameLayout.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imgParams);
        imageView.setImageBitmap(VideoUtil.generateVideoThumb(videoPath));
        frameLayout.addView(imageView);

        ImageView playImageView = new ImageView(context);
        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playImageView.setLayoutParams(playParams);
        playImageView.setImageResource(R.mipmap.scan_detail_movie_icon);
        frameLayout.addView(playImageView);
        return frameLayout;
    }

    private void onTextPaste(String filePath) {
        int start = chatMsgTV.getSelectionStart();
        int end = chatMsgTV.getSelectionEnd();

        // A negative selection start is clamped to 0. With a selection from 3 to 7, characters 3
        // to 6 are removed and the text is inserted at 3. When end is not past start, nothing is
        // deleted.
        start = start < 0 ? 0 : start;
        if (end > start) {
            chatMsgTV.getEditableText().delete(start, end);
        }
        chatMsgTV.getEditableText().insert(start, filePath);
    }

    private void onVideoPaste(final String filePath) {
        DialogUtil.showPasteAlert(context.getString(R.string.chat_paste_video_dialog_title),
                createVideoView(filePath), context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The video data is built only when the user confirms, not when the dialog
                        // opens. msgSendListener is read at click time, so a listener set later
                        // through setMsgSendListener is the one used.
                        VideoData msg = ChatMediaHelper.genVideoData(filePath);
                        msgSendListener.onVideoSend(msg);
                    }
                });
    }

    private void onImagePaste(final String filePath) {
        if (!canImagePaste) {
            return;
        }
        DialogUtil.showPasteAlert(context.getString(R.string.chat_paste_image_dialog_title), createImageView(filePath), context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                msgSendListener.onImageSend(ChatMediaHelper.genImageData(filePath));
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ChatPasteListener setCanImagePaste(boolean canImagePaste) {
        this.canImagePaste = canImagePaste;
        return this;
    }

    public void setMsgSendListener(OnMessageSendListener msgSendListener) {
        this.msgSendListener = msgSendListener;
    }
}
