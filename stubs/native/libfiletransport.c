/*
 * Stand-in for the IM's native file-transfer library libfiletransport
 * (com.sellelor.uc.base.file.FileTransportFS and FileTransportP2P). Each JNI function hands the
 * call to the Java class standin.nativehost.FileTransportHost, which moves the bytes to and from
 * the IM server's file endpoints over HTTP and makes the callbacks of FileTransportFS. P2P
 * transfer (direct between two devices) is not offered: its calls answer with an error, and the
 * client falls back to the file server.
 */
#include <jni.h>
#include <stdarg.h>

static jclass host(JNIEnv *env)
{
    return (*env)->FindClass(env, "standin/nativehost/FileTransportHost");
}

#define CV "Landroid/content/ContentValues;"
#define STR "Ljava/lang/String;"

static jobject callObj(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    jobject r = (*env)->CallStaticObjectMethodV(env, cls, mid, args);
    va_end(args);
    return r;
}

static jlong callLong(JNIEnv *env, const char *name, const char *sig, ...)
{
    jclass cls = host(env);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    jlong r = (*env)->CallStaticLongMethodV(env, cls, mid, args);
    va_end(args);
    return r;
}

/* ---------------------------------------------------------------- FileTransportFS */

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsInit(
    JNIEnv *env, jclass self, jint app, jint serverType, jint logLvl, jstring logPath)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUnInit(JNIEnv *env, jclass self)
{
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsLoginComplete(
    JNIEnv *env, jclass self, jstring userId, jobject callBack)
{
    return callLong(env, "loginComplete", "(" STR "Ljava/lang/Object;)J", userId, callBack);
}

/* fsUpload / fsUploadEx are called as (serverUrl, localPath, userId, sessionId, appType, serverType, encryptType) */
JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUpload(
    JNIEnv *env, jclass self, jstring serverUrl, jstring localPath, jlong userId, jstring session,
    jint appType, jint serverType, jint encryptType)
{
    return callObj(env, "upload", "(" STR STR "J" STR "Z)" CV, serverUrl, localPath, userId, session, JNI_FALSE);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsUploadEx(
    JNIEnv *env, jclass self, jstring serverUrl, jstring localPath, jlong userId, jstring session,
    jint appType, jint serverType, jint encryptType)
{
    return callObj(env, "upload", "(" STR STR "J" STR "Z)" CV, serverUrl, localPath, userId, session, JNI_TRUE);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsDownload(
    JNIEnv *env, jclass self, jstring downUrl, jstring md5, jstring savePath, jobject listener)
{
    return callObj(env, "download", "(" STR STR STR ")" CV, downUrl, md5, savePath);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsSecretDownloadUrl(
    JNIEnv *env, jclass self, jstring secretUrl)
{
    return callObj(env, "secretDownloadUrl", "(" STR ")" CV, secretUrl);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsDecryptDownloadUrl(
    JNIEnv *env, jclass self, jstring downUrl)
{
    return callObj(env, "decryptDownloadUrl", "(" STR ")" CV, downUrl);
}

/* called as (serverUrl, fid, userId) */
JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_fsGetDownloadUrl(
    JNIEnv *env, jclass self, jstring serverUrl, jstring fid, jlong userId)
{
    return callObj(env, "downloadUrl", "(" STR STR "J)" CV, serverUrl, fid, userId);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_cancelDownload(
    JNIEnv *env, jclass self, jlong taskId)
{
    return callLong(env, "cancel", "(J)J", taskId);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_cancelUpload(
    JNIEnv *env, jclass self, jlong taskId)
{
    return callLong(env, "cancel", "(J)J", taskId);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_isFileDownloading(
    JNIEnv *env, jclass self, jlong taskId)
{
    return callObj(env, "running", "(J)" CV, taskId);
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportFS_isFileUploading(
    JNIEnv *env, jclass self, jlong taskId)
{
    return callObj(env, "running", "(J)" CV, taskId);
}

/* ---------------------------------------------------------------- FileTransportP2P (not offered) */

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pInit(
    JNIEnv *env, jclass self, jlong userId, jstring serverIp, jint serverPort, jstring forwardServers)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pUnInit(JNIEnv *env, jclass self)
{
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pAnalyzeFile(
    JNIEnv *env, jclass self, jstring filePath)
{
    return callObj(env, "analyzeFile", "(" STR ")" CV, filePath);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pStartSendFile(
    JNIEnv *env, jclass self, jlong userId, jlong taskId, jlong fileSize, jstring filePath, jshort sendPort,
    jstring localHost, jshort blockCount, jstring fileMd5, jlong localKey)
{
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pStopSendFile(
    JNIEnv *env, jclass self, jlong taskId)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pStartReceiveFile(
    JNIEnv *env, jclass self, jlong userId, jlong taskId, jstring savePath, jstring md5, jlong fileSize,
    jlong blockSize, jbyte bzip, jstring serverIp, jshort serverPort, jstring forwardServers, jlong localKey)
{
    return callObj(env, "p2pUnavailable", "()" CV);
}

JNIEXPORT jlong JNICALL Java_com_sellelor_uc_base_file_FileTransportP2P_p2pStopReceiveFile(
    JNIEnv *env, jclass self, jlong taskId)
{
    return 0;
}
