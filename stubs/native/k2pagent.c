/*
 * Stand-in for libK2Pagent, the native UDP/FEC network agent behind com.dravilix.net.K2Pagent,
 * which cannot be had here. It moves no data: the agent keeps the URL, modes and client bytes it
 * is created with, passes through to that URL (GetUrl), and on creation reports its state
 * through K2Pagent.onPostInfo as the real agent would (no speed to post through onPostSpeed). Built by the Maven build with gcc into
 * target/native/libK2Pagent.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int netMode, userMode, allDups, clientLen;
    char *url;
    jbyte *client;
} Agent;

static Agent *agent(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mInstance", "J");
    return (Agent *) (intptr_t) (*env)->GetLongField(env, thiz, f);
}

static void setAgent(JNIEnv *env, jobject thiz, Agent *a) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mInstance", "J");
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) a);
}

JNIEXPORT jstring JNICALL Java_com_dravilix_net_K2Pagent_version(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "K2Pagent stand-in 1.0");
}

JNIEXPORT jint JNICALL Java_com_dravilix_net_K2Pagent_CreateObj(JNIEnv *env, jobject thiz,
        jobject weakThis, jint netMode, jint userMode, jstring url, jint allDups,
        jbyteArray client, jint len) {
    if (url == NULL) return -1;
    Agent *a = calloc(1, sizeof(Agent));
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    a->url = strdup(u);
    (*env)->ReleaseStringUTFChars(env, url, u);
    a->netMode = netMode;
    a->userMode = userMode;
    a->allDups = allDups;
    if (client != NULL && len > 0) {
        jsize n = (*env)->GetArrayLength(env, client);
        a->clientLen = len < n ? len : n;
        a->client = malloc(a->clientLen);
        (*env)->GetByteArrayRegion(env, client, 0, a->clientLen, a->client);
    }
    setAgent(env, thiz, a);

    char info[1024];
    snprintf(info, sizeof info, "created %s %s agent for %s, %d dups, %d client bytes",
             netMode == 1 ? "fec" : "udp", userMode == 1 ? "pull" : "push", a->url, allDups,
             a->clientLen);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "onPostInfo",
                                               "(Ljava/lang/Object;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, cls, post, weakThis, (*env)->NewStringUTF(env, info));
    return 0;
}

JNIEXPORT void JNICALL Java_com_dravilix_net_K2Pagent_DestroyObj(JNIEnv *env, jobject thiz) {
    Agent *a = agent(env, thiz);
    if (a == NULL) return;
    setAgent(env, thiz, NULL);
    free(a->url);
    free(a->client);
    free(a);
}

JNIEXPORT jstring JNICALL Java_com_dravilix_net_K2Pagent_GetUrl(JNIEnv *env, jobject thiz) {
    Agent *a = agent(env, thiz);
    return a == NULL ? NULL : (*env)->NewStringUTF(env, a->url);
}
