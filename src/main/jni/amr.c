/* JNI glue of AmrNativeEncoder over Debian's opencore-amrnb. */
#include <jni.h>
#include <opencore-amrnb/interf_enc.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32

static void *state;

JNIEXPORT void JNICALL
Java_polis_app_callrecorder_pro_codec_lib_amr_AmrNativeEncoder_init(JNIEnv *env, jclass cls, jint dtx) {
    if (state != NULL) {
        Encoder_Interface_exit(state);
    }
    state = Encoder_Interface_init(dtx);
}

JNIEXPORT jint JNICALL
Java_polis_app_callrecorder_pro_codec_lib_amr_AmrNativeEncoder_encode(JNIEnv *env, jclass cls, jint mode,
        jshortArray pcm, jbyteArray out) {
    if (state == NULL) {
        return -1;
    }
    jsize samples = (*env)->GetArrayLength(env, pcm);
    jsize room = (*env)->GetArrayLength(env, out);
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    int written = 0;
    for (int i = 0; i + FRAME_SAMPLES <= samples && written + MAX_FRAME_BYTES <= room; i += FRAME_SAMPLES) {
        written += Encoder_Interface_Encode(state, (enum Mode) mode, in + i, (unsigned char *) dst + written, 0);
    }
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return written;
}

JNIEXPORT void JNICALL
Java_polis_app_callrecorder_pro_codec_lib_amr_AmrNativeEncoder_exit(JNIEnv *env, jclass cls) {
    if (state != NULL) {
        Encoder_Interface_exit(state);
        state = NULL;
    }
}
