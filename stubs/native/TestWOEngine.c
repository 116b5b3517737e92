/*
 * Plain stand-in for the native TestWOEngine library: it decodes nothing. Each call answers the
 * Java system property named below, or else the environment variable of the same name in upper
 * case with '.' as '_' (woengine.get.0 -> WOENGINE_GET_0), or null when neither is set.
 *   init -> 1                     ByGet(tag) -> woengine.get.<tag> (tag 0: the API host, host[:port])
 *   ByOnly -> woengine.only       ByClent -> woengine.clent       ByUser -> woengine.user
 *   BySignater -> woengine.signature                             qqq (static) -> woengine.channel
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <ctype.h>

static jstring setting(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, name));
    if (value != NULL) return value;
    char var[64];
    int i = 0;
    for (; name[i] && i < 63; i++) var[i] = name[i] == '.' ? '_' : (char) toupper((unsigned char) name[i]);
    var[i] = 0;
    const char *env_value = getenv(var);
    return env_value == NULL ? NULL : (*env)->NewStringUTF(env, env_value);
}

#define ENGINE(name) Java_com_selnelio_wow_natives_TestWOEngine_##name

JNIEXPORT jint JNICALL ENGINE(init)(JNIEnv *env, jobject self, jobject context) { return 1; }

JNIEXPORT jstring JNICALL ENGINE(ByGet)(JNIEnv *env, jobject self, jint tag) {
    char name[32];
    snprintf(name, sizeof name, "woengine.get.%d", (int) tag);
    return setting(env, name);
}

JNIEXPORT jstring JNICALL ENGINE(ByOnly)(JNIEnv *env, jobject self, jstring path, jint length) {
    return setting(env, "woengine.only");
}

JNIEXPORT jstring JNICALL ENGINE(ByClent)(JNIEnv *env, jobject self, jstring key, jint tag, jint length) {
    return setting(env, "woengine.clent");
}

JNIEXPORT jstring JNICALL ENGINE(ByUser)(JNIEnv *env, jobject self, jstring path, jstring key, jint length, jint tag) {
    return setting(env, "woengine.user");
}

JNIEXPORT jstring JNICALL ENGINE(BySignater)(JNIEnv *env, jobject self) {
    return setting(env, "woengine.signature");
}

JNIEXPORT jstring JNICALL ENGINE(qqq)(JNIEnv *env, jclass cls) {
    return setting(env, "woengine.channel");
}
