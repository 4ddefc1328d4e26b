/*
 * Declares the Java entry points of the native image library that the static initializer loads;
 * every method is static and native, and its body lives in that library. Filters take a source
 * bitmap, a background bitmap and a left, top, width, height region, and some also take a target
 * bitmap. The two blur routines take one bitmap, a region and an iteration count.
 */
package com.drabenia.pann.editor.photobox.util;

import android.graphics.Bitmap;

public class ImageProcessing {

    static {
        // Runs once, when the class is first initialized. If the library cannot be loaded, that
        // first use throws UnsatisfiedLinkError and every later use fails with
        // NoClassDefFoundError.
        System.loadLibrary("cyfilter");
    }

    public static native void filterAtomic(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterCharcoal(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterClear(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterCloudy(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterEmbers(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterFallow(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterFloat(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterHaze(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterOrganic(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterPaleblue(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterRetro(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterSkyblue(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterSparkly(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    /**
     * FilterHelper has no wrapper for filterStain, so calling it gives no fallback on failure.
     */
    public static native void filterStain(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterSunlit(Bitmap source, Bitmap background, int left, int top, int width, int height);
    public static native void filterSunset(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterSweet(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterTuner(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterVanilla(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);
    public static native void filterWarmth(Bitmap source, Bitmap background, int left, int top, int width, int height, Bitmap target);

    /**
     * Returns nothing, so any result must be written into source. FilterHelper supplies its
     * intensity argument as iter.
     */
    public static native void procBlurRGB(Bitmap source, int left, int top, int width, int heightn, int iter);
    public static native void procBlurRGBA(Bitmap source, int left, int top, int width, int heightn, int iter);
}
