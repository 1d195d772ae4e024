/*
 * Stand-in for the app's native library "wbsecurity" (com.dratevik.android.WBSecurity), which can't be had.
 * Built by the Maven build with gcc. It does real, reversible work so that the app keeps its defaults
 * (encrypted request bodies, signed urls) against the replacement server in stubs/server, which applies
 * the same rule:
 *   encrypt(s): the UTF-8 bytes of s, each XOR-ed with the key byte at (index mod key length), then with
 *               (index & 0xff); decrypt is the same transform on bytes.
 *   getSign(s): the 64-bit FNV-1a hash of the UTF-8 bytes of s, as 16 lower-case hex digits.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static const char KEY[] = "wildbirds-stand-in";

static void transform(jbyte *buf, jsize len) {
    jsize k = (jsize) (sizeof(KEY) - 1);
    for (jsize i = 0; i < len; i++) {
        buf[i] = (jbyte) (buf[i] ^ KEY[i % k] ^ (i & 0xff));
    }
}

static jbyteArray transformed(JNIEnv *env, const jbyte *src, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL) {
        return NULL;
    }
    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < len; i++) {
        buf[i] = src[i];
    }
    transform(buf, len);
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    return out;
}

/* The UTF-8 bytes of a Java string, through String.getBytes("UTF-8"). */
static jbyteArray utf8(JNIEnv *env, jstring s) {
    jclass cls = (*env)->GetObjectClass(env, s);
    jmethodID getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

JNIEXPORT jint JNICALL Java_com_dratevik_android_WBSecurity_init(JNIEnv *env, jclass cls, jobject ctx) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_dratevik_android_WBSecurity_encrypt(JNIEnv *env, jclass cls, jstring src) {
    if (src == NULL) {
        return NULL;
    }
    jbyteArray bytes = utf8(env, src);
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *raw = (*env)->GetByteArrayElements(env, bytes, NULL);
    jbyteArray out = transformed(env, raw, len);
    (*env)->ReleaseByteArrayElements(env, bytes, raw, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_dratevik_android_WBSecurity_decrypt(JNIEnv *env, jclass cls, jbyteArray src) {
    if (src == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, src);
    jbyte *raw = (*env)->GetByteArrayElements(env, src, NULL);
    jbyteArray out = transformed(env, raw, len);
    (*env)->ReleaseByteArrayElements(env, src, raw, JNI_ABORT);
    return out;
}

JNIEXPORT jstring JNICALL Java_com_dratevik_android_WBSecurity_getSign(JNIEnv *env, jclass cls, jstring src) {
    uint64_t h = 0xcbf29ce484222325ULL;
    if (src != NULL) {
        jbyteArray bytes = utf8(env, src);
        jsize len = (*env)->GetArrayLength(env, bytes);
        jbyte *raw = (*env)->GetByteArrayElements(env, bytes, NULL);
        for (jsize i = 0; i < len; i++) {
            h ^= (uint8_t) raw[i];
            h *= 0x100000001b3ULL;
        }
        (*env)->ReleaseByteArrayElements(env, bytes, raw, JNI_ABORT);
    }
    char hex[17];
    snprintf(hex, sizeof(hex), "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}
