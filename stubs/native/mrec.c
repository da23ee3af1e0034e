/*
 * Stand-in for the app's missing native library libmrec.so (the recorder's watermark engine
 * behind com.zenlalio.mrec.comm.ylmp4.Ylrecord). Plain: the device info, location and PNUM
 * watermark texts the settings hand over are accepted and kept nowhere.
 */
#include <jni.h>

#define FN(name) Java_com_zenlalio_mrec_comm_ylmp4_Ylrecord_##name

JNIEXPORT jint JNICALL FN(nativeSetDevInfo)(JNIEnv *env, jobject obj, jbyteArray data, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetLocationInfo)(JNIEnv *env, jobject obj, jbyteArray data, jint size) {
    return 0;
}

JNIEXPORT jint JNICALL FN(nativeSetPnum)(JNIEnv *env, jobject obj, jbyteArray data, jint size) {
    return 0;
}
