package cn.dranevex.mobileoa.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's zoomable picture view; zooming, panning and taps are the PhotoView library's.
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
