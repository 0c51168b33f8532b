/* Stand-in for the C++ runtime library (stlport_shared) that NativeTVBoxRemoteContextRegistry
 * loads before libtvboxremote; empty, so that System.loadLibrary succeeds. */
