/*
 * JNI side of com.david.ioweather.utils.TiffDecoder, over libtiff.
 * It holds the file last opened by nativeTiffOpen until nativeTiffClose
 * (or the next nativeTiffOpen); the getters read that file.
 *
 * Results:
 *   nativeTiffOpen     1 when the file is open, 0 when it is missing or not a TIFF
 *                      (then no file is open).
 *   nativeTiffGetWidth / GetHeight   size in pixels, -1 when no file is open.
 *   nativeTiffGetLength  number of pixels (width * height), the length of the
 *                      array nativeTiffGetBytes gives; -1 when no file is open.
 *   nativeTiffGetBytes the pixels as ARGB ints, row by row from the top left;
 *                      an empty array when no file is open or they cannot be read.
 *                      Where the file has unassociated alpha, libtiff premultiplies it.
 */
#include <jni.h>
#include <tiffio.h>

static TIFF *tif = NULL;
static uint32_t width = 0;
static uint32_t height = 0;

JNIEXPORT void JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffClose(JNIEnv *env, jclass clazz) {
    if (tif != NULL) {
        TIFFClose(tif);
        tif = NULL;
    }
    width = 0;
    height = 0;
}

JNIEXPORT jint JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffOpen(JNIEnv *env, jclass clazz, jstring path) {
    Java_com_david_ioweather_utils_TiffDecoder_nativeTiffClose(env, clazz);
    if (path == NULL) {
        return 0;
    }
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL) {
        return 0;
    }
    tif = TIFFOpen(name, "r");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (tif == NULL) {
        return 0;
    }
    TIFFGetField(tif, TIFFTAG_IMAGEWIDTH, &width);
    TIFFGetField(tif, TIFFTAG_IMAGELENGTH, &height);
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffGetWidth(JNIEnv *env, jclass clazz) {
    return tif == NULL ? -1 : (jint) width;
}

JNIEXPORT jint JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffGetHeight(JNIEnv *env, jclass clazz) {
    return tif == NULL ? -1 : (jint) height;
}

JNIEXPORT jint JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffGetLength(JNIEnv *env, jclass clazz) {
    return tif == NULL ? -1 : (jint) ((uint64_t) width * height);
}

JNIEXPORT jintArray JNICALL
Java_com_david_ioweather_utils_TiffDecoder_nativeTiffGetBytes(JNIEnv *env, jclass clazz) {
    uint64_t count = (uint64_t) width * height;
    if (tif == NULL || count == 0 || count > 0x7fffffff) {
        return (*env)->NewIntArray(env, 0);
    }
    uint32_t *raster = (uint32_t *) _TIFFmalloc((tmsize_t) (count * sizeof(uint32_t)));
    if (raster == NULL) {
        return (*env)->NewIntArray(env, 0);
    }
    if (!TIFFReadRGBAImageOriented(tif, width, height, raster, ORIENTATION_TOPLEFT, 0)) {
        _TIFFfree(raster);
        return (*env)->NewIntArray(env, 0);
    }
    /* libtiff packs each pixel as ABGR (R in the low byte); Android wants ARGB. */
    for (uint64_t i = 0; i < count; i++) {
        uint32_t p = raster[i];
        raster[i] = ((uint32_t) TIFFGetA(p) << 24) | ((uint32_t) TIFFGetR(p) << 16)
                | ((uint32_t) TIFFGetG(p) << 8) | (uint32_t) TIFFGetB(p);
    }
    jintArray pixels = (*env)->NewIntArray(env, (jsize) count);
    if (pixels != NULL) {
        (*env)->SetIntArrayRegion(env, pixels, 0, (jsize) count, (const jint *) raster);
    }
    _TIFFfree(raster);
    return pixels;
}
