/*
 * Stand-in for the native library MsgProxy (libMsgProxy.so), which carries the app's binary
 * requests to its server and hands answers and pushes back to com.zallania.support.JNIMsgProxy.
 *
 * This one speaks to the stand-in server (stubs/java/standin/server) over TCP on the address
 * that the login passes to proxy_auth_in_with_omas (the first server's ip and port). Every native
 * call goes out as one frame naming the native, its JNI signature and its arguments; the server
 * answers with frames naming a JNIMsgProxy callback, its signature and arguments, which a reader
 * thread calls on one JNIMsgProxy instance. Frames named "=set" keep a value that the
 * get_userInfo_* / get_echo_info / get_current_msgId natives read back.
 *
 * Frame (big-endian): int32 length of the rest, int32 seq, u16 + name, u16 + signature, then
 * each argument: I int32, J int64, B/Z int8, S int16, [B and String int32 length (-1 = null)
 * and the bytes.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_jalsatec_android_libs_msgproxy_MsgProxy_##name

static JavaVM *g_vm;
static jclass g_cls;      /* com.zallania.support.JNIMsgProxy */
static jobject g_sink;    /* the instance whose callbacks receive answers and pushes */
static int g_fd = -1;
static int g_seq;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

/* Values the server set for the signed-in user ("=set" frames). */
struct kv { char *key; unsigned char *val; int len; struct kv *next; };
static struct kv *g_values;

/* ---- growable buffer ---- */
struct buf { unsigned char *p; int n, cap; };
static void put(struct buf *b, const void *d, int n) {
    if (b->n + n > b->cap) {
        b->cap = (b->n + n) * 2 + 64;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, d, n);
    b->n += n;
}
static void put8(struct buf *b, int v) { unsigned char c = (unsigned char) v; put(b, &c, 1); }
static void put16(struct buf *b, int v) { unsigned char c[2] = { v >> 8, v }; put(b, c, 2); }
static void put32(struct buf *b, int32_t v) {
    unsigned char c[4] = { v >> 24, v >> 16, v >> 8, v };
    put(b, c, 4);
}
static void put64(struct buf *b, int64_t v) { put32(b, (int32_t) (v >> 32)); put32(b, (int32_t) v); }

static JNIEnv *env_of(void) {
    JNIEnv *env = NULL;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    return env;
}

/* Finds JNIMsgProxy through the loader of MsgProxy (a Java thread is needed for that). */
static void ensure_sink(JNIEnv *env) {
    if (g_sink) return;
    jclass c = (*env)->FindClass(env, "com/zallania/support/JNIMsgProxy");
    if (!c) { (*env)->ExceptionClear(env); return; }
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    if (!init) { (*env)->ExceptionClear(env); return; }
    jobject o = (*env)->NewObject(env, c, init);
    if (!o) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); return; }
    g_cls = (*env)->NewGlobalRef(env, c);
    g_sink = (*env)->NewGlobalRef(env, o);
}

static int send_frame(struct buf *b) {
    int ok = 0;
    pthread_mutex_lock(&g_lock);
    if (g_fd >= 0) {
        unsigned char h[4] = { b->n >> 24, b->n >> 16, b->n >> 8, b->n };
        ok = send(g_fd, h, 4, MSG_NOSIGNAL) == 4 && send(g_fd, b->p, b->n, MSG_NOSIGNAL) == b->n;
    }
    pthread_mutex_unlock(&g_lock);
    return ok;
}

