package com.lanrelor.daemon;

public class Watcher {
    //JNI函数
    private native boolean createWatcher(String pkgName, String className);
    //JNI库初始化
    static {
        // The library must be loaded before any native call, and a load failure surfaces on first
        // use of this class.
        System.loadLibrary("Daemon"); 
    }

	public void createActivityMonitor(String clazz) {
		createWatcher(clazz, "Activity");
	}

	public void createServiceMonitor(String clazz) {
		createWatcher(clazz, "Service");
	}
}
