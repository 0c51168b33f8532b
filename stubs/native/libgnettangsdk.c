/* Stand-in for the native part of the closed conferencing engine (libgnettangsdk), as far as the
 * Java class com.cydelix.tang.network.NetworkUtils binds it: the network watcher. initTM reads the
 * current network state through NetworkUtils.getNetworkInfo(int[]) as the engine does when it
 * starts; connectChanged records each change; freeTM forgets it. The state is kept for the engine's
 * transport, which the stand-in does not have. */
#include <jni.h>

static int net_state[4] = {0, 0, 0, 0}; /* connect status, network type, carrier, weak link */
static int tm_running = 0;

JNIEXPORT void JNICALL
Java_com_cydelix_tang_network_NetworkUtils_connectChanged(JNIEnv *env, jclass cls, jint status,
                                                           jint net, jint op, jint weak)
{
    net_state[0] = status;
    net_state[1] = net;
    net_state[2] = op;
    net_state[3] = weak;
}

JNIEXPORT void JNICALL
Java_com_cydelix_tang_network_NetworkUtils_initTM(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID mid = (*env)->GetMethodID(env, cls, "getNetworkInfo", "([I)V");
    jintArray arr = (*env)->NewIntArray(env, 4);
    tm_running = 1;
    if (mid == NULL || arr == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, self, mid, arr);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->GetIntArrayRegion(env, arr, 0, 4, net_state);
}

JNIEXPORT void JNICALL
Java_com_cydelix_tang_network_NetworkUtils_freeTM(JNIEnv *env, jobject self)
{
    tm_running = 0;
    net_state[0] = net_state[1] = net_state[2] = net_state[3] = 0;
}
