/*
 * Stand-in for libtccore, the recorder client library. Each JNI function only forwards its call,
 * with its arguments, to a static method of the Java class tccore.Native (stubs/java), named
 * <Class>_<method>, whose first argument is the calling object.
 */
#include <jni.h>

#define O "Ljava/lang/Object;"
#define FN(C, N) JNICALL Java_com_branotro_MobileCMSLib_##C##_##N

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig)
{
    *cls = (*env)->FindClass(env, "tccore/Native");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define FORWARD(KIND, RET, C, N, SIG, PARAMS, ARGS) \
    JNIEXPORT RET FN(C, N)(JNIEnv *env, jobject self PARAMS) \
    { \
        jclass cls; \
        jmethodID m = find(env, &cls, #C "_" #N, SIG); \
        return m ? (*env)->CallStatic##KIND##Method(env, cls, m, self ARGS) : (RET) 0; \
    }

#define VOID(C, N, SIG, PARAMS, ARGS) \
    JNIEXPORT void FN(C, N)(JNIEnv *env, jobject self PARAMS) \
    { \
        jclass cls; \
        jmethodID m = find(env, &cls, #C "_" #N, SIG); \
        if (m) (*env)->CallStaticVoidMethod(env, cls, m, self ARGS); \
    }

#define NONE
#define P_OBJ , jobject a
#define A_1 , a
#define P_INT , jint a

#define VOID0(C, N) VOID(C, N, "(" O ")V", NONE, NONE)
#define VOID1(C, N) VOID(C, N, "(" O O ")V", P_OBJ, A_1)
#define INT0(C, N) FORWARD(Int, jint, C, N, "(" O ")I", NONE, NONE)
#define INT1(C, N) FORWARD(Int, jint, C, N, "(" O O ")I", P_OBJ, A_1)
#define BOOL0(C, N) FORWARD(Boolean, jboolean, C, N, "(" O ")Z", NONE, NONE)
#define BOOLI(C, N) FORWARD(Boolean, jboolean, C, N, "(" O "I)Z", P_INT, A_1)

/* DeviceClient */
VOID0(DeviceClient, initialize)
VOID0(DeviceClient, terminate)
VOID1(DeviceClient, setDevice)
INT1(DeviceClient, getAlarmState)
INT1(DeviceClient, getControlStatus)
INT1(DeviceClient, queryInfo)
INT0(DeviceClient, startRecord)
INT0(DeviceClient, stopRecord)
INT0(DeviceClient, scheduleOn)
INT0(DeviceClient, scheduleOff)
INT0(DeviceClient, alarmOn)
INT0(DeviceClient, alarmOff)
INT1(DeviceClient, getGCMInfo)
INT1(DeviceClient, setGCMInfo)
INT0(DeviceClient, getStatusCode)

/* DeviceMonitor */
VOID0(DeviceMonitor, initialize)
VOID0(DeviceMonitor, terminate)
VOID1(DeviceMonitor, setDevice)
BOOLI(DeviceMonitor, start)
VOID0(DeviceMonitor, stop)
BOOL0(DeviceMonitor, isRunning)
VOID0(DeviceMonitor, pause)
VOID0(DeviceMonitor, resume)
BOOL0(DeviceMonitor, isPaused)
INT0(DeviceMonitor, getStatusCode)
BOOL0(DeviceMonitor, Repaint)

/* DevicePreview */
VOID0(DevicePreview, initialize)
VOID0(DevicePreview, terminate)
VOID1(DevicePreview, setDevice)
BOOLI(DevicePreview, start)
VOID0(DevicePreview, stop)
BOOL0(DevicePreview, isRunning)
INT0(DevicePreview, getStatusCode)

/* DeviceSearch */
VOID0(DeviceSearch, initialize)
VOID0(DeviceSearch, terminate)
VOID1(DeviceSearch, setDevice)
BOOL0(DeviceSearch, start)
VOID0(DeviceSearch, stop)
BOOL0(DeviceSearch, isRunning)
INT0(DeviceSearch, getStatusCode)

/* DevicePtz */
VOID0(DevicePtz, initialize)
VOID0(DevicePtz, terminate)
VOID1(DevicePtz, setDevice)
JNIEXPORT void FN(DevicePtz, requestCommand)(JNIEnv *env, jobject self, jint channel, jstring command, jint value)
{
    jclass cls;
    jmethodID m = find(env, &cls, "DevicePtz_requestCommand", "(" O "ILjava/lang/String;I)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, self, channel, command, value);
}
INT0(DevicePtz, getStatusCode)

/* Device2WayAudio */
VOID0(Device2WayAudio, initailize)
VOID0(Device2WayAudio, terminate)
VOID1(Device2WayAudio, setDevice)
BOOL0(Device2WayAudio, check2WaySupport)
INT0(Device2WayAudio, startPush)
VOID0(Device2WayAudio, stopPush)
JNIEXPORT jboolean FN(Device2WayAudio, pushAudio)(JNIEnv *env, jobject self, jshortArray audio, jint bytes, jint samples)
{
    jclass cls;
    jmethodID m = find(env, &cls, "Device2WayAudio_pushAudio", "(" O "[SII)Z");
    return m ? (*env)->CallStaticBooleanMethod(env, cls, m, self, audio, bytes, samples) : JNI_FALSE;
}
INT0(Device2WayAudio, getStatusCode)
