/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** The engine's service: settings, version, and the conferences of this device. */
public class IGNetTangService {
    private static final String VERSION = "standin-1.0";
    private String appLogPath = "";
    private int running;

    IGNetTangService() {
    }

    public synchronized int setGNetTangConfig(int config, CGNetTangVariant value) {
        if (config == gnettangsdkConstants.GNETTANGCONFIG_SETAPPLOGPATH) {
            appLogPath = value.getPUtf8Val();
            return 0;
        }
        return -1;
    }

    /** GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM: conferences created here and not yet deleted. */
    public synchronized int getGNetTangConfig(int config, CGNetTangVariant value) {
        if (config == gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM) {
            value.set((long) running);
            return 0;
        }
        if (config == gnettangsdkConstants.GNETTANGCONFIG_SETAPPLOGPATH) {
            value.set(appLogPath);
            return 0;
        }
        return -1;
    }

    public String getGNetTangVersion() {
        return VERSION;
    }

    public synchronized IGNetTangConference createGNetTangConference(String joinKey, IGNetTangConferenceSink sink) {
        if (joinKey == null || sink == null) {
            return null;
        }
        running++;
        return new IGNetTangConference(joinKey, sink, true);
    }

    /** Leaves the conference if still in it and frees the handle. */
    public synchronized int deleteGNetTangConference(IGNetTangConference conf) {
        if (conf == null) {
            return -1;
        }
        if (conf.isJoined()) {
            conf.finish(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT, false);
        }
        if (conf.local && running > 0) {
            running--;
        }
        return 0;
    }
}
