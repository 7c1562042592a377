/*
 * Stand-in for the vendor's native plate kernel libAndroidPlate, which can't be had here. It does
 * no OCR and always refuses the licence. A frame carries its plate as text: the bytes from its
 * start up to the first 0 are the plate number in UTF-8, the bytes after it up to the next 0 its
 * colour.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define PT_LICENSE_ERROR -3
#define PT_RECOG_ERROR -1
#define PT_NO_PLATE -2

static int roi[4];
static char number[64], color[64];
static unsigned char *frame;
static int frameWidth, frameHeight;

JNIEXPORT jint JNICALL Java_com_minovel_plate_PlateAPI_ETInitPlateKernal(JNIEnv *env, jobject self,
        jstring cfg, jstring licensePath, jstring licenseInfo, jint roiParam, jint ocrParam, jobject tm, jobject ctx) {
    return PT_LICENSE_ERROR;
}

JNIEXPORT void JNICALL Java_com_minovel_plate_PlateAPI_ETUnInitPlateKernal(JNIEnv *env, jobject self) {
    memset(roi, 0, sizeof roi);
    number[0] = color[0] = 0;
    free(frame);
    frame = NULL;
}

JNIEXPORT void JNICALL Java_com_minovel_plate_PlateAPI_ETSetPlateROI(JNIEnv *env, jobject self, jintArray rect,
        jint width, jint height) {
    (*env)->GetIntArrayRegion(env, rect, 0, 4, roi);
}

/* Copies the text at *p, up to its 0 byte, into out and moves *p past that 0. */
static void readText(const unsigned char **p, const unsigned char *end, char *out, size_t size) {
    size_t n = 0;
    while (*p < end && **p) {
        if (n + 1 < size) out[n++] = **p;
        (*p)++;
    }
    out[n] = 0;
    if (*p < end) (*p)++;
}

JNIEXPORT jint JNICALL Java_com_minovel_plate_PlateAPI_RecognizePlateNV21(JNIEnv *env, jobject self, jbyteArray data,
        jint format, jint width, jint height, jcharArray result, jint bufLen, jintArray usedTime) {
    clock_t start = clock();
    jsize length = (*env)->GetArrayLength(env, data);
    if (width <= 0 || height <= 0 || length < width * height * 3 / 2) return PT_RECOG_ERROR;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes[0] == 0) {
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
        return PT_NO_PLATE;
    }
    const unsigned char *p = (const unsigned char *) bytes, *end = p + length;
    readText(&p, end, number, sizeof number);
    readText(&p, end, color, sizeof color);
    free(frame);
    frame = malloc((size_t) width * height);
    memcpy(frame, bytes, (size_t) width * height);
    frameWidth = width;
    frameHeight = height;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);

    jstring text = (*env)->NewStringUTF(env, number);
    jsize n = (*env)->GetStringLength(env, text);
    if (n > bufLen) n = bufLen;
    if (n > (*env)->GetArrayLength(env, result)) n = (*env)->GetArrayLength(env, result);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    (*env)->SetCharArrayRegion(env, result, 0, n, chars);
    (*env)->ReleaseStringChars(env, text, chars);
    jint ms = (jint) ((clock() - start) * 1000 / CLOCKS_PER_SEC);
    (*env)->SetIntArrayRegion(env, usedTime, 0, 1, &ms);
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_minovel_plate_PlateAPI_GetRecogResult(JNIEnv *env, jobject self, jint index) {
    if (!number[0] || index < 0 || index > 1) return (*env)->NewStringUTF(env, "");
    return (*env)->NewStringUTF(env, index == 0 ? number : color);
}

JNIEXPORT jint JNICALL Java_com_minovel_plate_PlateAPI_SavePlateImg(JNIEnv *env, jobject self, jstring path, jint plateImg) {
    if (!frame) return -1;
    int x0 = roi[0] < 0 ? 0 : roi[0], y0 = roi[1] < 0 ? 0 : roi[1];
    int x1 = roi[2] > frameWidth ? frameWidth : roi[2], y1 = roi[3] > frameHeight ? frameHeight : roi[3];
    if (x1 <= x0 || y1 <= y0) {
        x0 = y0 = 0;
        x1 = frameWidth;
        y1 = frameHeight;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *out = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!out) return -1;
    fprintf(out, "P5\n%d %d\n255\n", x1 - x0, y1 - y0);
    for (int y = y0; y < y1; y++) fwrite(frame + (size_t) y * frameWidth + x0, 1, x1 - x0, out);
    return fclose(out) == 0 ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_minovel_plate_PlateAPI_GetEndTime(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
