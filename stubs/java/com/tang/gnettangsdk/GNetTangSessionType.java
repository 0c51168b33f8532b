/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public enum GNetTangSessionType {
    TMC_SESSIONTYPE_AUDIO(1),
    TMC_SESSIONTYPE_VIDEO(2),
    TMC_SESSIONTYPE_DESKTOP(3),
    TMC_SESSIONTYPE_WHITEBOARD(4),
    TMC_SESSIONTYPE_DOCSHARE(5);

    private final int value;

    GNetTangSessionType(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public static GNetTangSessionType swigToEnum(int value) {
        for (GNetTangSessionType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum " + GNetTangSessionType.class + " with value " + value);
    }
}
