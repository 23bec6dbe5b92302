/*
 * Stand-in for libOLOM, the native game engine, which is not part of this repository.
 * It renders nothing and runs no game: each JNI entry point that the Java classes declare
 * records one line (its name and arguments) in engine-trace.txt, in the folder that the
 * activity's getInternalDataPath() names. NativeMain asks the activity for its facts, as the
 * engine does at start, and records the answers.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static char trace_path[4096];

static void record(const char *fmt, ...)
{
	FILE *f = trace_path[0] ? fopen(trace_path, "a") : NULL;
	va_list args;
	if (f == NULL)
		return;
	va_start(args, fmt);
	vfprintf(f, fmt, args);
	va_end(args);
	fputc('\n', f);
	fclose(f);
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
	return (*env)->CallObjectMethod(env, obj, m);
}

static jint call_int(JNIEnv *env, jobject obj, const char *name)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()I");
	return (*env)->CallIntMethod(env, obj, m);
}

JNIEXPORT void JNICALL Java_com_sytato_OLOMLite_SytatoActivity_NativeMain(JNIEnv *env, jobject activity)
{
	jstring path = call_object(env, activity, "getInternalDataPath", "()Ljava/lang/String;");
	jstring version = call_object(env, activity, "getAppVersion", "()Ljava/lang/String;");
	jstring lang = call_object(env, activity, "getLanguageCode", "()Ljava/lang/String;");
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	const char *v = (*env)->GetStringUTFChars(env, version, NULL);
	const char *l = (*env)->GetStringUTFChars(env, lang, NULL);
	snprintf(trace_path, sizeof trace_path, "%s/engine-trace.txt", p);
	record("NativeMain path=%s version=%s language=%s width=%d height=%d", p, v, l,
			call_int(env, activity, "getDeviceWidth"), call_int(env, activity, "getDeviceHeight"));
	(*env)->ReleaseStringUTFChars(env, path, p);
	(*env)->ReleaseStringUTFChars(env, version, v);
	(*env)->ReleaseStringUTFChars(env, lang, l);
}

/* An entry point without arguments records its name alone. */
#define RECORD_CALL(cls, name) \
	JNIEXPORT void JNICALL Java_com_sytato_OLOMLite_##cls##_##name(JNIEnv *env, jobject obj) { record(#name); }

RECORD_CALL(SytatoActivity, AndroidOnPause)
RECORD_CALL(SytatoActivity, AndroidOnResume)
RECORD_CALL(SytatoActivity, AndroidOnDestroy)
RECORD_CALL(SytatoActivity, AndroidOnStart)
RECORD_CALL(SytatoActivity, AndroidOnStop)
RECORD_CALL(SytatoActivity, AndroidOnLowMemory)
RECORD_CALL(SytatoSurfaceView, AndroidOnSurfaceCreated)
RECORD_CALL(SytatoSurfaceView, AndroidOnSurfaceDestroyed)
RECORD_CALL(SytatoSurfaceView, AndroidOnSurfaceChanged)

JNIEXPORT void JNICALL Java_com_sytato_OLOMLite_SytatoActivity_AndroidOnTouchEvent(JNIEnv *env, jobject obj,
		jint id, jint action, jfloat x, jfloat y)
{
	record("AndroidOnTouchEvent id=%d action=%d x=%.1f y=%.1f", id, action, x, y);
}

JNIEXPORT void JNICALL Java_com_sytato_OLOMLite_SytatoActivity_AndroidOnKeyEvent(JNIEnv *env, jobject obj,
		jint key, jboolean isMeta, jboolean pressed)
{
	record("AndroidOnKeyEvent key=%d isMeta=%d pressed=%d", key, isMeta, pressed);
}

JNIEXPORT void JNICALL Java_com_sytato_OLOMLite_SytatoAudioTrack_FillBuffer(JNIEnv *env, jobject obj, jlong ptr)
{
	record("FillBuffer ptr=%lld", (long long) ptr);
}
