/*
 * Stand-in for the native streaming client (libgcclient), see README.
 *
 * It implements every native of GCGamePad, GCRender and StreamingModeActivity.gc_set_object,
 * keeps the client's state (created, paused, server address, token, decoder, audio, close
 * reason) and prints every call with its arguments, on stdout and, when GCCLIENT_LOG names a
 * file, appended to that file, so a run can read what reached the client. It connects to no
 * server and decodes nothing: create answers 0, the hardware decoder check passes, and the
 * SurfaceTexture path gets texture id 1.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PAD(name) Java_jp_co_ralretro_base_nativeInterface_GCGamePad_##name
#define RENDER(name) Java_jp_co_ralretro_base_nativeInterface_GCRender_##name

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static int created;
static int paused;
static char server[256];
static int server_port;
static char token[256];
static char touch_name[256];
static int decoder_mediacodec;
static int decoder_texture;
static int audio_rate;
static int audio_frames;
static int close_key;
static int close_reason;

static void log_call(const char *format, ...)
{
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);

    pthread_mutex_lock(&log_lock);
    printf("gcclient: %s\n", line);
    fflush(stdout);
    const char *path = getenv("GCCLIENT_LOG");
    if (path != NULL && *path != '\0') {
        FILE *file = fopen(path, "a");
        if (file != NULL) {
            fprintf(file, "%s\n", line);
            fclose(file);
        }
    }
    pthread_mutex_unlock(&log_lock);
}

/* Copies a Java string into buffer (empty for null). */
static const char *copy_string(JNIEnv *env, jstring value, char *buffer, size_t size)
{
    buffer[0] = '\0';
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

JNIEXPORT jint JNICALL PAD(gc_1create)(JNIEnv *env, jclass cls)
{
    created = 1;
    paused = 0;
    log_call("create server=%s:%d token=%s decoder=%d,%d audio=%d,%d", server, server_port, token,
             decoder_mediacodec, decoder_texture, audio_rate, audio_frames);
    return 0;
}

JNIEXPORT void JNICALL PAD(gc_1stop)(JNIEnv *env, jclass cls)
{
    log_call("stop");
}

JNIEXPORT void JNICALL PAD(gc_1destroy)(JNIEnv *env, jclass cls)
{
    created = 0;
    log_call("destroy");
}

JNIEXPORT void JNICALL PAD(gc_1pause)(JNIEnv *env, jclass cls, jint value)
{
    paused = value;
    log_call("pause %d", value);
}

JNIEXPORT jint JNICALL PAD(gc_1checkHW_1decoder_1result_1avgLatency)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jint JNICALL PAD(gc_1checkHW_1decoder_1result_1frame_1num)(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jboolean JNICALL PAD(gc_1check_1HW_1decoder)(JNIEnv *env, jclass cls)
{
    log_call("check_hw_decoder ok");
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL PAD(gc_1get_1server_1side_1close_1key)(JNIEnv *env, jclass cls)
{
    return close_key;
}

JNIEXPORT jint JNICALL PAD(gc_1get_1server_1side_1close_1reason)(JNIEnv *env, jclass cls)
{
    return close_reason;
}

JNIEXPORT void JNICALL PAD(gc_1clear_1server_1side_1close_1reason)(JNIEnv *env, jclass cls)
{
    close_reason = 0;
    log_call("clear_close_reason");
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1input)(JNIEnv *env, jclass cls, jint axis, jint value)
{
    log_call("input %d %d", axis, value);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1device_1analog_1axis)(JNIEnv *env, jclass cls, jint device, jint axis, jint value)
{
    log_call("device_analog_axis %d %d %d", device, axis, value);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1device_1axis)(JNIEnv *env, jclass cls, jint axis, jint direction, jint x)
{
    log_call("device_axis %d %d %d", axis, direction, x);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1device_1plugged)(JNIEnv *env, jclass cls, jint device, jstring name, jint axes)
{
    char buffer[256];
    log_call("device_plugged %d %s %d", device, copy_string(env, name, buffer, sizeof buffer), axes);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL PAD(gc_1send_1device_1unplugged)(JNIEnv *env, jclass cls, jint device)
{
    log_call("device_unplugged %d", device);
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1mouse)(JNIEnv *env, jclass cls, jint x_axis, jint x, jint y_axis, jint y)
{
    log_call("mouse %d %d %d %d", x_axis, x, y_axis, y);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1multitouch_1move)(JNIEnv *env, jclass cls, jint id, jint value, jint x, jint y)
{
    log_call("multitouch %d %d %d %d", id, value, x, y);
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL PAD(gc_1send_1application_1message)(JNIEnv *env, jclass cls, jstring message)
{
    char buffer[1024];
    log_call("app_message %s", copy_string(env, message, buffer, sizeof buffer));
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL PAD(gc_1set_1Surface)(JNIEnv *env, jclass cls, jobject surface)
{
    log_call("set_surface %s", surface != NULL ? "set" : "null");
}

JNIEXPORT jboolean JNICALL PAD(gc_1set_1opensles_1audio)(JNIEnv *env, jclass cls, jint rate, jint frames)
{
    audio_rate = rate;
    audio_frames = frames;
    log_call("audio %d %d", rate, frames);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PAD(gc_1set_1server_1address)(JNIEnv *env, jclass cls, jstring address, jint port)
{
    copy_string(env, address, server, sizeof server);
    server_port = port;
    log_call("server %s %d", server, port);
}

JNIEXPORT void JNICALL PAD(gc_1set_1security_1token)(JNIEnv *env, jclass cls, jstring value)
{
    log_call("token %s", copy_string(env, value, token, sizeof token));
}

JNIEXPORT void JNICALL PAD(gc_1set_1touch_1input_1name)(JNIEnv *env, jclass cls, jstring value)
{
    log_call("touch_input_name %s", copy_string(env, value, touch_name, sizeof touch_name));
}

JNIEXPORT void JNICALL PAD(gc_1set_1decoderType)(JNIEnv *env, jclass cls, jint mediacodec, jint texture)
{
    decoder_mediacodec = mediacodec;
    decoder_texture = texture;
    log_call("decoder %d %d", mediacodec, texture);
}

JNIEXPORT void JNICALL PAD(gc_1receiver)(JNIEnv *env, jclass cls)
{
    log_call("receiver");
}

JNIEXPORT jint JNICALL RENDER(gc_1init_1SurfaceTexture)(JNIEnv *env, jclass cls, jint platform)
{
    log_call("init_surface_texture %d", platform);
    return 1;
}

JNIEXPORT jint JNICALL RENDER(gc_1init_1YUV)(JNIEnv *env, jclass cls, jint platform)
{
    log_call("init_yuv %d", platform);
    return 0;
}

JNIEXPORT void JNICALL RENDER(gc_1render_1SurfaceTexture)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL RENDER(gc_1render_1YUV)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL RENDER(gc_1resize_1screen)(JNIEnv *env, jclass cls, jint width, jint height)
{
    log_call("resize %d %d", width, height);
}

JNIEXPORT void JNICALL RENDER(gc_1setscale)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z)
{
    log_call("scale %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT void JNICALL Java_jp_co_ralretro_base_activity_StreamingModeActivity_gc_1set_1object(JNIEnv *env, jclass cls)
{
    log_call("set_object");
}

/* For tests only (a class of the test sources): the server closes the session for this reason. */
JNIEXPORT void JNICALL Java_jp_co_ralretro_base_nativeInterface_NativeClientControl_setCloseReason(JNIEnv *env, jclass cls, jint reason)
{
    close_reason = reason;
    log_call("close_reason %d", reason);
}
