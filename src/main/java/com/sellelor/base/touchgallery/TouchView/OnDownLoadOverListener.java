/*
 * Callback that receives a downloaded URL together with its local path.
 */
package com.sellelor.base.touchgallery.TouchView;

import java.util.EventListener;

public interface OnDownLoadOverListener extends EventListener {
    void notifyDownLoadOver(String url, String localPath);
}
