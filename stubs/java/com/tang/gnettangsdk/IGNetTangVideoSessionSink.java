/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** Receives a video session's events; every method does nothing until overridden. */
public class IGNetTangVideoSessionSink {
    public void onVideoInstanceAdded(IGNetTangVideoInstance videoInstance) {
    }

    public void onVideoInstanceRemoved(IGNetTangVideoInstance videoInstance) {
    }

    public void onVideoPropertyChanged(String property, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
    }

    public void onVideoInstancePropertyChanged(String property, CGNetTangVariant oldValue, CGNetTangVariant newValue, IGNetTangVideoInstance videoInstance) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
    }
}
