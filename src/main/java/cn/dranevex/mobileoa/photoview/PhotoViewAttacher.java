package cn.dranevex.mobileoa.photoview;

/**
 * Holds the tap listener type of the app's PhotoView.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener extends com.github.chrisbanes.photoview.OnViewTapListener {
    }
}
