/*
 * Stand-in for the app's missing native library libylptt.so (the push-to-talk voice codec
 * behind com.zenlalio.mrec.ysip.ptt.YLPTT). Plain: init and uninit keep nothing, and encoding
 * and decoding copy the input to the output unchanged and return its length.
 */
#include <jni.h>

#define FN(name) Java_com_zenlalio_mrec_ysip_ptt_YLPTT_##name

JNIEXPORT void JNICALL FN(nativeInit)(JNIEnv *env, jclass cls, jboolean mic, jint auth, jint server,
                                      jboolean background) {
}

JNIEXPORT void JNICALL FN(nativeUninit)(JNIEnv *env, jclass cls) {
}

static jint copy(JNIEnv *env, jbyteArray in, jint len, jbyteArray out) {
    jsize n = (*env)->GetArrayLength(env, out);
    if (len > n) len = n;
    jbyte *buf = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, buf);
    (*env)->ReleaseByteArrayElements(env, in, buf, JNI_ABORT);
    return len;
}

JNIEXPORT jint JNICALL FN(nativeEncData)(JNIEnv *env, jclass cls, jbyteArray in, jint len, jbyteArray out) {
    return copy(env, in, len, out);
}

JNIEXPORT jint JNICALL FN(nativeDecData)(JNIEnv *env, jclass cls, jbyteArray in, jint len, jbyteArray out) {
    return copy(env, in, len, out);
}
