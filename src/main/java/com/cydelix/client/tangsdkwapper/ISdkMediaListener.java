package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbDesktopViewStarted;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;

/**
 * Desktop, document, whiteboard and video events. MainBusiness.broadcastMedia calls these by name,
 * so the names must stay; desktop events carry Long session ids, the others Integer ones.
 */
public interface ISdkMediaListener {
    void onCbDesktopShareStarted(Long sessionId);

    void onCbDesktopShareStopped(Long sessionId);

    void onCbDesktopViewStarted(CbDesktopViewStarted desktopViewStarted);

    void onCBDesktopViewStopped(Long sessionId);

    void onCbDocStartViewBefore(Integer sessionId);

    void onCbDocFocusChanged(Integer sessionId);

    void onCbDocNameChanged(String name);

    void onCbDocPageReady(DocPageInfo info);

    void onCbDocShareStarted(Integer sessionId);

    void onCbDocShareStopped(Integer sessionId);

    void onCbAnnotationStarted(Integer sessionId);

    void onCbAnnotationStopped(Integer sessionId);

    void onCbWhiteboardStarted(Integer sessionId);

    void onCbWhiteboardStopped(Integer sessionId);

    void onCbVideoInstanceAdded(Long userId);

    void onCbVideoInstanceRemoved(Long userId);

    void onCbVideoInstancePropertyChanged(CbVideoPropertyChanged propertyChanged);

    void onCbVideoServiceReadyChanged(Boolean ready);
}
