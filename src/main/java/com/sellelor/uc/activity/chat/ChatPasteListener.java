/*
 * Handles paste events from an EmojiIconEditText in the chat input. onPasteEvent checks whether
 * the clipboard text names an existing video or image file. Such a file gets a confirmation dialog
 * with a thumbnail preview; on the dialog's click it is compressed through MediaHelper and passed
 * to the OnMessageSendListener. Any other text is inserted at the cursor. Image pasting can be
 * switched off through setCanImagePaste.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.MediaType;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.widget.EmojiIconEditText;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

public class ChatPasteListener implements EmojiIconEditText.OnPasteListener {
    private final String TAG = ChatPasteListener.class.getSimpleName();
    private Context context;
    private OnMessageSendListener msgSendListener;
    private EmojiIconEditText chatMsgTV;
    /**
     * Defaults to true; when false, an image-file paste is dropped, neither shown in a dialog nor
     * inserted as text.
     */
    private boolean canImagePaste = true;

    public ChatPasteListener(EmojiIconEditText chatMsg, OnMessageSendListener listener) {
        this.chatMsgTV = chatMsg;
        this.context = chatMsg.getContext();
        this.msgSendListener = listener;
    }

    /**
     * Every branch returns true, so the paste is always reported as handled here. The video check
     * runs before the image check, so text that MediaType accepts as both is treated as video.
     * Text that looks like a media file but whose file is missing falls back to a plain text
     * paste. clipText must be non-null, since toString is called on it.
     */
    @Override
    public boolean onPasteEvent(CharSequence clipText) {
        String clip = clipText.toString();
        LogUtil.d(TAG, "onPasteEvent->clip text = %s", clip);
        if (MediaType.isVideoFileType(clip)) {
            String filePath = clip;
            if (FileUtil.fileExists(filePath)) {
                onVideoPaste(filePath);
            } else {
                LogUtil.i(TAG, "onPasteEvent->video file not exist, will paste as text, \nfilePath: %s", filePath);
                onTextPaste(clip);
            }
            return true;
        } else if (MediaType.isImageFileType(clip)) {
            String filePath = clip;
            if (FileUtil.fileExists(filePath)) {
                onImagePaste(filePath);
            } else {
                LogUtil.i(TAG, "onPasteEvent->image file not exist, will paste as text, \nfilePath: %s", filePath);
                onTextPaste(clip);
            }
            return true;
        }
        else {
            LogUtil.i(TAG, "onPasteEvent->not mime type");
            onTextPaste(clip);
            return true;
        }
    }

    /**
     * 构造图片视图
     */
    private View createImageView(String filePath) {
        // Wraps the thumbnail from ImageUtil.generateImgThumb for the paste dialog. The margins
        // are raw pixels, 5 on the container and 20 around the image, so they do not scale with
        // screen density.
        LinearLayout imgLayout = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.CENTER;
        param.setMargins(5, 5, 5, 5);
        imgLayout.setLayoutParams(param);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.setMargins(20, 20, 20, 20);
        imageView.setLayoutParams(lp);
        imageView.setImageBitmap(ImageUtil.generateImgThumb(filePath));
        imgLayout.addView(imageView, lp);
        return imgLayout;
    }

    /**
     * 构造MIME视图
     *
     * @return 返回MIME视图
     */
    private View createMimeView(String text) {
        LinearLayout mimeLayout = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        param.setMargins(5, 5, 5, 5);
        mimeLayout.setLayoutParams(param);
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(lp);
        textView.setText(text);
        mimeLayout.addView(textView, lp);
        return mimeLayout;
    }

    /**
     * 构造视频视图
     */
    private View createVideoView(String filePath) {
        // A FrameLayout lets children overlap. The thumbnail is added first and fills the frame,
        // and the play icon added after it draws on top at the centre; reversing the addView order
        // would hide the icon.
        FrameLayout videoLayout = new FrameLayout(context);
        FrameLayout.LayoutParams param =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        param.setMargins(5, 5, 5, 5);
        videoLayout.setLayoutParams(param);
        ImageView preView = new ImageView(context);
        preView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        preView.setImageBitmap(VideoUtil.generateVideoThumb(filePath));
        videoLayout.addView(preView);

        ImageView playBtn = new ImageView(context);
        playBtn.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playBtn.setImageResource(R.drawable.scan_detail_movie_icon);
        videoLayout.addView(playBtn);

        return videoLayout;
    }

    /**
     * 粘贴成文本格式
     */
    private void onTextPaste(String text) {
        // getSelectionStart gives -1 when the field has no cursor, so the position is clamped to 0
        // and the paste goes at the start.
        int cursorPos = chatMsgTV.getSelectionStart();
        int selectionEnd = chatMsgTV.getSelectionEnd();
        if (cursorPos < 0) {
            cursorPos = 0;
        }

        // A selection is removed first so the paste replaces it. For example, with "hello" and a
        // selection from 1 to 3, pasting "X" deletes "el" and inserts at 1, giving "hXlo".
        if (selectionEnd > cursorPos) {
            chatMsgTV.getEditableText().delete(cursorPos, selectionEnd);
        }

        // What gets inserted is the result of ExpressionUtil.stringToExpression for the clip, not
        // the raw string.
        chatMsgTV.getEditableText().insert(cursorPos, ExpressionUtil.stringToExpression(context, text, false));
    }

    /**
     * 粘贴视频文件
     */
    private void onVideoPaste(String filePath) {
        final String path = filePath;
        View contentView = createVideoView(filePath);
        // Nothing is compressed or sent until the dialog fires this listener. The MediaContent
        // from MediaHelper.compressVideo then goes straight to onVideoSend.
        PromptUtil.showPasteAlert(context.getString(R.string.chat_paste_video_dialog_title), contentView, context,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaContent content = MediaHelper.compressVideo(path);
                    msgSendListener.onVideoSend(content);
                }
            });
    }

    /**
     * 粘贴图片
     */
    private void onImagePaste(String filePath) {
        // 禁止贴图
        if (!canImagePaste) {
            // This skips both the dialog and the text fallback while onPasteEvent still returns
            // true, so the input stays unchanged.
            return;
        }

        final String path = filePath;
        View contentView = createImageView(filePath);
        PromptUtil.showPasteAlert(context.getString(R.string.chat_paste_image_dialog_title), contentView, context,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MediaContent content = MediaHelper.compressImage(path);
                    msgSendListener.onImageSend(content);
                }
            });
    }

    /**
     * 粘贴成MIME格式
     */
    private void onMimePaste(String text, String url) {
        final String mime = url;
        View contentView = createMimeView(text);
        PromptUtil.showPasteAlert(context.getString(R.string.chat_paste_mime_dialog_title), contentView, context,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the url is sent, wrapped in a TextContent tagged with the MimeText
                    // value cast to a byte; the text argument feeds only the preview.
                    TextContent content = new TextContent((byte) TextContentType.MimeText.getValue(), mime);
                    msgSendListener.onMimeSend(content);
                }
            });
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public ChatPasteListener setCanImagePaste(boolean canPaste) {
        this.canImagePaste = canPaste;
        return this;
    }
}
