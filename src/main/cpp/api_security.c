/*
 * Native library "api-security": the external functions of com.evvotec.app.ApiSecurityNative
 * (static on ApiSecurityNative, each taking the Context). Plain C over JNI; every Android and Java
 * call goes through the JVM, so a pending Java exception is left for the Kotlin callers to catch.
 */
#include <jni.h>
#include <stddef.h>

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    if (mid == NULL) {
        return NULL;
    }
    return (*env)->CallObjectMethod(env, obj, mid);
}

/* The configuration addresses are not held in this library: the Kotlin fallbacks answer. */
static jstring config_url_not_held(JNIEnv *env) {
    jclass ise = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (ise != NULL) {
        (*env)->ThrowNew(env, ise, "config URL not held here");
    }
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_evvotec_app_ApiSecurityNative_getConfigUrlNative(JNIEnv *env, jclass clazz, jobject context) {
    return config_url_not_held(env);
}

JNIEXPORT jstring JNICALL
Java_com_evvotec_app_ApiSecurityNative_getConfigUrlsNative(JNIEnv *env, jclass clazz, jobject context) {
    return config_url_not_held(env);
}

/* Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "" when none. */
JNIEXPORT jstring JNICALL
Java_com_evvotec_app_ApiSecurityNative_getDeviceIdNative(JNIEnv *env, jclass clazz, jobject context) {
    jobject resolver = call_object(env, context, "getContentResolver", "()Landroid/content/ContentResolver;");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    if (secure == NULL) {
        return NULL;
    }
    jfieldID key_id = (*env)->GetStaticFieldID(env, secure, "ANDROID_ID", "Ljava/lang/String;");
    jmethodID get_string = (*env)->GetStaticMethodID(env, secure, "getString",
            "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    if (key_id == NULL || get_string == NULL) {
        return NULL;
    }
    jobject key = (*env)->GetStaticObjectField(env, secure, key_id);
    jobject id = (*env)->CallStaticObjectMethod(env, secure, get_string, resolver, key);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return id != NULL ? (jstring) id : empty(env);
}

/*
 * SHA-256 of the first signing certificate of the app's package
 * (PackageManager.getPackageInfo(packageName, GET_SIGNATURES)), in lower-case hex; "" when the
 * package has no signature.
 */
JNIEXPORT jstring JNICALL
Java_com_evvotec_app_ApiSecurityNative_getSignatureHashNative(JNIEnv *env, jclass clazz, jobject context) {
    static const char hex[] = "0123456789abcdef";
    jobject pm = call_object(env, context, "getPackageManager", "()Landroid/content/pm/PackageManager;");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jobject name = call_object(env, context, "getPackageName", "()Ljava/lang/String;");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jclass pm_class = (*env)->FindClass(env, "android/content/pm/PackageManager");
    if (pm_class == NULL) {
        return NULL;
    }
    jfieldID flag_id = (*env)->GetStaticFieldID(env, pm_class, "GET_SIGNATURES", "I");
    jmethodID get_info = (*env)->GetMethodID(env, pm_class, "getPackageInfo",
            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;");
    if (flag_id == NULL || get_info == NULL) {
        return NULL;
    }
    jint flags = (*env)->GetStaticIntField(env, pm_class, flag_id);
    jobject info = (*env)->CallObjectMethod(env, pm, get_info, name, flags);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jfieldID sigs_id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "signatures",
            "[Landroid/content/pm/Signature;");
    if (sigs_id == NULL) {
        return NULL;
    }
    jobjectArray sigs = (jobjectArray) (*env)->GetObjectField(env, info, sigs_id);
    if (sigs == NULL || (*env)->GetArrayLength(env, sigs) == 0) {
        return empty(env);
    }
    jobject first = (*env)->GetObjectArrayElement(env, sigs, 0);
    if (first == NULL) {
        return empty(env);
    }
    jobject cert = call_object(env, first, "toByteArray", "()[B");
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jclass md_class = (*env)->FindClass(env, "java/security/MessageDigest");
    if (md_class == NULL) {
        return NULL;
    }
    jmethodID get_instance = (*env)->GetStaticMethodID(env, md_class, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md_class, "digest", "([B)[B");
    if (get_instance == NULL || digest == NULL) {
        return NULL;
    }
    jstring algorithm = (*env)->NewStringUTF(env, "SHA-256");
    if (algorithm == NULL) {
        return NULL;
    }
    jobject md = (*env)->CallStaticObjectMethod(env, md_class, get_instance, algorithm);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray hash = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, cert);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }

    jbyte bytes[32];
    char out[65];
    jsize n = (*env)->GetArrayLength(env, hash);
    if (n > 32) {
        n = 32;
    }
    (*env)->GetByteArrayRegion(env, hash, 0, n, bytes);
    for (jsize i = 0; i < n; i++) {
        unsigned char b = (unsigned char) bytes[i];
        out[2 * i] = hex[b >> 4];
        out[2 * i + 1] = hex[b & 0x0f];
    }
    out[2 * n] = '\0';
    return (*env)->NewStringUTF(env, out);
}
