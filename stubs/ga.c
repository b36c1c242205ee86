/* Stand-in for the native library "ga" of org.obdario.SocialBox.GameAuthentication, whose
   algorithm the project does not hold: A and Z hand back their source text unchanged. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_org_obdario_SocialBox_GameAuthentication_A(JNIEnv *env, jobject self, jstring source, jint iter, jstring cov, jint cv)
{
    return source;
}

JNIEXPORT jstring JNICALL Java_org_obdario_SocialBox_GameAuthentication_Z(JNIEnv *env, jobject self, jstring source, jint iter, jstring cov, jint cv)
{
    return source;
}
