/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public enum TANG_LEFTCONF_REASON {
    LEFTCONFREASON_SELFLEFT(0),
    LEFTCONFREASON_NETWORKDISCONNECT(1),
    LEFTCONFREASON_CONFENDED(2);

    private final int value;

    TANG_LEFTCONF_REASON(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public static TANG_LEFTCONF_REASON swigToEnum(int value) {
        for (TANG_LEFTCONF_REASON t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_LEFTCONF_REASON.class + " with value " + value);
    }
}
