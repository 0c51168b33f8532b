/*
 * Loads three native libraries when the class initializes and declares native calls that register
 * an Android Context with base and temp paths, and unregister it.
 */
package com.qs.tvboxremote.impl;

import android.content.Context;

public class NativeTVBoxRemoteContextRegistry {

	static
	{
		System.loadLibrary("stlport_shared");
		System.loadLibrary("mtp_core");
		System.loadLibrary("tvboxremote");
	}
	
	public NativeTVBoxRemoteContextRegistry()
	{
	}
	
	public native void register(Context context, String basepath, String tmppath);
	public native void unRegister();
	
}
