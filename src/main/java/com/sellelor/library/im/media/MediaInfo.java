/*
 * Serializable record of one media item, compared and hashed by id alone. Two entries with the
 * same id are equal whatever their paths or sizes, so list lookups such as indexOf match any copy
 * with that id.
 */
package com.sellelor.library.im.media;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class MediaInfo implements Serializable{
    private static final long serialVersionUID = 7999628373459918624L;
    public String fileName;
    public int duration;
    public long size;
    public String data;
    public int id;
    public int mediaType;//3:Video
    /**
     * Transient, so it is not serialized and is null after deserialization; toString leaves it out
     * too.
     */
    public transient WeakReference<Bitmap> thumbRef; //视频缩略图

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaInfo mediaInfo = (MediaInfo) o;
        return id == mediaInfo.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "MediaInfo{" +
                "fileName='" + fileName + '\'' +
                ", duration=" + duration +
                ", size=" + size +
                ", data='" + data + '\'' +
                ", id=" + id +
                ", mediaType=" + mediaType +
                '}';
    }
}
