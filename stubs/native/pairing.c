/*
 * Stand-in for the TV maker's native pairing library (libPairing), written from the callers of
 * com.samsung.smartview.service.pairing.api.SecurePairingApi. The crypto is OpenSSL's libcrypto.
 *
 * The exchange, which tvstandin.TvStandIn checks on the TV side (H = hex SHA-256 of the parts):
 *   clientstep1(pin)          -> {"client_nonce":Nc}
 *   TV answer to step 1       -> {"server_nonce":Ns}
 *   clientstep2(answer, pin)  -> {"client_proof":H("C",pin,Nc,Ns)}   (the TV refuses a wrong PIN)
 *   TV answer to step 2       -> {"session_id":id,"server_proof":H("S",pin,Nc,Ns)}
 *   clientstep3(answer)       -> {"session_id":id,"session_key":first 32 hex digits of H("K",pin,Nc,Ns)}
 * or "" when an answer is malformed or the TV's proof does not match.
 * Bodies are AES-256-ECB (PKCS#7 padding) under SHA-256 of the session key's bytes.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

static char g_pin[64], g_nc[33], g_ns[33];

static void hex(const unsigned char *in, int n, char *out) {
    for (int i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", in[i]);
    out[2 * n] = 0;
}

static void proof(const char *tag, char *out) {
    unsigned char md[SHA256_DIGEST_LENGTH];
    char buf[256];
    snprintf(buf, sizeof buf, "%s:%s:%s:%s", tag, g_pin, g_nc, g_ns);
    SHA256((unsigned char *) buf, strlen(buf), md);
    hex(md, SHA256_DIGEST_LENGTH, out);
}

/* Copies the value of "key" (a string or a number) from json into out; 0 when it is absent. */
static int field(const char *json, const char *key, char *out, size_t size) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":", key);
    const char *p = strstr(json, pat);
    if (!p) return 0;
    p += strlen(pat);
    while (*p == ' ' || *p == '"') p++;
    size_t n = strcspn(p, "\",} ");
    if (n == 0 || n >= size) return 0;
    memcpy(out, p, n);
    out[n] = 0;
    return 1;
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s); }

JNIEXPORT jstring JNICALL Java_com_samsung_smartview_service_pairing_api_SecurePairingApi_clientstep1(
        JNIEnv *env, jobject self, jstring pin) {
    unsigned char nonce[16];
    char out[64];
    const char *p = (*env)->GetStringUTFChars(env, pin, NULL);
    snprintf(g_pin, sizeof g_pin, "%s", p);
    (*env)->ReleaseStringUTFChars(env, pin, p);
    if (RAND_bytes(nonce, sizeof nonce) != 1) return str(env, "");
    hex(nonce, sizeof nonce, g_nc);
    snprintf(out, sizeof out, "{\"client_nonce\":\"%s\"}", g_nc);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_samsung_smartview_service_pairing_api_SecurePairingApi_clientstep2(
        JNIEnv *env, jobject self, jstring answer, jstring pin) {
    char out[128], p[2 * SHA256_DIGEST_LENGTH + 1];
    const char *a = (*env)->GetStringUTFChars(env, answer, NULL);
    int ok = field(a, "server_nonce", g_ns, sizeof g_ns);
    (*env)->ReleaseStringUTFChars(env, answer, a);
    const char *s = (*env)->GetStringUTFChars(env, pin, NULL);
    snprintf(g_pin, sizeof g_pin, "%s", s);
    (*env)->ReleaseStringUTFChars(env, pin, s);
    if (!ok) return str(env, "");
    proof("C", p);
    snprintf(out, sizeof out, "{\"client_proof\":\"%s\"}", p);
    return str(env, out);
}

JNIEXPORT jstring JNICALL Java_com_samsung_smartview_service_pairing_api_SecurePairingApi_clientstep3(
        JNIEnv *env, jobject self, jstring answer) {
    char id[16], theirs[80], mine[2 * SHA256_DIGEST_LENGTH + 1], key[2 * SHA256_DIGEST_LENGTH + 1], out[128];
    const char *a = (*env)->GetStringUTFChars(env, answer, NULL);
    int ok = field(a, "session_id", id, sizeof id) && field(a, "server_proof", theirs, sizeof theirs);
    (*env)->ReleaseStringUTFChars(env, answer, a);
    proof("S", mine);
    if (!ok || strcmp(theirs, mine) != 0) return str(env, "");
    proof("K", key);
    key[32] = 0;
    snprintf(out, sizeof out, "{\"session_id\":%s,\"session_key\":\"%s\"}", id, key);
    return str(env, out);
}

/* SecurePairingApi's caller, PairingCipher, passes (session key, body, body length). */
static jbyteArray crypt(JNIEnv *env, jbyteArray keyBytes, jbyteArray body, jint length, int encrypt) {
    unsigned char aes[SHA256_DIGEST_LENGTH];
    jsize klen = (*env)->GetArrayLength(env, keyBytes);
    jbyte *k = (*env)->GetByteArrayElements(env, keyBytes, NULL);
    SHA256((unsigned char *) k, klen, aes);
    (*env)->ReleaseByteArrayElements(env, keyBytes, k, JNI_ABORT);

    jbyte *in = (*env)->GetByteArrayElements(env, body, NULL);
    unsigned char *out = malloc(length + 32);
    int n = 0, last = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int ok = EVP_CipherInit_ex(ctx, EVP_aes_256_ecb(), NULL, aes, NULL, encrypt)
             && EVP_CipherUpdate(ctx, out, &n, (unsigned char *) in, length)
             && EVP_CipherFinal_ex(ctx, out + n, &last);
    EVP_CIPHER_CTX_free(ctx);
    (*env)->ReleaseByteArrayElements(env, body, in, JNI_ABORT);

    jbyteArray result = (*env)->NewByteArray(env, ok ? n + last : 0);
    if (ok) (*env)->SetByteArrayRegion(env, result, 0, n + last, (jbyte *) out);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_smartview_service_pairing_api_SecurePairingApi_encryptbody1(
        JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint n) {
    return crypt(env, a, b, n, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_samsung_smartview_service_pairing_api_SecurePairingApi_decryptbody1(
        JNIEnv *env, jobject self, jbyteArray a, jbyteArray b, jint n) {
    return crypt(env, a, b, n, 0);
}
