/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

public interface gnettangsdkConstants {
    int GNETTANGCONFIG_SETAPPLOGPATH = 1;
    int GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM = 2;
}
