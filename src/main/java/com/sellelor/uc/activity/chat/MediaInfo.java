package com.sellelor.uc.activity.chat;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 相册或本地文件中的一个媒体文件（图片 mediaType=1，视频 mediaType=3）。
 */
public class MediaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String data; // 文件路径
    public String fileName;
    public long size;
    public int duration; // 视频时长（秒）
    public int mediaType;
    public transient WeakReference<Bitmap> thumbRef; // 缩略图

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaInfo other = (MediaInfo) o;
        return id == other.id && (data == null ? other.data == null : data.equals(other.data));
    }

    @Override
    public int hashCode() {
        return 31 * id + (data == null ? 0 : data.hashCode());
    }
}
