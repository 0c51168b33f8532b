package com.sellelor.external.touchgallery.TouchView;

/**
 * The base library's download-finished listener under this package's name.
 */
public interface OnDownLoadOverListener extends com.sellelor.base.touchgallery.TouchView.OnDownLoadOverListener {
}
