/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** A typed value (the engine's VARIANT); getVt() gives its TANG_VARENUM value. */
public class CGNetTangVariant {
    private int vt = TANG_VARENUM.TANG_VT_EMPTY.swigValue();
    private long uintVal;
    private int intVal;
    private boolean boolVal;
    private String utf8Val;

    public CGNetTangVariant() {
    }

    public CGNetTangVariant(String value) {
        set(value);
    }

    public int getVt() {
        return vt;
    }

    public long getUintVal() {
        return uintVal;
    }

    public int getIntVal() {
        return intVal;
    }

    public boolean getBoolVal() {
        return boolVal;
    }

    public String getPUtf8Val() {
        return utf8Val;
    }

    void set(long value) {
        vt = TANG_VARENUM.TANG_VT_UINT.swigValue();
        uintVal = value;
    }

    void set(int value) {
        vt = TANG_VARENUM.TANG_VT_I4.swigValue();
        intVal = value;
    }

    void set(boolean value) {
        vt = TANG_VARENUM.TANG_VT_BOOL.swigValue();
        boolVal = value;
    }

    void set(String value) {
        vt = TANG_VARENUM.TANG_VT_BSTR.swigValue();
        utf8Val = value;
    }

    void set(CGNetTangVariant other) {
        vt = other.vt;
        uintVal = other.uintVal;
        intVal = other.intVal;
        boolVal = other.boolVal;
        utf8Val = other.utf8Val;
    }

    static CGNetTangVariant of(Object value) {
        CGNetTangVariant v = new CGNetTangVariant();
        if (value instanceof Long) {
            v.set(((Long) value).longValue());
        } else if (value instanceof Integer) {
            v.set(((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            v.set(((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            v.set((String) value);
        }
        return v;
    }
}
