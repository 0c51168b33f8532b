/*
 * Holds the fields of one video stream description, filled by splitting a single comma-separated
 * string into ten positional string values and exposing them through getters. Nothing is converted
 * to numbers; each value keeps the exact text between commas.
 */
package com.sellelor.uc.base.media;

public class VideoMediaInfo {
    private String codec;
    private String pic;
    private String size;
    private String bitrate;
    private String sar;
    private String dar;
    private String fps;
    private String tbr;
    private String tbn;
    private String tbc;

    /**
     * Fields are taken by position, indexes 0 to 9, and anything after the tenth is ignored. A
     * null string or one with fewer than ten parts returns early and leaves earlier values
     * untouched. Parts are not trimmed, so for "a, b" the second field is " b" with its leading
     * space.
     */
    public void SetVideoInfo(String info) {
        if (info == null) {
            return;
        }

        String[] video = info.split(",");

        if (video.length < 10) {
            return;
        }

        codec = video[0];
        pic = video[1];
        size = video[2];
        bitrate = video[3];
        sar = video[4];
        dar = video[5];
        fps = video[6];
        tbr = video[7];
        tbn = video[8];
        tbc = video[9];
    }

    public String getCodec() {
        return codec;
    }

    public String getPic() {
        return pic;
    }

    public String getSize() {
        return size;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getSar() {
        return sar;
    }

    public String getDar() {
        return dar;
    }

    public String getFps() {
        return fps;
    }

    public String getTbr() {
        return tbr;
    }

    public String getTbn() {
        return tbn;
    }

    public String getTbc() {
        return tbc;
    }
}
