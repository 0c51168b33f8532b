package com.sellelor.library.im.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sellelor.base.local.LocalBitmapLoader;

/**
 * Loads media thumbnails into image views through the base library's local bitmap loader (its
 * memory cache, its pool; video files give a snapshot). A view shows the result of its latest
 * request only.
 */
public class ThumbnailLoader {
    private final Context context;

    public ThumbnailLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The view no longer takes the result of its earlier request.
     */
    public void cancelRequest(ImageView imageView) {
        imageView.setTag(null);
    }

    /**
     * @return true when the thumbnail was cached and is shown already; otherwise it is loading
     */
    public boolean loadIcon(ImageView imageView, String path, long id) {
        Bitmap cached = LocalBitmapLoader.getBitmapFromCache(path);
        if (cached != null) {
            imageView.setTag(path);
            imageView.setImageBitmap(cached);
            return true;
        }
        LocalBitmapLoader.setBitmap(context, path, imageView, 0);
        return false;
    }
}
