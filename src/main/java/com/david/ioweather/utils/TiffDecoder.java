/*
 * Loads the tiff and tiffdecoder native libraries, in that order, when the class is initialized,
 * and exposes static JNI calls; only nativeTiffOpen takes an argument.
 */
package com.david.ioweather.utils;

public class TiffDecoder {

    static {
        System.loadLibrary("tiff");
        System.loadLibrary("tiffdecoder");
    }

    /**
     * JNI Functions for loading tiff files using libtiff
     */
    public static native int nativeTiffOpen(String filepath);

    public static native int nativeTiffGetWidth();

    public static native int nativeTiffGetHeight();

    public static native int nativeTiffGetLength();

    public static native int[] nativeTiffGetBytes();

    public static native void nativeTiffClose();

}
