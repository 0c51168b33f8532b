package com.sellelor.uc.event.impl;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.activity.call.CallAudioInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.IAudioChatEvent;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.JID;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 语音通话事件的分发：收到的语音消息交给所有注册的监听者（通话服务）
 */
public class AudioChatImpl {
    private static final String TAG = "AudioChatImpl";
    private static final AudioChatImpl instance = new AudioChatImpl();

    private final EventDispatcher dispatcher = new EventDispatcher();

    public static AudioChatImpl getInstance() {
        return instance;
    }

    public EventDispatcher getAudioChatEventListener() {
        return dispatcher;
    }

    /**
     * 连上消息通道后查询离线期间最后一次语音邀请，仍有效时交给监听者处理
     */
    public static void notifyLastCallInvite(final int userId) {
        ThreadPool.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                try {
                    ReturnMessage rm = UCClient.getInstance().requestGetLastCallInvite(userId);
                    if (rm == null || !rm.isSuccessFul() || !(rm.body instanceof CallAudioInfo)) {
                        return;
                    }
                    CallAudioInfo info = (CallAudioInfo) rm.body;
                    if (info.confID <= 0 || info.from == userId) {
                        return;
                    }
                    int siteId = MyApplication.getInstance().getCurSiteId();
                    Message msg = new Message();
                    msg.appid = (short) AppId.AppAudio.getValue();
                    msg.protocoltype = (byte) (info.audioCallType > 0 ? info.audioCallType : AudioChatMessageType.DefaultType.getValue());
                    msg.protocolid = (short) AudioChatMessageId.AudioInvite.getValue();
                    msg.from = new JID(info.from, siteId, 0);
                    msg.to = new JID(info.to, siteId, 0);
                    msg.timestamp = System.currentTimeMillis();
                    msg.content = new AudioInviteContent(String.valueOf(info.confID), info.from, "");
                    msg.canSave = false;
                    instance.dispatcher.OnAudioChatInvitationReceived(msg);
                } catch (Exception e) {
                    LogUtil.w(TAG, "notifyLastCallInvite->exception: %s", e.getMessage());
                }
            }
        });
    }

    /**
     * 把每个事件转给所有注册的监听者
     */
    public static class EventDispatcher implements IAudioChatEvent {
        private final CopyOnWriteArrayList<IAudioChatEvent> listeners = new CopyOnWriteArrayList<IAudioChatEvent>();

        public void registerEventListener(IAudioChatEvent listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void unregisterEventListener(IAudioChatEvent listener) {
            listeners.remove(listener);
        }

        @Override
        public void OnAudioChatInvitationReceived(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatInvitationReceived(msg);
            }
        }

        @Override
        public void OnAudioChatAccepted(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatAccepted(msg);
            }
        }

        @Override
        public void OnAudioChatRejected(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatRejected(msg);
            }
        }

        @Override
        public void OnAudioChatBlockCall(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatBlockCall(msg);
            }
        }

        @Override
        public void OnAudioChatCancelCall(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatCancelCall(msg);
            }
        }

        @Override
        public void OnAudioChatStopped(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatStopped(msg);
            }
        }

        @Override
        public void OnAudioChatRecentCall(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.OnAudioChatRecentCall(msg);
            }
        }

        @Override
        public void onAudioGroupAddSync(Message msg) {
            for (IAudioChatEvent l : listeners) {
                l.onAudioGroupAddSync(msg);
            }
        }
    }
}
