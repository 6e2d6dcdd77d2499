/*
 * Stand-in for libibs, the native game engine, which is not rebuilt here. Each JNI entry point
 * of com.fennenia.base.BasicRenderer prints its name and arguments to stderr and does nothing
 * else: no scenes, no drawing, no calls back into Java.
 */
#include <jni.h>
#include <stdio.h>

#define ENGINE(name) JNIEXPORT void JNICALL Java_com_fennenia_base_BasicRenderer_##name

static void print_string(JNIEnv *env, jstring str) {
	const char *chars = str ? (*env)->GetStringUTFChars(env, str, NULL) : NULL;
	fprintf(stderr, "%s", chars ? chars : "(null)");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, str, chars);
}

ENGINE(nativeChangeResolution)(JNIEnv *env, jobject obj, jint width, jint height) {
	fprintf(stderr, "libibs: nativeChangeResolution %d %d\n", width, height);
}

ENGINE(nativeGotoScene)(JNIEnv *env, jobject obj, jint scene) {
	fprintf(stderr, "libibs: nativeGotoScene %d\n", scene);
}

ENGINE(nativeRender)(JNIEnv *env, jobject obj, jlong time) {
	fprintf(stderr, "libibs: nativeRender %lld\n", (long long) time);
}

ENGINE(nativeResize)(JNIEnv *env, jobject obj, jint width, jint height) {
	fprintf(stderr, "libibs: nativeResize %d %d\n", width, height);
}

ENGINE(nativeSetAttribute)(JNIEnv *env, jobject obj, jstring key, jstring value) {
	fprintf(stderr, "libibs: nativeSetAttribute ");
	print_string(env, key);
	fprintf(stderr, " = ");
	print_string(env, value);
	fprintf(stderr, "\n");
}

ENGINE(nativeStart)(JNIEnv *env, jobject obj) {
	fprintf(stderr, "libibs: nativeStart\n");
}

ENGINE(nativeStop)(JNIEnv *env, jobject obj) {
	fprintf(stderr, "libibs: nativeStop\n");
}

ENGINE(nativeTouchBegin)(JNIEnv *env, jobject obj, jint x, jint y) {
	fprintf(stderr, "libibs: nativeTouchBegin %d %d\n", x, y);
}

ENGINE(nativeTouchEnd)(JNIEnv *env, jobject obj, jint x, jint y) {
	fprintf(stderr, "libibs: nativeTouchEnd %d %d\n", x, y);
}

ENGINE(nativeTouchMove)(JNIEnv *env, jobject obj, jint x, jint y) {
	fprintf(stderr, "libibs: nativeTouchMove %d %d\n", x, y);
}
