/* Stand-in for the app's native library (libnative-lib): returns placeholder ad ids for the
 * Google Mobile Ads stand-in, which serves no ad. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_ixdetix_permission_manager_FireBaseInitializeApp_StringADMobCode(JNIEnv *env, jobject thiz) {
    (void) thiz;
    /* Seven "::"-separated parts: publisher, app, banner, banner rectangle, interstitial,
     * native, app open. */
    return (*env)->NewStringUTF(env,
            "stand-in-pub::stand-in-app::stand-in-banner::stand-in-banner-rect"
            "::stand-in-interstitial::stand-in-native::stand-in-app-open");
}
