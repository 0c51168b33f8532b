/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** Receives a conference's events; every method does nothing until overridden. */
public class IGNetTangConferenceSink {
    public void onConfJoined(int nStatusCode) {
    }

    public void onConfLeft(int nStatusCode) {
    }

    public void onConfEnded(int nStatusCode) {
    }

    public void onConfReconnected(int nStatusCode) {
    }

    public void onSessionCreated(GNetTangSessionType nSessionType, IGNetTangBaseSession pTangSession, int nTagContext) {
    }

    public void onSessionClosed(GNetTangSessionType nSessionType, int nSessionID) {
    }

    public void onConfPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue) {
    }

    public void onUserAdded(IGNetTangUser pTangUser) {
    }

    public void onUserRemoved(IGNetTangUser pTangUser) {
    }

    public void onUserPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, IGNetTangUser pTangUser) {
    }

    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
    }

    /** A chat text from fromUserID; toUserID 0 means it went to everyone. */
    public void onChatMessageReceived(long fromUserID, long toUserID, String text) {
    }
}
