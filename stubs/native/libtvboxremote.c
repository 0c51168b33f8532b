/*
 * Stand-in for the native box link libtvboxremote (com.qs.tvboxremote). Each JNI function of
 * TVBoxRemoteCenterImpl and NativeTVBoxRemoteContextRegistry hands the call to the Java class
 * standin.nativehost.TVBoxHost, which plays the remote-control server and the box and calls the
 * listeners of the center's _lstlistener list.
 */
#include <jni.h>

static jclass host(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/nativehost/TVBoxHost");
}

static jlong handle_of(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    return (*env)->GetLongField(env, self, fid);
}

static jint call_int_str(JNIEnv *env, jobject self, const char *name, jstring arg)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, "(JLjava/lang/String;)I");
    return (*env)->CallStaticIntMethod(env, cls, mid, handle_of(env, self), arg);
}

JNIEXPORT void JNICALL Java_com_qs_tvboxremote_impl_NativeTVBoxRemoteContextRegistry_register(
    JNIEnv *env, jobject self, jobject context, jstring basepath, jstring tmppath)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "register",
        "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, context, basepath, tmppath);
}

JNIEXPORT void JNICALL Java_com_qs_tvboxremote_impl_NativeTVBoxRemoteContextRegistry_unRegister(
    JNIEnv *env, jobject self)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "unRegister", "()V");
    (*env)->CallStaticVoidMethod(env, cls, mid);
}

JNIEXPORT jlong JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnicreate(
    JNIEnv *env, jobject self)
{
    jclass selfcls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, selfcls, "_lstlistener", "Ljava/util/LinkedList;");
    jobject listeners = (*env)->GetObjectField(env, self, fid);
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "create", "(Ljava/lang/Object;Ljava/util/List;)J");
    return (*env)->CallStaticLongMethod(env, cls, mid, self, listeners);
}

JNIEXPORT jboolean JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnistart(
    JNIEnv *env, jobject self)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "start", "(J)Z");
    return (*env)->CallStaticBooleanMethod(env, cls, mid, handle_of(env, self));
}

JNIEXPORT void JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnistop(
    JNIEnv *env, jobject self)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "stop", "(J)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, handle_of(env, self));
}

JNIEXPORT void JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnidispose(
    JNIEnv *env, jobject self)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "dispose", "(J)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, handle_of(env, self));
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnifindTVBox(
    JNIEnv *env, jobject self, jstring userid)
{
    return call_int_str(env, self, "findTVBox", userid);
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jniconnectTVBox(
    JNIEnv *env, jobject self, jstring userid)
{
    return call_int_str(env, self, "connectTVBox", userid);
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnidisconnectTVBox(
    JNIEnv *env, jobject self)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "disconnectTVBox", "(J)I");
    return (*env)->CallStaticIntMethod(env, cls, mid, handle_of(env, self));
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnitoTVBoxCommand(
    JNIEnv *env, jobject self, jstring command)
{
    return call_int_str(env, self, "toTVBoxCommand", command);
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnitoPanTiltCommand(
    JNIEnv *env, jobject self, jstring command)
{
    return call_int_str(env, self, "toPanTiltCommand", command);
}

JNIEXPORT jint JNICALL Java_com_qs_tvboxremote_impl_TVBoxRemoteCenterImpl_jnisetServerAddress(
    JNIEnv *env, jobject self, jstring address)
{
    return call_int_str(env, self, "setServerAddress", address);
}
