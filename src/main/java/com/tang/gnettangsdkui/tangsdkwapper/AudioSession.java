package com.tang.gnettangsdkui.tangsdkwapper;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangAudioSessionSink;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.utils.LogUtil;

/**
 * 音频会话层: wraps one IGNetTangAudioSession and forwards its events to TangSDKInstance.
 */
public class AudioSession extends IGNetTangAudioSessionSink {
    private static final String TAG = "AudioSession";
    private final IGNetTangAudioSession m_audioSession;

    public AudioSession(IGNetTangAudioSession audioSession) {
        this.m_audioSession = audioSession;
        if (m_audioSession != null) {
            m_audioSession.setSessionCallback(this);
        }
    }

    public int startVoip() {
        return m_audioSession.startVoip();
    }

    public int stopVoip() {
        return m_audioSession.stopVoip();
    }

    public int call(phoneCallNumArray phoneNumbers, int count) {
        return m_audioSession.call(phoneNumbers, count);
    }

    public int hangUp(intArray confUserIds, int count) {
        return m_audioSession.hangUp(confUserIds, count);
    }

    public int muteUser(intArray confUserIds, int count) {
        return m_audioSession.muteUser(confUserIds, count);
    }

    public int unMuteUser(intArray confUserIds, int count) {
        return m_audioSession.unMuteUser(confUserIds, count);
    }

    public int enableLoudSpeaker() {
        return m_audioSession.enableLoudSpeaker();
    }

    public int disableLoudSpeaker() {
        return m_audioSession.disableLoudSpeaker();
    }

    public int bind(long dataConfUserId, long phoneConfUserId) {
        return m_audioSession.bind(dataConfUserId, phoneConfUserId);
    }

    public int getPropertyValue(String property, CGNetTangVariant propertyValue) {
        return m_audioSession.getPropertyValue(property, propertyValue);
    }

    @Override
    public void onAudioPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
        LogUtil.info(TAG, "onAudioPropertyChanged " + strPropName);
        if ("audioDataReady".equals(strPropName)) {
            TangSDKInstance.getInstance().onAudioChannelReady(newPropValue.getBoolVal());
        } else if ("loudSpeakerStatus".equals(strPropName)) {
            TangSDKInstance.getInstance().onLoudSpeakerStatusChanged(newPropValue.getBoolVal());
        }
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
        TangSDKInstance.getInstance().onSessionErrorHandle(info);
    }
}
