/*
 * Stand-in for the native prescription library NAL-NL2, which can't be had here. It implements
 * only the natives that the project calls, with a plain rule of its own computed from the inputs;
 * it is not the library's prescription rule. The data files in assets/ are placeholders it doesn't read.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define MAX_CHANNELS 64

static const double audiogram_hz[9] = {250, 500, 1000, 1500, 2000, 3000, 4000, 6000, 8000};
static const double gain_hz[19] = {125, 160, 200, 250, 315, 400, 500, 630, 800, 1000, 1250, 1600,
                                   2000, 2500, 3150, 4000, 5000, 6300, 8000};

static char data_dir[4096];
static int experience, gender, comp_speed, tonal_language;
static double bandwidths[MAX_CHANNELS];
static int bandwidth_count;

/* A new au.org.elbelix.OutputResult with result 0 and output1 holding the n values. */
static jobject output_result(JNIEnv *env, const double *values, int n) {
    jclass type = (*env)->FindClass(env, "au/org/elbelix/OutputResult");
    jobject result = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    jdoubleArray output1 = (*env)->NewDoubleArray(env, n);
    (*env)->SetDoubleArrayRegion(env, output1, 0, n, values);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setResult", "(I)V"), 0);
    (*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, type, "setOutput1", "([D)V"), output1);
    return result;
}

JNIEXPORT void JNICALL Java_au_org_elbelix_NativeManager_initCNL2(JNIEnv *env, jclass type, jstring dir) {
    const char *path = (*env)->GetStringUTFChars(env, dir, NULL);
    strncpy(data_dir, path, sizeof(data_dir) - 1);
    (*env)->ReleaseStringUTFChars(env, dir, path);
}

JNIEXPORT jint JNICALL Java_au_org_elbelix_NativeManager_SetAdultChild(JNIEnv *env, jobject self, jint adult, jint birth_date) {
    return 0;
}

JNIEXPORT void JNICALL Java_au_org_elbelix_NativeManager_SetExperience(JNIEnv *env, jobject self, jint value) {
    experience = value;
}

JNIEXPORT void JNICALL Java_au_org_elbelix_NativeManager_SetGender(JNIEnv *env, jobject self, jint value) {
    gender = value;
}

JNIEXPORT void JNICALL Java_au_org_elbelix_NativeManager_SetCompSpeed(JNIEnv *env, jobject self, jint value) {
    comp_speed = value;
}

JNIEXPORT void JNICALL Java_au_org_elbelix_NativeManager_SetTonalLanguage(JNIEnv *env, jobject self, jint value) {
    tonal_language = value;
}

/* One frequency for each channel asked for, evenly spaced on a log scale from 125 to 8000 Hz. */
JNIEXPORT jobject JNICALL Java_au_org_elbelix_NativeManager_CrossOverFrequencies_1NL2(
        JNIEnv *env, jobject self, jdoubleArray hdb_output, jint channels, jdoubleArray nft1, jdoubleArray nft2, jintArray crossovers) {
    double frequencies[MAX_CHANNELS];
    int n = channels < MAX_CHANNELS ? channels : MAX_CHANNELS;
    for (int i = 0; i < n; i++) {
        frequencies[i] = 125 * pow(8000.0 / 125, n > 1 ? (double) i / (n - 1) : 0);
    }
    return output_result(env, frequencies, n);
}

JNIEXPORT jint JNICALL Java_au_org_elbelix_NativeManager_setBWC(JNIEnv *env, jobject self, jint channels, jdoubleArray golden_ref) {
    int n = (*env)->GetArrayLength(env, golden_ref);
    bandwidth_count = n < MAX_CHANNELS ? n : MAX_CHANNELS;
    (*env)->GetDoubleArrayRegion(env, golden_ref, 0, bandwidth_count, bandwidths);
    return 0;
}

/* Every channel gets the wide-band threshold. */
JNIEXPORT jobject JNICALL Java_au_org_elbelix_NativeManager_CompressionThreshold_1NL2(
        JNIEnv *env, jobject self, jdoubleArray level_gain, jint output_size, jint fit_status, jint wide_band_threshold,
        jint limits, jint speed, jint attack_time, jintArray compression_fit) {
    double thresholds[MAX_CHANNELS];
    int n = (*env)->GetArrayLength(env, level_gain);
    n = n < MAX_CHANNELS ? n : MAX_CHANNELS;
    for (int i = 0; i < n; i++) {
        thresholds[i] = wide_band_threshold;
    }
    return output_result(env, thresholds, n);
}

/*
 * 19 gains at gain_hz: half the air-conduction threshold, interpolated on a log frequency scale
 * between the 9 audiogram points and held flat outside them, less (level - 65) / 3, not below 0.
 */
static jobject gains(JNIEnv *env, jdoubleArray air_conduction, double level) {
    double ac[9], out[19];
    (*env)->GetDoubleArrayRegion(env, air_conduction, 0, 9, ac);
    for (int i = 0; i < 19; i++) {
        double f = gain_hz[i], threshold = f <= audiogram_hz[0] ? ac[0] : ac[8];
        for (int j = 1; j < 9; j++) {
            if (f > audiogram_hz[j - 1] && f <= audiogram_hz[j]) {
                double t = log(f / audiogram_hz[j - 1]) / log(audiogram_hz[j] / audiogram_hz[j - 1]);
                threshold = ac[j - 1] + t * (ac[j] - ac[j - 1]);
            }
        }
        out[i] = fmax(0, threshold / 2 - (level - 65) / 3);
    }
    return output_result(env, out, 19);
}

JNIEXPORT jobject JNICALL Java_au_org_elbelix_NativeManager_RealEarInsertionGain_1NL2(
        JNIEnv *env, jobject self, jdoubleArray levels, jdoubleArray inputs, jdoubleArray bone_conduction, jdouble level,
        jint output_size, jint limits, jint speed, jint channels, jdoubleArray mle, jint bands) {
    return gains(env, inputs, level);
}

JNIEXPORT jobject JNICALL Java_au_org_elbelix_NativeManager_RealEarAidedGain_1NL2(
        JNIEnv *env, jobject self, jdoubleArray levels, jdoubleArray inputs, jdoubleArray bone_conduction, jdouble level,
        jint output_size, jint limits, jint speed, jint channels, jdoubleArray mle, jint bands) {
    return gains(env, inputs, level);
}
