/* Stand-in for the native ComWireLite2 audio-jack modem library (libComWireLite2.so) that also plays
 * the purse: each command word sent while started is answered, after a short delay on its own
 * thread, through the wrapper's CommandDecoded(int). */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <pthread.h>
#include <time.h>

enum { NOERR = 0, SETFORMATFAILED = 3, AUDIONOTINIT = 4, SENDCMDQUEUEBUSY = 5, SENDCMDSIZELIMIT = 6,
       PROPERTYNOTFOUND = 7 };
#define MAX_CMDS 256   /* ComWireLite2Wrapper.MAX_COMMAND_QUEUE_SIZE */
#define QSIZE 256
#define DELAY_MS 40

static JavaVM *vm;
static pthread_mutex_t mtx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cond;
static pthread_t worker;
static int inited, started;
static jobject target;          /* global ref to the wrapper that called Start */
static jmethodID decoded;       /* its CommandDecoded(int) */
static int q_val[QSIZE];
static long long q_due[QSIZE];
static int q_head, q_count;

/* The purse: idle, reading the 8 header words, the sequence, or the pixel words. */
enum { IDLE, HEADER, SEQUENCE, PIXELS };
static int p_state, p_count, p_header[8];
static unsigned p_sum1, p_sum2;

static long long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void adler_byte(unsigned b)
{
    p_sum1 = (p_sum1 + b) % 65521;
    p_sum2 = (p_sum2 + p_sum1) % 65521;
}

/* Feeds one word to the purse; returns its reply or 0 for none. Called with mtx held. */
static int purse(int w)
{
    switch (p_state) {
    case HEADER:
        if (p_count < 8) { p_header[p_count++] = w; return 0; }
        p_state = IDLE;
        return w == 0xC1 ? 0xA6 : 0xA5;
    case SEQUENCE:
        if (w != 0xC5) return 0;
        p_state = IDLE;
        return 0xA8;
    case PIXELS:
        if (w != 0xC3) {
            /* nibbles low first, paired into bytes low nibble first: the word's two low bytes */
            adler_byte(w & 0xFF);
            adler_byte((w >> 8) & 0xFF);
            return 0;
        }
        p_state = IDLE;
        return (p_sum1 == ((unsigned)p_header[6] & 0xFFFF) && p_sum2 == ((unsigned)p_header[7] & 0xFFFF))
                ? 0xA1 : 0xA2;
    }
    switch (w) {
    case 0xBA: return 0xAA;
    case 0xBB: return 0xAB;
    case 0xBC: return 0xAC;
    case 0xBD: return 0xAD;
    case 0xBE: return 0xAE;
    case 0xC0: p_state = HEADER; p_count = 0; return 0;
    case 0xC4: p_state = SEQUENCE; return 0;
    case 0xC2: p_state = PIXELS; p_sum1 = 1; p_sum2 = 0; return 0;
    }
    return 0xA5;
}

static void *run(void *arg)
{
    JNIEnv *env;
    (void)arg;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
    pthread_mutex_lock(&mtx);
    while (started) {
        if (q_count == 0) {
            pthread_cond_wait(&cond, &mtx);
            continue;
        }
        long long due = q_due[q_head];
        if (now_ms() < due) {
            struct timespec ts = { due / 1000, (due % 1000) * 1000000 };
            pthread_cond_timedwait(&cond, &mtx, &ts);
            continue;
        }
        int reply = q_val[q_head];
        q_head = (q_head + 1) % QSIZE;
        q_count--;
        pthread_mutex_unlock(&mtx);
        (*env)->CallVoidMethod(env, target, decoded, reply);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
        pthread_mutex_lock(&mtx);
    }
    pthread_mutex_unlock(&mtx);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved)
{
    pthread_condattr_t attr;
    (void)reserved;
    vm = jvm;
    pthread_condattr_init(&attr);
    pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
    pthread_cond_init(&cond, &attr);
    return JNI_VERSION_1_6;
}

#define FN(name) Java_com_tortenia_comwirelite2_ComWireLite2Wrapper_##name

JNIEXPORT jint JNICALL FN(InitComWireLite2)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    pthread_mutex_lock(&mtx);
    inited = 1;
    pthread_mutex_unlock(&mtx);
    return NOERR;
}

JNIEXPORT jint JNICALL FN(StopComWireLite2)(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    pthread_mutex_lock(&mtx);
    if (!started) { pthread_mutex_unlock(&mtx); return NOERR; }
    started = 0;
    q_count = 0;
    pthread_cond_broadcast(&cond);
    pthread_mutex_unlock(&mtx);
    pthread_join(worker, NULL);
    (*env)->DeleteGlobalRef(env, target);
    target = NULL;
    return NOERR;
}

JNIEXPORT jint JNICALL FN(UnitComWireLite2)(JNIEnv *env, jobject thiz)
{
    FN(StopComWireLite2)(env, thiz);
    pthread_mutex_lock(&mtx);
    inited = 0;
    pthread_mutex_unlock(&mtx);
    return NOERR;
}

JNIEXPORT jint JNICALL FN(StartComWireLite2)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&mtx);
    if (!inited || started) {
        pthread_mutex_unlock(&mtx);
        return inited ? NOERR : AUDIONOTINIT;
    }
    target = (*env)->NewGlobalRef(env, thiz);
    decoded = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "CommandDecoded", "(I)V");
    started = 1;
    q_head = q_count = 0;
    p_state = IDLE;
    pthread_create(&worker, NULL, run, NULL);
    pthread_mutex_unlock(&mtx);
    return NOERR;
}

JNIEXPORT jint JNICALL FN(SetComWireLite2Property)(JNIEnv *env, jobject thiz, jint target_, jint property,
                                                   jobject value)
{
    (void)env; (void)thiz; (void)value;   /* tone settings change nothing in the stand-in */
    if (!inited) return AUDIONOTINIT;
    return target_ < 0 || target_ > 1 || property < 0 || property > 6 ? PROPERTYNOTFOUND : NOERR;
}

JNIEXPORT jint JNICALL FN(SetAudioHWProperty)(JNIEnv *env, jobject thiz, jint rate, jint frames)
{
    (void)env; (void)thiz;
    if (!inited) return AUDIONOTINIT;
    return rate <= 0 || frames <= 0 ? SETFORMATFAILED : NOERR;
}

JNIEXPORT jint JNICALL FN(SendCommand)(JNIEnv *env, jobject thiz, jintArray cmds, jint size)
{
    jint words[MAX_CMDS];
    int i, result = NOERR;
    (void)thiz;
    if (size > MAX_CMDS || size > (*env)->GetArrayLength(env, cmds)) return SENDCMDSIZELIMIT;
    if (size > 0) (*env)->GetIntArrayRegion(env, cmds, 0, size, words);
    pthread_mutex_lock(&mtx);
    if (!inited) result = AUDIONOTINIT;
    else if (started && q_count + size > QSIZE) result = SENDCMDQUEUEBUSY;
    else if (started) {
        for (i = 0; i < size; i++) {
            int reply = purse(words[i]);
            if (reply) {
                int tail = (q_head + q_count++) % QSIZE;
                q_val[tail] = reply;
                q_due[tail] = now_ms() + DELAY_MS;
            }
        }
        pthread_cond_broadcast(&cond);
    }
    pthread_mutex_unlock(&mtx);
    return result;
}

JNIEXPORT jint JNICALL FN(GetQueuedCount)(JNIEnv *env, jobject thiz)
{
    int n;
    (void)env; (void)thiz;
    pthread_mutex_lock(&mtx);
    n = q_count;
    pthread_mutex_unlock(&mtx);
    return n;
}
