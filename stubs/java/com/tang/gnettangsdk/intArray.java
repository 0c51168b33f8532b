/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public class intArray {
    private final long[] items;

    public intArray(int nelements) {
        items = new long[nelements];
    }

    public void setitem(int index, long value) {
        items[index] = value;
    }

    public long getitem(int index) {
        return items[index];
    }
}
