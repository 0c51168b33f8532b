/*
 * Bar of media icons (image, video, audio, file, keyboard) inflated from a layout into this
 * LinearLayout. A tap highlights only the tapped icon and reports it to the registered listener as
 * five flags with exactly one set; with no listener, a tap does nothing. The file icon is shown
 * only when the logged-in user's config allows cloud files, and the video icon is always hidden.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.biz.settings.UserInfo;

public class BBSMediaBar extends LinearLayout implements View.OnClickListener {

    private ImageView ivImg;

    private ImageView ivVideo;

    private ImageView ivAudio;

    private ImageView ivFile;

    private ImageView ivKeyboard;

    /**
     * Receives every icon tap; it stays null until setOnMediaIconClickListener is called.
     */
    private OnMediaIconClickListener onMediaIconClickListener;


    public BBSMediaBar(Context context) {
        // The shorter constructors pass null attributes and style 0 on to the three-argument one,
        // so every creation path inflates and runs init exactly once.
        this(context, null);
    }

    public BBSMediaBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBSMediaBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the layout's children directly to this view, which is why
        // findViewById in init finds them.
        LayoutInflater.from(context).inflate(R.layout.bbs_media_bar, this, true);
        init();
    }

    private void init() {
        ivImg = (ImageView) findViewById(R.id.iv_img);
        ivVideo = (ImageView) findViewById(R.id.iv_video);
        ivAudio = (ImageView) findViewById(R.id.iv_audio);
        ivFile = (ImageView) findViewById(R.id.iv_file);
        ivKeyboard = (ImageView) findViewById(R.id.iv_keyboard);
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // 是否可以使用云文件
        if (userInfo != null && userInfo.config != null && userInfo.config.canUseCloud()) {
            ivFile.setVisibility(VISIBLE);
        } else {
            ivFile.setVisibility(GONE);
        }

        ivImg.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivAudio.setOnClickListener(this);
        ivFile.setOnClickListener(this);
        ivKeyboard.setOnClickListener(this);
        // Video is hidden after its listener is set, whatever the layout says, so it can never be
        // tapped.
        ivVideo.setVisibility(View.GONE);
    }

    public void setOnMediaIconClickListener(OnMediaIconClickListener onMediaIconClickListener) {
        this.onMediaIconClickListener = onMediaIconClickListener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener the icons also keep their current style, since the style change
        // happens only below.
        if (onMediaIconClickListener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_img:
                // Style and callback receive the same flags. Tapping audio, for example, gives
                // (false, false, true, false, false), which lights audio and returns every other
                // icon to its off image.
                updateIconStyle(true, false, false, false, false);
                onMediaIconClickListener.onMediaIconClick(true, false, false, false, false);
                break;
            case R.id.iv_video:
                updateIconStyle(false, true, false, false, false);
                onMediaIconClickListener.onMediaIconClick(false, true, false, false, false);
                break;
            case R.id.iv_audio:
                updateIconStyle(false, false, true, false, false);
                onMediaIconClickListener.onMediaIconClick(false, false, true, false, false);
                break;
            case R.id.iv_file:
                updateIconStyle(false, false, false, true, false);
                onMediaIconClickListener.onMediaIconClick(false, false, false, true, false);
                break;
            case R.id.iv_keyboard:
                updateIconStyle(false, false, false, false, true);
                onMediaIconClickListener.onMediaIconClick(false, false, false, false, true);
            default:
                break;
        }
    }


    /**
     * Sets each icon's on or off image from its own flag; nothing here stops several flags from
     * being true at once.
     */
    public void updateIconStyle(boolean selectImg,
                                boolean selectVideo,
                                boolean selectAudio,
                                boolean selectFile,
                                boolean selectKeyboard) {
        ivImg.setImageResource(selectImg ? R.drawable.bbs_longtext_img_on : R.drawable.bbs_longtext_img_off);
        ivVideo.setImageResource(selectVideo ? R.drawable.bbs_longtext_video_on : R.drawable.bbs_longtext_video_off);
        ivAudio.setImageResource(selectAudio ? R.drawable.bbs_longtext_audio_on : R.drawable.bbs_longtext_audio_off);
        ivFile.setImageResource(selectFile ? R.drawable.bbs_longtext_file_on : R.drawable.bbs_longtext_file_off);
        ivKeyboard.setImageResource(selectKeyboard ? R.drawable.bbs_longtext_keyboard_on : R.drawable.bbs_longtext_keyboard_off);
    }

    public void resetIconStyle() {
        // Turns every icon to its off image.
        updateIconStyle(false, false, false, false, false);
    }

    public interface OnMediaIconClickListener {
        /**
         * Flags arrive in the order image, video, audio, file, keyboard, and the bar itself always
         * sets exactly one.
         */
        void onMediaIconClick(boolean selectImg, boolean selectVideo, boolean selectAudio, boolean selectFile, boolean selectKeyboard);
    }

}
