/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public class phoneCallNumArray {
    private final PhoneCallNum[] items;

    public phoneCallNumArray(int nelements) {
        items = new PhoneCallNum[nelements];
    }

    public void setitem(int index, PhoneCallNum value) {
        items[index] = value;
    }

    public PhoneCallNum getitem(int index) {
        return items[index];
    }
}
