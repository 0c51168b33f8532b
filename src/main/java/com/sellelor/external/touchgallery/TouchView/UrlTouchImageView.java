package com.sellelor.external.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The base library's gallery page under this package's name. Load tasks here supply their
 * bitmap through loadBitmap; a gif is shown as its first frame.
 */
public class UrlTouchImageView extends com.sellelor.base.touchgallery.TouchView.UrlTouchImageView {

    public UrlTouchImageView(Context context) {
        super(context);
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url, int mediaType, boolean isGif) {
        setUrl(url, mediaType);
    }

    public class ImageLoadTask extends com.sellelor.base.touchgallery.TouchView.UrlTouchImageView.ImageLoadTask {

        @Override
        protected Bitmap loadImage(String... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(String... params) {
            return super.loadImage(params);
        }
    }
}
