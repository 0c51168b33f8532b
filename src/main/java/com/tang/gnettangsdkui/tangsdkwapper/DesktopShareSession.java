package com.tang.gnettangsdkui.tangsdkwapper;

import android.widget.ImageView;

import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangDesktopSessionSink;
import com.tang.gnettangsdkui.TangSDKInstance;

/**
 * 桌面共享会话层: wraps one IGNetTangDesktopSession and forwards its events to TangSDKInstance.
 */
public class DesktopShareSession extends IGNetTangDesktopSessionSink {
    private final IGNetTangDesktopSession m_desktopSession;

    public DesktopShareSession(IGNetTangDesktopSession desktopSession) {
        this.m_desktopSession = desktopSession;
        if (m_desktopSession != null) {
            m_desktopSession.setSessionCallback(this);
        }
    }

    public int startView(ImageView imageView) {
        return m_desktopSession.startView(imageView);
    }

    public int stopView() {
        return m_desktopSession.stopView();
    }

    public int getPropertyValue(String property, CGNetTangVariant propertyValue) {
        return m_desktopSession.getPropertyValue(property, propertyValue);
    }

    @Override
    public void onDesktopShareStarted() {
        TangSDKInstance.getInstance().onDesktopShareStarted();
    }

    @Override
    public void onDesktopShareStopped() {
        TangSDKInstance.getInstance().onDesktopShareStopped();
    }

    @Override
    public void onDesktopViewerStarted() {
        TangSDKInstance.getInstance().onDesktopViewerStarted();
    }

    @Override
    public void onDesktopViewerStopped() {
        TangSDKInstance.getInstance().onDesktopViewerStopped();
    }
}
