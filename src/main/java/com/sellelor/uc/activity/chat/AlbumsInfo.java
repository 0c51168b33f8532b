package com.sellelor.uc.activity.chat;

import android.graphics.Bitmap;

import com.sellelor.uc.base.media.AlbumsMediaInfo;

import java.lang.ref.WeakReference;

/**
 * 相册条目，带加载好的封面缩略图。
 */
public class AlbumsInfo extends AlbumsMediaInfo {
    public transient WeakReference<Bitmap> thumbRef;
}
