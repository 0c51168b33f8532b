package com.sellelor.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.MemoryCache;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.OnMessageSendListener;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.library.im.media.ViewImageActivity;
import com.sellelor.library.im.ui.ChatBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat screen built on the chat kit the way the task chat builds its own (same configuration;
 * a tap on a voice message plays it, a video opens the player, an image the gallery); what it
 * sends is kept.
 */
public class TestChatFragment extends ChatBaseFragment implements OnMessageSendListener, MsgEventListener,
        OnMsgShowListener {
    final List<BaseData> sent = new ArrayList<BaseData>();
    final List<VoiceData> played = new ArrayList<VoiceData>();

    public TestChatFragment() {
        ChatUIConfig uiConfig = new ChatUIConfig();
        uiConfig.setShowFrom(true);
        uiConfig.setShowUnread(true);
        uiConfig.setSingleSession(false);
        ChatFuncConfig funcConfig = new ChatFuncConfig();
        funcConfig.videoSelectAvailable = false;
        funcConfig.videoCaptureAvailable = false;
        funcConfig.atAvailable = false;
        super.setArguments(uiConfig, funcConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setMsgSendListener(this);
        setEventListener(this);
        setMsgShowListener(this);
        getVoicePlayer().setPlayListener(this);
        return rootView;
    }

    @Override
    public String getChatSessionID() {
        return "task-1";
    }

    @Override
    public void updateEarphoneMode(boolean speakerMode) {
    }

    // ---- sending

    @Override
    public boolean isValidCreateCallId(int chatType) {
        return false;
    }

    @Override
    public void onTextSend(TextData text) {
        sent.add(text);
    }

    @Override
    public void onEmojiSend(DyEmojiData emoji) {
        sent.add(emoji);
    }

    @Override
    public void onVideoSend(VideoData video) {
        sent.add(video);
    }

    @Override
    public void onImageSend(ImageData image) {
        sent.add(image);
    }

    @Override
    public void onVoiceSend(VoiceData voice) {
        sent.add(voice);
    }

    @Override
    public void onCloudFileSend(CloudFileData cloudFileData) {
        sent.add(cloudFileData);
    }

    // ---- taps on messages

    @Override
    public void onMsgClick(View view, int position) {
        BaseData data = getDataCache().getItem(position);
        if (data instanceof VoiceData) {
            getVoicePlayer().setData(getActivity(), getDataCache(), (VoiceData) data);
            getVoicePlayer().start();
        } else if (data instanceof VideoData) {
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("extra_media_data", data);
            startActivity(intent);
        } else if (data instanceof ImageData) {
            MemoryCache.instance().push("extra_media_data_list", getDataCache().getDataSet());
            Intent intent = new Intent(getActivity(), ViewImageActivity.class);
            intent.putExtra("extra_data_item", data);
            startActivity(intent);
        }
    }

    @Override
    public void onAvatarClick(View view, int position) {
    }

    @Override
    public void onAvatarLongClick(View view, int position) {
    }

    @Override
    public void onMsgLongClick(View view, int position) {
    }

    @Override
    public void onResendClick(View view, int position) {
    }

    @Override
    public void onCancelSendClick(View view, int position) {
    }

    @Override
    public void onUnreadClick(View view, int position) {
    }

    // ---- showing

    @Override
    public void onMsgShowing(BaseData msg) {
    }

    @Override
    public boolean isMsgSending(BaseData data) {
        return false;
    }

    @Override
    public void onAtMsgFrom(BaseData msg) {
    }

    @Override
    public void onInitUnreadCount(long[] unreadInfo) {
    }

    @Override
    public void onAtTipsClicked(AtData atData) {
    }

    @Override
    public void onUserInfoShow(ImageView avatarIV, TextView nameTV, long userId) {
    }

    @Override
    public void onUserAvatarShow(ImageView imageView, String path) {
    }

    @Override
    public void onPlayStart(VoiceData voiceData) {
        played.add(voiceData);
    }

    @Override
    public void onPlayFinish(VoiceData voiceData) {
    }
}
