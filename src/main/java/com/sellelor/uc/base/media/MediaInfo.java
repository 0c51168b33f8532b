/*
 * Container for parsed media details, pairing one optional video description with a list of audio
 * codec names that is built up one entry at a time.
 */
package com.sellelor.uc.base.media;

import java.util.ArrayList;

public class MediaInfo {
    private VideoMediaInfo videoInfo;
    private ArrayList<String> audioCodecs;

    public void setVideoInfo(VideoMediaInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoMediaInfo getVideoMediaInfo() {
        return videoInfo;
    }

    /**
     * The list is created on the first add, so getAudioCodecs returns null rather than an empty
     * list until a codec has been added.
     */
    public void addAudioCodec(String codec) {
        if (audioCodecs == null) {
            audioCodecs = new ArrayList<String>();
        }
        audioCodecs.add(codec);
    }

    public ArrayList<String> getAudioCodecs() {
        return audioCodecs;
    }

}