static void put_bytes(JNIEnv *env, struct buf *b, jbyteArray a) {
    if (!a) { put32(b, -1); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    put32(b, n);
    if (n > 0) {
        jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
        put(b, p, n);
        (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    }
}

/* Sends one native call to the server; returns its sequence number, or 0 when not connected. */
static jint call(JNIEnv *env, const char *name, const char *sig, ...) {
    ensure_sink(env);
    struct buf b = { 0 };
    va_list ap;
    pthread_mutex_lock(&g_lock);
    int seq = ++g_seq;
    pthread_mutex_unlock(&g_lock);
    put32(&b, seq);
    put16(&b, strlen(name)); put(&b, name, strlen(name));
    put16(&b, strlen(sig)); put(&b, sig, strlen(sig));
    va_start(ap, sig);
    for (const char *s = sig + 1; *s && *s != ')'; s++) {
        switch (*s) {
        case 'I': put32(&b, va_arg(ap, jint)); break;
        case 'J': put64(&b, va_arg(ap, jlong)); break;
        case 'B': case 'Z': put8(&b, va_arg(ap, int)); break;
        case 'S': put16(&b, va_arg(ap, int)); break;
        case '[': s++; put_bytes(env, &b, va_arg(ap, jbyteArray)); break;
        case 'L': {
            jstring str = va_arg(ap, jstring);
            if (!str) put32(&b, -1);
            else {
                const char *u = (*env)->GetStringUTFChars(env, str, NULL);
                put32(&b, strlen(u)); put(&b, u, strlen(u));
                (*env)->ReleaseStringUTFChars(env, str, u);
            }
            s = strchr(s, ';');
            break;
        }
        }
    }
    va_end(ap);
    int ok = send_frame(&b);
    free(b.p);
    return ok ? seq : 0;
}

/* ---- reading the server's frames ---- */
static int read_full(int fd, void *p, int n) {
    int got = 0;
    while (got < n) {
        int r = recv(fd, (char *) p + got, n - got, 0);
        if (r <= 0) return 0;
        got += r;
    }
    return 1;
}
struct rd { unsigned char *p; int n, at; };
static int64_t get(struct rd *r, int size) {
    int64_t v = 0;
    for (int i = 0; i < size && r->at < r->n; i++) v = (v << 8) | r->p[r->at++];
    if (size == 1) return (int8_t) v;
    if (size == 2) return (int16_t) v;
    if (size == 4) return (int32_t) v;
    return v;
}
static char *get_str(struct rd *r, int len) {
    char *s = malloc(len + 1);
    memcpy(s, r->p + r->at, len);
    s[len] = 0;
    r->at += len;
    return s;
}

static void set_value(const char *key, unsigned char *val, int len) {
    pthread_mutex_lock(&g_lock);
    struct kv *e = g_values;
    while (e && strcmp(e->key, key)) e = e->next;
    if (!e) {
        e = calloc(1, sizeof *e);
        e->key = strdup(key);
        e->next = g_values;
        g_values = e;
    }
    free(e->val);
    e->val = malloc(len > 0 ? len : 1);
    memcpy(e->val, val, len);
    e->len = len;
    pthread_mutex_unlock(&g_lock);
}
static struct kv *find_value(const char *key) {
    struct kv *e = g_values;
    while (e && strcmp(e->key, key)) e = e->next;
    return e;
}

static void deliver(JNIEnv *env, struct rd *r) {
    get(r, 4); /* seq */
    char *name = get_str(r, (int) (uint16_t) get(r, 2));
    char *sig = get_str(r, (int) (uint16_t) get(r, 2));
    jvalue args[32];
    int n = 0;
    for (const char *s = sig + 1; *s && *s != ')' && n < 32; s++, n++) {
        switch (*s) {
        case 'I': args[n].i = (jint) get(r, 4); break;
        case 'J': args[n].j = get(r, 8); break;
        case 'B': args[n].b = (jbyte) get(r, 1); break;
        case 'Z': args[n].z = get(r, 1) != 0; break;
        case 'S': args[n].s = (jshort) get(r, 2); break;
        case '[': {
            s++;
            int len = (int) get(r, 4);
            args[n].l = NULL;
            if (len >= 0) {
                jbyteArray a = (*env)->NewByteArray(env, len);
                (*env)->SetByteArrayRegion(env, a, 0, len, (jbyte *) r->p + r->at);
                r->at += len;
                args[n].l = a;
            }
            break;
        }
        case 'L': {
            int len = (int) get(r, 4);
            args[n].l = NULL;
            if (len >= 0) {
                char *u = get_str(r, len);
                args[n].l = (*env)->NewStringUTF(env, u);
                free(u);
            }
            s = strchr(s, ';');
            break;
        }
        }
    }
    if (!strcmp(name, "=set")) {
        /* (Ljava/lang/String;[B)V: key and value */
        const char *key = (*env)->GetStringUTFChars(env, (jstring) args[0].l, NULL);
        jsize len = (*env)->GetArrayLength(env, (jbyteArray) args[1].l);
        jbyte *p = (*env)->GetByteArrayElements(env, (jbyteArray) args[1].l, NULL);
        set_value(key, (unsigned char *) p, len);
        (*env)->ReleaseByteArrayElements(env, (jbyteArray) args[1].l, p, JNI_ABORT);
        (*env)->ReleaseStringUTFChars(env, (jstring) args[0].l, key);
    } else if (g_sink) {
        jmethodID m = (*env)->GetMethodID(env, g_cls, name, sig);
        if (!m) {
            (*env)->ExceptionClear(env);
            fprintf(stderr, "MsgProxy: JNIMsgProxy has no %s%s\n", name, sig);
        } else {
            (*env)->CallVoidMethodA(env, g_sink, m, args);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
    }
    free(name);
    free(sig);
}

static void *reader(void *arg) {
    int fd = (int) (intptr_t) arg;
    JNIEnv *env = env_of();
    for (;;) {
        unsigned char h[4];
        if (!read_full(fd, h, 4)) break;
        int len = (h[0] << 24) | (h[1] << 16) | (h[2] << 8) | h[3];
        if (len < 0) break;
        struct rd r = { malloc(len > 0 ? len : 1), len, 0 };
        if (!read_full(fd, r.p, len)) { free(r.p); break; }
        (*env)->PushLocalFrame(env, 64);
        deliver(env, &r);
        (*env)->PopLocalFrame(env, NULL);
        free(r.p);
    }
    pthread_mutex_lock(&g_lock);
    int was_current = g_fd == fd;
    if (was_current) g_fd = -1;
    pthread_mutex_unlock(&g_lock);
    close(fd);
    if (was_current && g_sink) {
        /* The server closed the link: the app hears it as a disconnect. */
        jmethodID m = (*env)->GetMethodID(env, g_cls, "disconnect_info", "()V");
        if (m) (*env)->CallVoidMethod(env, g_sink, m);
        (*env)->ExceptionClear(env);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void disconnect(void) {
    pthread_mutex_lock(&g_lock);
    int fd = g_fd;
    g_fd = -1;
    pthread_mutex_unlock(&g_lock);
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
}

static int connect_to(const char *host, int port) {
    disconnect();
    struct sockaddr_in a = { 0 };
    a.sin_family = AF_INET;
    a.sin_port = htons(port);
    if (inet_pton(AF_INET, host, &a.sin_addr) != 1) return 0;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return 0;
    if (connect(fd, (struct sockaddr *) &a, sizeof a) != 0) { close(fd); return 0; }
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    pthread_mutex_lock(&g_lock);
    g_fd = fd;
    pthread_mutex_unlock(&g_lock);
    pthread_t t;
    pthread_create(&t, NULL, reader, (void *) (intptr_t) fd);
    pthread_detach(t);
    return 1;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---- natives of com.jalsatec.android.libs.msgproxy.MsgProxy ---- */

FN(void, proxy_1create)(JNIEnv *e, jobject o, jbyte type, jbyteArray host, jshort hl, jbyteArray user, jshort ul, jbyteArray home) {
    ensure_sink(e);
}
FN(jint, proxy_1register_1url_1req)(JNIEnv *e, jobject o, jshort t, jbyteArray url) { return call(e, "proxy_register_url_req", "(S[B)I", t, url); }
FN(jint, proxy_1register_1api_1req)(JNIEnv *e, jobject o, jshort t, jbyteArray api) { return call(e, "proxy_register_api_req", "(S[B)I", t, api); }
FN(void, proxy_1initilize)(JNIEnv *e, jobject o, jbyteArray k, jbyteArray d, jbyteArray dir, jint r, jbyte enc, jbyteArray haid) {
    ensure_sink(e);
}
FN(void, proxy_1uninitilize)(JNIEnv *e, jobject o) { disconnect(); }

/*
 * The login: the first server's address travels in peerAddr with its port in domainLen (as
 * LoginActivity/NoticeSender.sendProxyAuth pass them); the account is appKey and the password
 * deviceId. The whole call goes to the server, which answers through auth_res.
 */
FN(void, proxy_1auth_1in_1with_1omas)(JNIEnv *e, jobject o, jint app_type, jbyteArray userKey, jbyteArray appKey,
        jbyteArray deviceId, jbyteArray domain, jbyte address_type, jbyte omas_addr_type, jbyte res, jbyteArray host_addr,
        jbyte encryption, jbyteArray serial, jbyteArray peerAddr, jshort domainLen, jbyteArray domain2, jshort keyLen,
        jbyteArray key, jbyteArray external_accessCode, jbyteArray notify_url, jbyteArray omas_accessCode,
        jbyteArray extraParamName, jbyteArray extraParamValue) {
    ensure_sink(e);
    char host[64] = { 0 };
    if (peerAddr) {
        jsize n = (*e)->GetArrayLength(e, peerAddr);
        if (n > 63) n = 63;
        (*e)->GetByteArrayRegion(e, peerAddr, 0, n, (jbyte *) host);
    }
    if (!connect_to(host, (uint16_t) domainLen)) {
        fprintf(stderr, "MsgProxy: no server at %s:%d\n", host, (uint16_t) domainLen);
        return;
    }
    call(e, "proxy_auth_in_with_omas", "(I[B[B[B[BBBB[BB[B[BS[BS[B[B[B[B[B[B)V", app_type, userKey, appKey, deviceId,
         domain, address_type, omas_addr_type, res, host_addr, encryption, serial, peerAddr, domainLen, domain2, keyLen,
         key, external_accessCode, notify_url, omas_accessCode, extraParamName, extraParamValue);
}
FN(void, pgs_1set)(JNIEnv *e, jobject o, jbyteArray k, jshort kl, jbyteArray d, jshort dl) { call(e, "pgs_set", "([BS[BS)V", k, kl, d, dl); }
FN(void, proxy_1logout)(JNIEnv *e, jobject o) {
    call(e, "proxy_logout", "()V");
    disconnect();
}

/* The second argument is the payload's length as the callers pass it. */
FN(jint, proxy_1Request_1send)(JNIEnv *e, jobject o, jshort type, jint len, jbyteArray msg) {
    jbyteArray body = msg;
    if (msg) {
        jsize n = (*e)->GetArrayLength(e, msg);
        int use = len & 0xffff;
        if (use < n) {
            body = (*e)->NewByteArray(e, use);
            jbyte *p = (*e)->GetByteArrayElements(e, msg, NULL);
            (*e)->SetByteArrayRegion(e, body, 0, use, p);
            (*e)->ReleaseByteArrayElements(e, msg, p, JNI_ABORT);
        }
    }
    return call(e, "proxy_Request_send", "(SI[B)I", type, len, body);
}

FN(jint, get_1userInfo_1length)(JNIEnv *e, jobject o, jstring user) {
    const char *k = (*e)->GetStringUTFChars(e, user, NULL);
    pthread_mutex_lock(&g_lock);
    struct kv *v = find_value(k);
    int n = v ? v->len : 0;
    pthread_mutex_unlock(&g_lock);
    (*e)->ReleaseStringUTFChars(e, user, k);
    return n;
}
FN(jint, get_1userInfo_1payload)(JNIEnv *e, jobject o, jstring user, jbyteArray payload) {
    const char *k = (*e)->GetStringUTFChars(e, user, NULL);
    int n = 0;
    pthread_mutex_lock(&g_lock);
    struct kv *v = find_value(k);
    if (v && payload) {
        n = v->len < (*e)->GetArrayLength(e, payload) ? v->len : (*e)->GetArrayLength(e, payload);
        (*e)->SetByteArrayRegion(e, payload, 0, n, (jbyte *) v->val);
    }
    pthread_mutex_unlock(&g_lock);
    (*e)->ReleaseStringUTFChars(e, user, k);
    return n;
}
FN(jstring, get_1echo_1info)(JNIEnv *e, jobject o) {
    char text[512] = "{}";
    pthread_mutex_lock(&g_lock);
    struct kv *v = find_value("echo_info");
    if (v && v->len < (int) sizeof text) { memcpy(text, v->val, v->len); text[v->len] = 0; }
    pthread_mutex_unlock(&g_lock);
    return (*e)->NewStringUTF(e, text);
}
FN(void, get_1current_1msgId)(JNIEnv *e, jobject o, jbyteArray id) {
    pthread_mutex_lock(&g_lock);
    struct kv *v = find_value("msg_id");
    if (v && id) {
        int n = v->len < (*e)->GetArrayLength(e, id) ? v->len : (*e)->GetArrayLength(e, id);
        (*e)->SetByteArrayRegion(e, id, 0, n, (jbyte *) v->val);
    }
    pthread_mutex_unlock(&g_lock);
}

FN(void, network_1state)(JNIEnv *e, jobject o, jbyte on) { call(e, "network_state", "(B)V", on); }
FN(void, app_1foregroud_1state)(JNIEnv *e, jobject o, jbyte st) { call(e, "app_foregroud_state", "(B)V", st); }
FN(jint, new_1meg_1info_1get_1req)(JNIEnv *e, jobject o, jint t, jint seq, jbyteArray k, jbyteArray id, jbyteArray it,
        jbyteArray st, jbyteArray et, jint cnt, jbyteArray uk) {
    return call(e, "new_meg_info_get_req", "(II[B[B[B[B[BI[B)I", t, seq, k, id, it, st, et, cnt, uk);
}
FN(jint, new_1ver_1info_1req)(JNIEnv *e, jobject o, jint i, jint v, jint t, jbyteArray uk) { return call(e, "new_ver_info_req", "(III[B)I", i, v, t, uk); }
FN(void, on_1alarm_1timer)(JNIEnv *e, jobject o) { call(e, "on_alarm_timer", "()V"); }
FN(jint, meg_1ver_1report_1req)(JNIEnv *e, jobject o, jint s, jbyteArray id) { return call(e, "meg_ver_report_req", "(I[B)I", s, id); }
FN(jint, call_1in_1res)(JNIEnv *e, jobject o, jbyte a, jlong s) { return call(e, "call_in_res", "(BJ)I", a, s); }
FN(jint, call_1out_1req)(JNIEnv *e, jobject o, jbyte t, jlong s) { return call(e, "call_out_req", "(BJ)I", t, s); }
FN(jint, call_1stop_1out)(JNIEnv *e, jobject o, jlong s) { return call(e, "call_stop_out", "(J)I", s); }
FN(jint, call_1out_1cancel)(JNIEnv *e, jobject o, jlong s) { return call(e, "call_out_cancel", "(J)I", s); }
FN(jint, call_1switch_1to_1audio_1out)(JNIEnv *e, jobject o, jlong s) { return call(e, "call_switch_to_audio_out", "(J)I", s); }
FN(jint, media_1info_1out)(JNIEnv *e, jobject o, jlong c, jint t, jbyteArray p) { return call(e, "media_info_out", "(JI[B)I", c, t, p); }
FN(jint, call_1verify_1req)(JNIEnv *e, jobject o, jbyte a, jlong s, jlong c) { return call(e, "call_verify_req", "(BJJ)I", a, s, c); }
FN(jint, stun_1turn_1addr_1req)(JNIEnv *e, jobject o, jlong s) { return call(e, "stun_turn_addr_req", "(J)I", s); }
FN(jint, account_1option_1req)(JNIEnv *e, jobject o, jint r, jbyteArray i) { return call(e, "account_option_req", "(I[B)I", r, i); }
FN(jint, client_1init_1info_1req)(JNIEnv *e, jobject o) { return call(e, "client_init_info_req", "()I"); }
FN(jint, org_1info_1req)(JNIEnv *e, jobject o) { return call(e, "org_info_req", "()I"); }
FN(jint, personal_1info_1get_1req)(JNIEnv *e, jobject o) { return call(e, "personal_info_get_req", "()I"); }
FN(jint, personal_1info_1set_1req)(JNIEnv *e, jobject o, jbyteArray i, jint l) { return call(e, "personal_info_set_req", "([BI)I", i, l); }
FN(jint, alert_1group_1create_1req)(JNIEnv *e, jobject o, jbyteArray n, jint id, jbyteArray m, jint c, jbyteArray r) {
    return call(e, "alert_group_create_req", "([BI[BI[B)I", n, id, m, c, r);
}
FN(jint, alert_1group_1delete_1req)(JNIEnv *e, jobject o, jint id, jint a, jbyteArray r) { return call(e, "alert_group_delete_req", "(II[B)I", id, a, r); }
FN(jint, alert_1group_1modify_1req)(JNIEnv *e, jobject o, jint id, jint a, jbyteArray n, jint l, jbyteArray m) {
    return call(e, "alert_group_modify_req", "(II[BI[B)I", id, a, n, l, m);
}
FN(jint, alert_1group_1list_1req)(JNIEnv *e, jobject o, jint id, jbyteArray s) { return call(e, "alert_group_list_req", "(I[B)I", id, s); }
FN(jint, alert_1report_1req)(JNIEnv *e, jobject o, jbyteArray m, jbyteArray g, jbyteArray r, jbyteArray x) {
    return call(e, "alert_report_req", "([B[B[B[B)I", m, g, r, x);
}
FN(jint, alert_1release_1req)(JNIEnv *e, jobject o, jint n, jbyteArray ids) { return call(e, "alert_release_req", "(I[B)I", n, ids); }
FN(jint, mm_1notice_1send_1req)(JNIEnv *e, jobject o, jbyte t, jbyteArray obj, jbyteArray p) { return call(e, "mm_notice_send_req", "(B[B[B)I", t, obj, p); }
FN(jint, special_1mm_1notice_1send_1req)(JNIEnv *e, jobject o, jint t, jbyte pri, jbyteArray obj, jbyteArray p, jint v, jbyteArray a) {
    return call(e, "special_mm_notice_send_req", "(IB[B[BI[B)I", t, pri, obj, p, v, a);
}
FN(jint, mm_1notice_1send_1out_1info)(JNIEnv *e, jobject o, jint s, jint r, jbyteArray id) { return call(e, "mm_notice_send_out_info", "(II[B)I", s, r, id); }
FN(jint, special_1mm_1notice_1send_1out_1info)(JNIEnv *e, jobject o, jint id, jbyteArray a) { return call(e, "special_mm_notice_send_out_info", "(I[B)I", id, a); }
FN(jint, special_1notice_1group_1create_1req)(JNIEnv *e, jobject o, jint t, jbyteArray g) { return call(e, "special_notice_group_create_req", "(I[B)I", t, g); }
FN(jint, special_1notice_1group_1delete_1req)(JNIEnv *e, jobject o, jint t) { return call(e, "special_notice_group_delete_req", "(I)I", t); }
FN(jint, special_1notice_1group_1modify_1req)(JNIEnv *e, jobject o, jint t, jbyteArray g) { return call(e, "special_notice_group_modify_req", "(I[B)I", t, g); }
FN(jint, special_1notice_1group_1list_1req)(JNIEnv *e, jobject o) { return call(e, "special_notice_group_list_req", "()I"); }
FN(jint, special_1text_1notice_1send_1req)(JNIEnv *e, jobject o, jint l, jbyteArray b) { return call(e, "special_text_notice_send_req", "(I[B)I", l, b); }
FN(jint, notice_1submit_1req)(JNIEnv *e, jobject o, jint l, jbyteArray b) { return call(e, "notice_submit_req", "(I[B)I", l, b); }
FN(jint, notice_1receiver_1list_1req)(JNIEnv *e, jobject o) { return call(e, "notice_receiver_list_req", "()I"); }
FN(jint, admin_1scope_1ext_1req)(JNIEnv *e, jobject o, jint s, jbyteArray l) { return call(e, "admin_scope_ext_req", "(I[B)I", s, l); }

#define ORG(jname, name) \
    FN(jint, jname)(JNIEnv *e, jobject o, jint n, jbyteArray p) { return call(e, name, "(I[B)I", n, p); }
ORG(organization_1notice_1group_1message_1get_1req, "organization_notice_group_message_get_req")
ORG(organization_1notice_1group_1message_1delete_1req, "organization_notice_group_message_delete_req")
ORG(organization_1notice_1group_1clear_1history_1req, "organization_notice_group_clear_history_req")
ORG(organization_1notice_1group_1unread_1count_1get_1req, "organization_notice_group_unread_count_get_req")
ORG(organization_1notices_1message_1details_1get_1req, "organization_notices_message_details_get_req")
ORG(organization_1message_1readed_1state_1set_1req, "organization_message_readed_state_set_req")
ORG(organization_1alert_1readed_1state_1set_1req, "organization_alert_readed_state_set_req")
ORG(enhanced_1alert_1req, "enhanced_alert_req")
ORG(profile_1ext_1req, "profile_ext_req")

FN(jint, internal_1notice_1group_1create_1req)(JNIEnv *e, jobject o, jbyteArray n, jint a, jbyteArray m) {
    return call(e, "internal_notice_group_create_req", "([BI[B)I", n, a, m);
}
FN(jint, internal_1notice_1group_1modify_1req)(JNIEnv *e, jobject o, jint a, jint id, jbyteArray n) {
    return call(e, "internal_notice_group_modify_req", "(II[B)I", a, id, n);
}
FN(jint, internal_1notice_1group_1list_1req)(JNIEnv *e, jobject o) { return call(e, "internal_notice_group_list_req", "()I"); }
FN(jint, internal_1notice_1group_1delete_1req)(JNIEnv *e, jobject o, jint id) { return call(e, "internal_notice_group_delete_req", "(I)I", id); }
FN(jint, internal_1notice_1group_1details_1req)(JNIEnv *e, jobject o, jint id) { return call(e, "internal_notice_group_details_req", "(I)I", id); }
FN(void, set_1auto_1ping_1server_1on)(JNIEnv *e, jobject o, jboolean on) { call(e, "set_auto_ping_server_on", "(Z)V", on); }
FN(void, set_1xmpplog_1level)(JNIEnv *e, jobject o, jint l) { }
FN(void, init_1nat_1heartbeat)(JNIEnv *e, jobject o, jstring h) { }
FN(jint, bst_1send_1start_1req)(JNIEnv *e, jobject o, jint c, jbyte t) { return call(e, "bst_send_start_req", "(IB)I", c, t); }
FN(jint, bst_1send_1stop_1req)(JNIEnv *e, jobject o, jint c) { return call(e, "bst_send_stop_req", "(I)I", c); }
FN(jint, bst_1recv_1start_1req)(JNIEnv *e, jobject o, jint c) { return call(e, "bst_recv_start_req", "(I)I", c); }
FN(jint, bst_1recv_1stop_1req)(JNIEnv *e, jobject o, jint c) { return call(e, "bst_recv_stop_req", "(I)I", c); }
FN(jint, bst_1epg_1get_1req)(JNIEnv *e, jobject o) { return call(e, "bst_epg_get_req", "()I"); }
FN(jint, vod_1epg_1get_1req)(JNIEnv *e, jobject o) { return call(e, "vod_epg_get_req", "()I"); }
FN(jint, vod_1recv_1start_1req)(JNIEnv *e, jobject o, jint id) { return call(e, "vod_recv_start_req", "(I)I", id); }
FN(jint, vod_1recv_1stop_1req)(JNIEnv *e, jobject o, jint id) { return call(e, "vod_recv_stop_req", "(I)I", id); }
FN(jint, proxy_1account_1alias_1check_1req)(JNIEnv *e, jobject o, jshort t, jbyteArray a) { return call(e, "proxy_account_alias_check_req", "(S[B)I", t, a); }
FN(jint, reqGetVodEpgList)(JNIEnv *e, jobject o, jstring x) { return call(e, "reqGetVodEpgList", "(Ljava/lang/String;)I", x); }
FN(jint, reqVodRecvStart)(JNIEnv *e, jobject o, jint id) { return call(e, "reqVodRecvStart", "(I)I", id); }
FN(jint, reqVodRecvStop)(JNIEnv *e, jobject o, jint id) { return call(e, "reqVodRecvStop", "(I)I", id); }
FN(jint, user_1dir_1get_1req)(JNIEnv *e, jobject o) { return call(e, "user_dir_get_req", "()I"); }
FN(jint, user_1info_1set_1req)(JNIEnv *e, jobject o, jbyte t, jbyteArray i) { return call(e, "user_info_set_req", "(B[B)I", t, i); }
