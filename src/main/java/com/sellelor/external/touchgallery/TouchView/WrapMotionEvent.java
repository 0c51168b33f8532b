package com.sellelor.external.touchgallery.TouchView;

import android.view.MotionEvent;

/**
 * The base library's WrapMotionEvent under this package's name.
 */
public class WrapMotionEvent extends com.sellelor.base.touchgallery.TouchView.WrapMotionEvent {

    protected WrapMotionEvent(MotionEvent event) {
        super(event);
    }
}
