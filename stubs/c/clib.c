/*
 * Stand-in for libclib, the app's native library that Bcomponent loads. It exports only clib5, which
 * returns the API address from a setting: the JVM system property "zalvadex.api.url", else the
 * environment variable ZALVADEX_API_URL, else "". It decodes nothing and holds no address itself.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_zalvadex_vpn_utils_Bcomponent_clib5(JNIEnv *env, jclass cls, jint index,
                                                                       jobject context, jint next_index) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    jobject value = (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                   (*env)->NewStringUTF(env, "zalvadex.api.url"));
    if (value != NULL) {
        return (jstring) value;
    }
    const char *url = getenv("ZALVADEX_API_URL");
    return (*env)->NewStringUTF(env, url != NULL ? url : "");
}
