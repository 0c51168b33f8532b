/*
 * Stand-in for the native "Daemon" library of com.lanrelor.daemon.Watcher. The real library
 * forks a watcher process that starts the named activity or service again when the app's process
 * dies; no such process is started on the JVM. createWatcher answers false: no watcher was made.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_lanrelor_daemon_Watcher_createWatcher(JNIEnv *env, jobject self, jstring pkgName, jstring className)
{
    (void) env;
    (void) self;
    (void) pkgName;
    (void) className;
    return JNI_FALSE;
}
