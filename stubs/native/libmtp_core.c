/* Stand-in for the box link's core library (mtp_core) that NativeTVBoxRemoteContextRegistry loads
 * before libtvboxremote; empty, so that System.loadLibrary succeeds. */
