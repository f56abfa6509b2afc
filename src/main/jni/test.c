/*
 * The native side of AcvBase: requests to the content server, whose base URL is the string
 * resource server_url of the Context passed in. Any Java exception is cleared and the call returns
 * NULL, which the callers treat as a failed request.
 */
#include <jni.h>

/* Calls a method that returns an object; NULL once any exception is pending. */
static jobject call(JNIEnv *env, jobject obj, const char *name, const char *sig, ...)
{
    va_list args;
    jmethodID method;
    jobject result;
    if ((*env)->ExceptionCheck(env) || obj == NULL) {
        return NULL;
    }
    method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (method == NULL) {
        return NULL;
    }
    va_start(args, sig);
    result = (*env)->CallObjectMethodV(env, obj, method, args);
    va_end(args);
    return result;
}

/* server_url + dir + path, or NULL with an exception pending. */
static jstring server_url(JNIEnv *env, jobject ctx, const char *dir, jstring path)
{
    jobject res = call(env, ctx, "getResources", "()Landroid/content/res/Resources;");
    jobject pkg = call(env, ctx, "getPackageName", "()Ljava/lang/String;");
    jmethodID get_identifier;
    jint id;
    jobject url;
    if (res == NULL || pkg == NULL || path == NULL) {
        return NULL;
    }
    get_identifier = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, res), "getIdentifier",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
    if (get_identifier == NULL) {
        return NULL;
    }
    id = (*env)->CallIntMethod(env, res, get_identifier, (*env)->NewStringUTF(env, "server_url"),
            (*env)->NewStringUTF(env, "string"), pkg);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    url = call(env, ctx, "getString", "(I)Ljava/lang/String;", id);
    url = call(env, url, "concat", "(Ljava/lang/String;)Ljava/lang/String;",
            (*env)->NewStringUTF(env, dir));
    return call(env, url, "concat", "(Ljava/lang/String;)Ljava/lang/String;", path);
}

/* GET server_url + path, read by the activity's own inputStream2String. */
static jstring fetch(JNIEnv *env, jobject thiz, jobject ctx, jstring path)
{
    jstring url = server_url(env, ctx, "", path);
    jclass url_class = (*env)->FindClass(env, "java/net/URL");
    jobject stream = NULL, text = NULL;
    if (url != NULL && url_class != NULL) {
        stream = (*env)->NewObject(env, url_class,
                (*env)->GetMethodID(env, url_class, "<init>", "(Ljava/lang/String;)V"), url);
        stream = call(env, stream, "openStream", "()Ljava/io/InputStream;");
    }
    if (stream != NULL) {
        text = call(env, thiz, "inputStream2String", "(Ljava/io/InputStream;)Ljava/lang/String;",
                stream);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            text = NULL;
        }
        (*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, stream), "close", "()V"));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return text;
}

#define UIL "Lcom/nostra13/universalimageloader/core/"
#define DISPLAY "(Ljava/lang/String;Landroid/widget/ImageView;" UIL "DisplayImageOptions;"

/* Hands server_url + dir + src to the ImageLoader; returns that URL. */
static jstring display(JNIEnv *env, jobject ctx, const char *dir, jobject loader, jstring src,
        jobject view, jobject options, jobject listener, jobject progress, int with_listeners)
{
    jstring url = server_url(env, ctx, dir, src);
    jmethodID method = NULL;
    if (url != NULL && loader != NULL) {
        method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, loader), "displayImage",
                with_listeners ? DISPLAY UIL "listener/ImageLoadingListener;" UIL
                "listener/ImageLoadingProgressListener;)V" : DISPLAY ")V");
    }
    if (method != NULL) {
        /* The 3-argument overload reads only the first three of these. */
        (*env)->CallVoidMethod(env, loader, method, url, view, options, listener, progress);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return url;
}

JNIEXPORT jstring JNICALL Java_com_lanrarex_games_fix_acv_AcvBase_connectRDB(JNIEnv *env,
        jobject thiz, jobject ctx, jstring path)
{
    return fetch(env, thiz, ctx, path);
}

JNIEXPORT jstring JNICALL Java_com_lanrarex_games_fix_acv_AcvBase_connectAppsJson(JNIEnv *env,
        jobject thiz, jobject ctx, jstring path)
{
    return fetch(env, thiz, ctx, path);
}

JNIEXPORT jstring JNICALL Java_com_lanrarex_games_fix_acv_AcvBase_connectRThumbIMG(JNIEnv *env,
        jobject thiz, jobject ctx, jobject loader, jstring src, jobject view, jobject options)
{
    return display(env, ctx, "thumb/", loader, src, view, options, NULL, NULL, 0);
}

JNIEXPORT jstring JNICALL Java_com_lanrarex_games_fix_acv_AcvBase_connectRBigIMG(JNIEnv *env,
        jobject thiz, jobject ctx, jobject loader, jstring src, jobject view, jobject options,
        jobject listener, jobject progress)
{
    return display(env, ctx, "big/", loader, src, view, options, listener, progress, 1);
}

JNIEXPORT jstring JNICALL Java_com_lanrarex_games_fix_acv_AcvBase_connectRAppIcon(JNIEnv *env,
        jobject thiz, jobject ctx, jobject loader, jstring src, jobject view, jobject options)
{
    return display(env, ctx, "icon/", loader, src, view, options, NULL, NULL, 0);
}
