/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** A document shared in the conference, with the whiteboard that annotates it. */
public class IGNetTangDocShareSession extends IGNetTangBaseSession {
    private IGNetTangBaseSession annotation;

    IGNetTangDocShareSession(int sessionID, IGNetTangConference conf) {
        super(sessionID, conf);
    }

    public boolean hasFocus() {
        return conf.isJoined();
    }

    public IGNetTangBaseSession getAnnotationSession() {
        if (annotation == null && conf.isJoined()) {
            annotation = conf.getSession(conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD));
        }
        return annotation;
    }
}
