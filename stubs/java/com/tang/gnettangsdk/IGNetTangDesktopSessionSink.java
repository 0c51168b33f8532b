/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** Receives a desktop-share session's events; every method does nothing until overridden. */
public class IGNetTangDesktopSessionSink {
    public void onDesktopShareStarted() {
    }

    public void onDesktopShareStopped() {
    }

    public void onDesktopViewerStarted() {
    }

    public void onDesktopViewerStopped() {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
    }
}
