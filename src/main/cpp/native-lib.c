/*
 * native-lib: hands SplashActivity the AdMob application id that AppConfig passes to
 * MobileAds.initialize. The id below is a placeholder, not a real AdMob account's.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_gardaria_tvserialstatus_activity_SplashActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "ca-app-pub-0000000000000000~0000000000");
}
