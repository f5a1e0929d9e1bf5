/*
 * Stand-in for the game's native engine, libCake5App (not rebuilt here).
 * It implements every native method the Java side calls and reports each call, with its
 * arguments, as "Class.method(arg, ...)" through android.util.Log.i with tag "Cake5App",
 * so that runs and tests read what the engine received. JNIisAllowLoadingURL lets http and
 * https addresses load in the web dialog and keeps every other scheme for the engine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef struct {
    char *text;
    size_t length;
    size_t capacity;
    int arguments;
} Call;

static void append(Call *call, const char *text)
{
    size_t add = strlen(text);
    if (call->length + add + 1 > call->capacity) {
        call->capacity = (call->length + add + 1) * 2;
        call->text = realloc(call->text, call->capacity);
    }
    memcpy(call->text + call->length, text, add + 1);
    call->length += add;
}

static void begin(Call *call, const char *name)
{
    call->text = NULL;
    call->length = call->capacity = 0;
    call->arguments = 0;
    append(call, name);
    append(call, "(");
}

static void separate(Call *call)
{
    if (call->arguments++ > 0) {
        append(call, ", ");
    }
}

static void appendString(JNIEnv *env, Call *call, jstring value)
{
    if (value == NULL) {
        append(call, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    append(call, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addString(JNIEnv *env, Call *call, jstring value)
{
    separate(call);
    appendString(env, call, value);
}

static void addStrings(JNIEnv *env, Call *call, jobjectArray values)
{
    separate(call);
    if (values == NULL) {
        append(call, "null");
        return;
    }
    jsize count = (*env)->GetArrayLength(env, values);
    append(call, "[");
    for (jsize i = 0; i < count; i++) {
        jstring value = (jstring) (*env)->GetObjectArrayElement(env, values, i);
        if (i > 0) {
            append(call, ", ");
        }
        appendString(env, call, value);
        (*env)->DeleteLocalRef(env, value);
    }
    append(call, "]");
}

static void addText(Call *call, const char *text)
{
    separate(call);
    append(call, text);
}

static void report(JNIEnv *env, Call *call)
{
    append(call, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "Cake5App");
    jstring message = (*env)->NewStringUTF(env, call->text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(call->text);
}

#define JAVA(cls, method) JNIEXPORT void JNICALL Java_com_talrevex_cake5app_##cls##_##method

#define REPORT_NONE(cls, method) \
    JAVA(cls, method)(JNIEnv *env, jobject self) \
    { Call call; begin(&call, #cls "." #method); report(env, &call); }

#define REPORT_STRING(cls, method) \
    JAVA(cls, method)(JNIEnv *env, jobject self, jstring a) \
    { Call call; begin(&call, #cls "." #method); addString(env, &call, a); report(env, &call); }

#define REPORT_BOOLEAN(cls, method) \
    JAVA(cls, method)(JNIEnv *env, jobject self, jboolean a) \
    { Call call; begin(&call, #cls "." #method); addText(&call, a ? "true" : "false"); report(env, &call); }

#define REPORT_FOUR_STRINGS(cls, method) \
    JAVA(cls, method)(JNIEnv *env, jobject self, jstring a, jstring b, jstring c, jstring d) \
    { Call call; begin(&call, #cls "." #method); addString(env, &call, a); addString(env, &call, b); \
      addString(env, &call, c); addString(env, &call, d); report(env, &call); }

#define REPORT_FOUR_ARRAYS(cls, method) \
    JAVA(cls, method)(JNIEnv *env, jobject self, jobjectArray a, jobjectArray b, jobjectArray c, jobjectArray d) \
    { Call call; begin(&call, #cls "." #method); addStrings(env, &call, a); addStrings(env, &call, b); \
      addStrings(env, &call, c); addStrings(env, &call, d); report(env, &call); }

JAVA(Cake5App, JNISetLocale)(JNIEnv *env, jobject self, jstring language, jstring country)
{
    Call call;
    begin(&call, "Cake5App.JNISetLocale");
    addString(env, &call, language);
    addString(env, &call, country);
    report(env, &call);
}

REPORT_NONE(AppNotifProxy, JNIInit)
REPORT_NONE(AppTrackerProxy, JNIInit)
REPORT_NONE(EmailSenderProxy, JNIInit)

REPORT_NONE(FBFriendFetcherProxy, JNIInit)
REPORT_STRING(FBFriendFetcherProxy, JNIonLogin)
REPORT_NONE(FBFriendFetcherProxy, JNIonLogout)
REPORT_FOUR_STRINGS(FBFriendFetcherProxy, JNIonMeUpdate)
REPORT_FOUR_ARRAYS(FBFriendFetcherProxy, JNIonFriendsUpdate)
REPORT_BOOLEAN(FBFriendFetcherProxy, JNIonStoryPosted)

JAVA(FBFriendFetcherProxy, JNIonRequestSent)(JNIEnv *env, jobject self, jobjectArray recipients)
{
    Call call;
    begin(&call, "FBFriendFetcherProxy.JNIonRequestSent");
    addStrings(env, &call, recipients);
    report(env, &call);
}

REPORT_NONE(SWBFriendFetcherProxy, JNIInit)
REPORT_STRING(SWBFriendFetcherProxy, JNIonLogin)
REPORT_NONE(SWBFriendFetcherProxy, JNIonLogout)
REPORT_FOUR_STRINGS(SWBFriendFetcherProxy, JNIonMeUpdate)
REPORT_FOUR_ARRAYS(SWBFriendFetcherProxy, JNIonFriendsUpdate)
REPORT_STRING(SWBFriendFetcherProxy, JNIonRequestSent)
REPORT_BOOLEAN(SWBFriendFetcherProxy, JNIonStoryPosted)

REPORT_NONE(SoftKeyboardProxy, JNIInit)
REPORT_STRING(SoftKeyboardProxy, JNIonInputText)

JAVA(SoftKeyboardProxy, JNIonDeleteBackward)(JNIEnv *env, jobject self, jint count)
{
    char number[16];
    Call call;
    begin(&call, "SoftKeyboardProxy.JNIonDeleteBackward");
    snprintf(number, sizeof number, "%d", (int) count);
    addText(&call, number);
    report(env, &call);
}

REPORT_NONE(WebViewDialogProxy, JNIInit)
REPORT_NONE(WebViewDialogProxy, JNIonBackPressed)

JNIEXPORT jboolean JNICALL Java_com_talrevex_cake5app_WebViewDialogProxy_JNIisAllowLoadingURL(
        JNIEnv *env, jobject self, jstring url)
{
    Call call;
    jboolean allowed = JNI_FALSE;
    if (url != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
        allowed = strncasecmp(chars, "http://", 7) == 0 || strncasecmp(chars, "https://", 8) == 0;
        (*env)->ReleaseStringUTFChars(env, url, chars);
    }
    begin(&call, "WebViewDialogProxy.JNIisAllowLoadingURL");
    addString(env, &call, url);
    report(env, &call);
    return allowed;
}

JAVA(XMLBackupProxy, JNIInit)(JNIEnv *env, jobject self, jstring path, jstring tel, jstring id)
{
    Call call;
    begin(&call, "XMLBackupProxy.JNIInit");
    addString(env, &call, path);
    addString(env, &call, tel);
    addString(env, &call, id);
    report(env, &call);
}
