/*
 * Stand-in for the app's missing native library libyavproc.so (the RTP audio/video transport
 * behind com.zenlalio.mrec.ysip.sip.media.YAVProc). Plain: it keeps the manager and sender
 * handles, takes and counts the data the app hands it, and reports the link in checkNet as
 * connected with no loss. Nothing is sent anywhere and no frame is received.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct { jint vpt, vclock, apt, asamples; jlong packets; } manager_t;
typedef struct { manager_t *manager; } sender_t;

#define FN(name) Java_com_zenlalio_mrec_ysip_sip_media_YAVProc_##name

JNIEXPORT jlong JNICALL FN(nativeCreateAVManager)(JNIEnv *env, jobject self, jint vpt, jint vclock,
                                                  jint apt, jint asamples, jobject info) {
    manager_t *m = calloc(1, sizeof(manager_t));
    m->vpt = vpt; m->vclock = vclock; m->apt = apt; m->asamples = asamples;
    return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL FN(nativeDestroyAVManager)(JNIEnv *env, jobject self, jlong h) {
    free((manager_t *)(intptr_t)h);
}

static jlong new_sender(jlong h) {
    sender_t *s = calloc(1, sizeof(sender_t));
    s->manager = (manager_t *)(intptr_t)h;
    return (jlong)(intptr_t)s;
}

JNIEXPORT jlong JNICALL FN(nativeCreateTcpSender)(JNIEnv *env, jobject self, jlong h, jstring ip,
                                                  jint lport, jint rport, jint mode) {
    return new_sender(h);
}

JNIEXPORT jlong JNICALL FN(nativeCreateUdpVSender)(JNIEnv *env, jobject self, jlong h, jstring ip,
                                                   jint lport, jint rport, jboolean protect) {
    return new_sender(h);
}

JNIEXPORT jlong JNICALL FN(nativeCreateUdpASender)(JNIEnv *env, jobject self, jlong h, jstring ip,
                                                   jint lport, jint rport) {
    return new_sender(h);
}

JNIEXPORT void JNICALL FN(nativeDestroySender)(JNIEnv *env, jobject self, jlong h) {
    free((sender_t *)(intptr_t)h);
}

JNIEXPORT void JNICALL FN(nativeInputAVData)(JNIEnv *env, jobject self, jlong h, jint type,
                                             jbyteArray data, jint len) {
    ((manager_t *)(intptr_t)h)->packets++;
}

/* warn[0] connected (> 0), warn[1] packets lost, warn[2] packets in all */
JNIEXPORT void JNICALL FN(nativeCheckNet)(JNIEnv *env, jobject self, jlong h, jintArray warn) {
    sender_t *s = (sender_t *)(intptr_t)h;
    jint v[3] = {1, 0, (jint)s->manager->packets};
    (*env)->SetIntArrayRegion(env, warn, 0, 3, v);
}
