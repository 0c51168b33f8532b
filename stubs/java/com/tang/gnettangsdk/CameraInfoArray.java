/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public class CameraInfoArray {
    final CameraInfo[] items;

    public CameraInfoArray(int nelements) {
        items = new CameraInfo[nelements];
    }

    public void setitem(int index, CameraInfo value) {
        items[index] = value;
    }

    public CameraInfo getitem(int index) {
        return items[index];
    }

    /** The first element, standing for the whole array (a C pointer in the native binding). */
    public CameraInfo cast() {
        CameraInfo first = items.length > 0 && items[0] != null ? items[0] : new CameraInfo();
        first.owner = this;
        return first;
    }
}
