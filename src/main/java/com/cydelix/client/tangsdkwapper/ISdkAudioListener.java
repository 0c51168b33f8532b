package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbAudioProperty;

/**
 * Audio events. MainBusiness calls these by name (BroadcastManager), so the names must stay.
 */
public interface ISdkAudioListener {
    void onCbAudioPropertyChanged(CbAudioProperty audioProperty);

    void onCbSpeakingIdsChanged(String speakingIds);

    void onCbSpeakingNamesChanged(String speakingNames);
}
