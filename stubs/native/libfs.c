/*
 * Stand-in for the native file-transfer library libfs (com.sellelor.base.file.FileTransportFS).
 * Each JNI function that the Java side calls hands the call to the Java class
 * standin.nativehost.FsHost, which moves the bytes to and from the file server over HTTP and
 * makes the progress and result callbacks of FileTransportFS.
 */
#include <jni.h>

static jclass host(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/nativehost/FsHost");
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_fsInit(
    JNIEnv *env, jclass self, jint threads, jint uploaders, jint downloaders, jstring logPath)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "init", "(IIILjava/lang/String;)J");
    return (*env)->CallStaticLongMethod(env, cls, mid, threads, uploaders, downloaders, logPath);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsUploadEx(
    JNIEnv *env, jclass self, jstring serverUrl, jstring localPath, jlong userId, jstring session,
    jint actionFlag, jint actionState)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "upload",
        "(Ljava/lang/String;Ljava/lang/String;JLjava/lang/String;)Landroid/content/ContentValues;");
    return (*env)->CallStaticObjectMethod(env, cls, mid, serverUrl, localPath, userId, session);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsDownload(
    JNIEnv *env, jclass self, jstring downUrl, jstring md5, jstring localSavePath, jobject listener)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "download",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)Landroid/content/ContentValues;");
    return (*env)->CallStaticObjectMethod(env, cls, mid, downUrl, md5, localSavePath);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_cancelUpload(
    JNIEnv *env, jclass self, jlong taskId)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "cancel", "(J)J");
    return (*env)->CallStaticLongMethod(env, cls, mid, taskId);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_base_file_FileTransportFS_cancelDownload(
    JNIEnv *env, jclass self, jlong taskId)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "cancel", "(J)J");
    return (*env)->CallStaticLongMethod(env, cls, mid, taskId);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_base_file_FileTransportFS_fsGetDownloadUrl(
    JNIEnv *env, jclass self, jstring serverUrl, jstring fid, jlong userId)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "downloadUrl",
        "(Ljava/lang/String;Ljava/lang/String;J)Landroid/content/ContentValues;");
    return (*env)->CallStaticObjectMethod(env, cls, mid, serverUrl, fid, userId);
}
