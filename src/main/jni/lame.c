/* JNI glue of AndroidLame over Debian's LAME; the Java side holds the encoder's handle. */
#include <jni.h>
#include <stdint.h>
#include <lame/lame.h>

JNIEXPORT jlong JNICALL
Java_polis_app_callrecorder_pro_codec_lib_mp3_AndroidLame_init(JNIEnv *env, jclass cls, jint inSampleRate,
        jint outChannels, jint outBitrate, jint outSampleRate) {
    lame_global_flags *lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, outChannels);
    lame_set_mode(lame, outChannels == 1 ? MONO : JOINT_STEREO);
    lame_set_brate(lame, outBitrate);
    lame_set_out_samplerate(lame, outSampleRate);
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        return 0;
    }
    return (jlong) (intptr_t) lame;
}

JNIEXPORT jint JNICALL
Java_polis_app_callrecorder_pro_codec_lib_mp3_AndroidLame_encode(JNIEnv *env, jclass cls, jlong handle,
        jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jsize room = (*env)->GetArrayLength(env, mp3buf);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int written = lame_encode_buffer((lame_global_flags *) (intptr_t) handle, l, r, samples,
            (unsigned char *) out, room);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return written;
}

JNIEXPORT void JNICALL
Java_polis_app_callrecorder_pro_codec_lib_mp3_AndroidLame_close(JNIEnv *env, jclass cls, jlong handle) {
    lame_close((lame_global_flags *) (intptr_t) handle);
}
