/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public enum TANG_VARENUM {
    TANG_VT_EMPTY(0),
    TANG_VT_I4(3),
    TANG_VT_BOOL(11),
    TANG_VT_UINT(23),
    TANG_VT_BSTR(31);

    private final int value;

    TANG_VARENUM(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public static TANG_VARENUM swigToEnum(int value) {
        for (TANG_VARENUM t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_VARENUM.class + " with value " + value);
    }
}
