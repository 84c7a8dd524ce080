/* Stand-in for the native cocos2d-x game (libgame): reports each native call it gets to the Android log. */
#include <jni.h>

static void report(JNIEnv *env, const char *call) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "libgame"), (*env)->NewStringUTF(env, call));
}

JNIEXPORT void JNICALL Java_com_cocos2d_diguo_template_DDJni_interstitialAdDismiss(JNIEnv *env, jclass cls) {
	report(env, "interstitialAdDismiss");
}

JNIEXPORT void JNICALL Java_com_cocos2d_diguo_template_DDJni_videoDismiss(JNIEnv *env, jclass cls) {
	report(env, "videoDismiss");
}
