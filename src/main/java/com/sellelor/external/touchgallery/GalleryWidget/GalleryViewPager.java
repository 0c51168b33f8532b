package com.sellelor.external.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The base library's gallery pager under this package's name.
 */
public class GalleryViewPager extends com.sellelor.base.touchgallery.GalleryWidget.GalleryViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
