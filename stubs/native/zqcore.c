/*
 * Stand-in for libzqcore, the app's native helper library behind com.ralvalor.live.util.Core,
 * which cannot be had here. It implements the one member the app calls, md5sum: the MD5 of the
 * string's UTF-8 bytes as 32 lowercase hex digits (emoticon file names, avatar paths). Built by
 * the Maven build with gcc into target/native/libzqcore.so.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

typedef struct {
    uint32_t a, b, c, d;
    uint64_t length;
    unsigned char block[64];
    size_t used;
} Md5;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5Block(Md5 *m) {
    uint32_t w[16], a = m->a, b = m->b, c = m->c, d = m->d;
    for (int i = 0; i < 16; i++) {
        w[i] = (uint32_t) m->block[i * 4] | (uint32_t) m->block[i * 4 + 1] << 8
               | (uint32_t) m->block[i * 4 + 2] << 16 | (uint32_t) m->block[i * 4 + 3] << 24;
    }
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) { f = (b & c) | (~b & d); g = i; }
        else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
        else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d;
        d = c;
        c = b;
        uint32_t x = a + f + K[i] + w[g];
        b = b + (x << R[i] | x >> (32 - R[i]));
        a = t;
    }
    m->a += a; m->b += b; m->c += c; m->d += d;
}

static void md5Add(Md5 *m, const unsigned char *data, size_t len) {
    for (size_t i = 0; i < len; i++) {
        m->block[m->used++] = data[i];
        if (m->used == 64) {
            md5Block(m);
            m->used = 0;
        }
    }
    m->length += len;
}

static void md5Hex(const unsigned char *data, size_t len, char out[33]) {
    Md5 m = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0, {0}, 0};
    md5Add(&m, data, len);
    uint64_t bits = m.length * 8;
    unsigned char pad = 0x80, zero = 0, size[8];
    md5Add(&m, &pad, 1);
    while (m.used != 56) md5Add(&m, &zero, 1);
    for (int i = 0; i < 8; i++) size[i] = (unsigned char) (bits >> (8 * i));
    md5Add(&m, size, 8);
    uint32_t words[4] = {m.a, m.b, m.c, m.d};
    for (int i = 0; i < 16; i++) {
        unsigned char byte = (unsigned char) (words[i / 4] >> (8 * (i % 4)));
        out[i * 2] = "0123456789abcdef"[byte >> 4];
        out[i * 2 + 1] = "0123456789abcdef"[byte & 15];
    }
    out[32] = 0;
}

/* The string's UTF-8 bytes, through String.getBytes(UTF_8) (JNI's own form differs for NUL and
 * characters outside the BMP). */
JNIEXPORT jstring JNICALL Java_com_ralvalor_live_util_Core_md5sum(JNIEnv *env, jclass cls, jstring str) {
    if (str == NULL) return NULL;
    jclass stringClass = (*env)->GetObjectClass(env, str);
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, str, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if (bytes == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    char hex[33];
    md5Hex((const unsigned char *) data, (size_t) len, hex);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}
