/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** Receives an audio session's events; every method does nothing until overridden. */
public class IGNetTangAudioSessionSink {
    /** "audioDataReady" and "loudSpeakerStatus" (BOOL). */
    public void onAudioPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
    }
}
