/*
 * Stand-in for the app's missing native library libyavclient.so (the cluster video client behind
 * com.zenlalio.mrec.comm.service.cluster.YAVClient). Plain: opening a stream checks the client
 * info and returns a handle that it keeps until the stream is closed; talk opens and closes on a
 * kept handle with a valid audio format, and the talk audio it is given is counted. Nothing is
 * sent anywhere and no frame is received. An unknown handle or bad input fails.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct client {
    jint port, sid, devid, channel, param;
    int talking;
    jlong talk_bytes;
    struct client *next;
} client_t;

static client_t *clients;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

#define FN(name) Java_com_zenlalio_mrec_comm_service_cluster_YAVClient_##name

static jint int_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "I"));
}

static jobject string_field(JNIEnv *env, jobject obj, const char *name) {
    return (*env)->GetObjectField(env, obj,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "Ljava/lang/String;"));
}

/* the kept client of this handle, or NULL; called with lock held */
static client_t *find(jlong h) {
    client_t *c = clients;
    while (c != NULL && (jlong)(intptr_t)c != h) c = c->next;
    return c;
}

JNIEXPORT jlong JNICALL FN(nativeOpenMedia)(JNIEnv *env, jobject self, jobject info) {
    if (info == NULL) return 0;
    jstring ip = string_field(env, info, "ip");
    jint port = int_field(env, info, "port");
    if (ip == NULL || (*env)->GetStringLength(env, ip) == 0 || port <= 0 || port > 65535
            || string_field(env, info, "userName") == NULL || string_field(env, info, "pwd") == NULL) {
        return 0;
    }
    client_t *c = calloc(1, sizeof(client_t));
    c->port = port;
    c->sid = int_field(env, info, "sId");
    c->devid = int_field(env, info, "devId");
    c->channel = int_field(env, info, "channel");
    c->param = int_field(env, info, "param");
    pthread_mutex_lock(&lock);
    c->next = clients;
    clients = c;
    pthread_mutex_unlock(&lock);
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL FN(nativeCloseMedia)(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    for (client_t **p = &clients; *p != NULL; p = &(*p)->next) {
        if ((jlong)(intptr_t)*p == h) {
            client_t *c = *p;
            *p = c->next;
            free(c);
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* 0 when talk is open; -1 for an unknown handle, -2 for missing or unsupported audio info */
JNIEXPORT jint JNICALL FN(nativeOpenTalk)(JNIEnv *env, jobject self, jlong h, jobject info) {
    if (info == NULL) return -2;
    jint format = int_field(env, info, "format"), bit = int_field(env, info, "bit");
    jint channel = int_field(env, info, "channel"), rate = int_field(env, info, "sampleRate");
    if (format < 1 || format > 4 || (bit != 8 && bit != 16) || channel < 1 || channel > 2 || rate <= 0) return -2;
    pthread_mutex_lock(&lock);
    client_t *c = find(h);
    if (c != NULL) c->talking = 1;
    pthread_mutex_unlock(&lock);
    return c != NULL ? 0 : -1;
}

JNIEXPORT jboolean JNICALL FN(nativeSendADat)(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint len) {
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    client_t *c = find(h);
    int ok = c != NULL && c->talking;
    if (ok) c->talk_bytes += len;
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeCloseTalk)(JNIEnv *env, jobject self, jlong h) {
    pthread_mutex_lock(&lock);
    client_t *c = find(h);
    if (c != NULL) c->talking = 0;
    pthread_mutex_unlock(&lock);
}
