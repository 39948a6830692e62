/*
 * Stand-in for the game's native library MJack (the game itself, native code), which is not
 * rebuilt here. It implements the native methods that the Java layer declares: it prints to
 * stderr each message that Java sends to it, and keeps them until they are taken through
 * com.mivato.MJack.NativeGame.takeMessages, the tests' view of the native side.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *received = NULL;
static size_t received_len = 0;

static void receive(const char *method, const char *params)
{
    size_t add = strlen(method) + strlen(params) + 2;
    char *grown = realloc(received, received_len + add + 1);
    if (grown == NULL) {
        return;
    }
    received = grown;
    received_len += (size_t) sprintf(received + received_len, "%s %s\n", method, params);
    fprintf(stderr, "[MJack native] received %s %s\n", method, params);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_mivato_MJack_NDKGlue_nativeSendMessage(JNIEnv *env, jclass cls,
        jstring method, jstring params)
{
    const char *m = (*env)->GetStringUTFChars(env, method, NULL);
    const char *p = (*env)->GetStringUTFChars(env, params, NULL);
    receive(m, p);
    (*env)->ReleaseStringUTFChars(env, params, p);
    (*env)->ReleaseStringUTFChars(env, method, m);
}

JNIEXPORT void JNICALL Java_com_mivato_utils_NativeUtils_notifyInCloudLoad(JNIEnv *env, jclass cls)
{
    receive("notifyInCloudLoad", "{}");
}

JNIEXPORT void JNICALL Java_com_mivato_utils_NativeUtils_notifyInCloudSavingOrUpdate(JNIEnv *env, jclass cls)
{
    receive("notifyInCloudSavingOrUpdate", "{}");
}

/* The messages received since the last call, one a line: the method name, then its JSON. */
JNIEXPORT jstring JNICALL Java_com_mivato_MJack_NativeGame_takeMessages(JNIEnv *env, jclass cls)
{
    jstring taken = (*env)->NewStringUTF(env, received == NULL ? "" : received);
    free(received);
    received = NULL;
    received_len = 0;
    return taken;
}
