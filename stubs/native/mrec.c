/*
 * Stand-in for the app's missing native library libmrec.so (the recording engine behind
 * com.zenlalio.mrec.comm.ylmp4.Ylrecord: watermarking, scaling and its own encoders). Plain: no
 * watermark and no encoding; a video frame is copied unchanged to the output buffers, audio gives
 * no encoded data, and the settings are accepted and kept nowhere.
 */
#include <jni.h>

#define FN(name) Java_com_zenlalio_mrec_comm_ylmp4_Ylrecord_##name

static void copy(JNIEnv *env, jbyteArray in, jint len, jbyteArray out) {
    if (out == NULL) return;
    jsize n = (*env)->GetArrayLength(env, out);
    if (len > n) len = n;
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
}

JNIEXPORT jint JNICALL FN(nativeInit)(JNIEnv *env, jobject self, jint width, jint height, jint videoBitRate,
                                      jint frameRate, jint audioBitRate, jint audioChannelCount,
                                      jstring fileSavePath, jboolean disableAudio, jboolean trans) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeProcAudio)(JNIEnv *env, jobject self, jbyteArray data, jint len, jbyteArray out) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeProcVideo)(JNIEnv *env, jobject self, jbyteArray src, jint len, jint width,
                                           jint height, jbyteArray out, jbyteArray water, jint waterWidth,
                                           jint waterHeight, jint rotate, jint front, jbyteArray skip,
                                           jint battery) {
    copy(env, src, len, out);
    copy(env, src, len, water);
    copy(env, src, len, skip);
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetDevInfo)(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetLocationInfo)(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetPnum)(JNIEnv *env, jobject self, jbyteArray data, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeUninit)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL FN(nativeSetWatermarkState)(JNIEnv *env, jobject self, jboolean show, jint type) {
}
