/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public enum TANG_JOINCONF_STATUS {
    JOINCONFSTATUS_SUCCEEDED(0),
    JOINCONFSTATUS_RECONNECTSUCCEEDED(1),
    JOINCONFSTATUS_NETWORKCONNECTFAILED(2),
    JOINCONFSTATUS_NETWORKAUTHFAILED(3),
    JOINCONFSTATUS_GETCONFINFOFAILED(4),
    JOINCONFSTATUS_GETUSERINFOFAILED(5);

    private final int value;

    TANG_JOINCONF_STATUS(int value) {
        this.value = value;
    }

    public final int swigValue() {
        return value;
    }

    public static TANG_JOINCONF_STATUS swigToEnum(int value) {
        for (TANG_JOINCONF_STATUS t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        throw new IllegalArgumentException("No enum " + TANG_JOINCONF_STATUS.class + " with value " + value);
    }
}
