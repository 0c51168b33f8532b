/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** Receives a whiteboard session's events; every method does nothing until overridden. */
public class IGNetTangWhiteboardSessionSink {
    public void onWhiteboardFocusChanged(int sessionId, boolean bFocus) {
    }

    public void onWhiteboardPageAdded(int sessionId, int pageIndex) {
    }

    public void onWhiteboardPageDeleted(int sessionId, int pageIndex) {
    }

    public void onWhiteboardPropertyChanged(int sessionId, String propertyName, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
    }

    public void onWhiteboardStarted(int sessionId) {
    }

    public void onWhiteboardStopped(int sessionId) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
    }
}
