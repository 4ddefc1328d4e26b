/*
 * Wraps each native call in ImageProcessing so that any Error or Exception, including a failure to
 * load or link the native library, is caught and never reaches the caller. The two blur wrappers
 * change one bitmap in place and swallow failures silently. Each filter wrapper passes src as the
 * native source, dest as the native background and the x, y, width, height region. Where the
 * native method has a trailing target parameter, it passes null. On failure it falls back to
 * copySourceToTarget, so dest still ends up with the unfiltered image.
 */
package com.drabenia.pann.editor.photobox.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class FilterHelper {

    /**
     * intensity is passed on as the native iteration count. If the call fails, the caller gets no
     * signal about whether the bitmap changed.
     */
    public static void blurRgb(Bitmap bitmap, int x, int y, int width, int height,
                               int intensity) {
        try {
            // Catching Error covers UnsatisfiedLinkError when the native library or symbol is
            // missing. It also covers the NoClassDefFoundError raised on later calls once
            // ImageProcessing has failed to initialize.
            ImageProcessing.procBlurRGB(bitmap, x, y, width, height, intensity);
        } catch (Error | Exception ex) {
            // ignore native failures
        }
    }

    /**
     * Same as blurRgb, but calls the RGBA native routine.
     */
    public static void blurRgba(Bitmap bitmap, int x, int y, int width, int height,
                                int intensity) {
        try {
            ImageProcessing.procBlurRGBA(bitmap, x, y, width, height, intensity);
        } catch (Error | Exception ex) {
            // ignore native failures
        }
    }

    /**
     * Wrappers for natives that take a trailing target bitmap always pass null for it.
     */
    public static void applyClearFilter(Bitmap src, Bitmap dest, int x, int y,
                                        int width, int height) {
        try {
            ImageProcessing.filterClear(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    /**
     * filterCloudy has no target parameter, so only src, dest and the region are passed.
     */
    public static void applyCloudyFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterCloudy(src, dest, x, y, width, height);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyEmbersFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterEmbers(src, dest, x, y, width, height);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyFallowFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterFallow(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyFloatFilter(Bitmap src, Bitmap dest, int x, int y,
                                        int width, int height) {
        try {
            ImageProcessing.filterFloat(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyHazeFilter(Bitmap src, Bitmap dest, int x, int y,
                                       int width, int height) {
        try {
            ImageProcessing.filterHaze(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyOrganicFilter(Bitmap src, Bitmap dest, int x, int y,
                                          int width, int height) {
        try {
            ImageProcessing.filterOrganic(src, dest, x, y, width, height);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyPaleblueFilter(Bitmap src, Bitmap dest, int x, int y,
                                           int width, int height) {
        try {
            ImageProcessing.filterPaleblue(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyRetroFilter(Bitmap src, Bitmap dest, int x, int y,
                                        int width, int height) {
        try {
            ImageProcessing.filterRetro(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applySkyblueFilter(Bitmap src, Bitmap dest, int x, int y,
                                          int width, int height) {
        try {
            ImageProcessing.filterSkyblue(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applySparklyFilter(Bitmap src, Bitmap dest, int x, int y,
                                          int width, int height) {
        try {
            ImageProcessing.filterSparkly(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    /**
     * Calls the same native filterSparkly with the same arguments as applySparklyFilter, so the
     * two produce identical output.
     */
    public static void applySparklyFilterAlt(Bitmap src, Bitmap dest, int x, int y,
                                             int width, int height) {
        try {
            ImageProcessing.filterSparkly(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applySunlitFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterSunlit(src, dest, x, y, width, height);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applySunsetFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterSunset(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applySweetFilter(Bitmap src, Bitmap dest, int x, int y,
                                        int width, int height) {
        try {
            ImageProcessing.filterSweet(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyTunerFilter(Bitmap src, Bitmap dest, int x, int y,
                                        int width, int height) {
        try {
            ImageProcessing.filterTuner(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyVanillaFilter(Bitmap src, Bitmap dest, int x, int y,
                                          int width, int height) {
        try {
            ImageProcessing.filterVanilla(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyWarmthFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterWarmth(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    public static void applyAtomicFilter(Bitmap src, Bitmap dest, int x, int y,
                                         int width, int height) {
        try {
            ImageProcessing.filterAtomic(src, dest, x, y, width, height, null);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    /**
     * Like cloudy, embers, organic and sunlit, charcoal takes no target bitmap.
     */
    public static void applyCharcoalFilter(Bitmap src, Bitmap dest, int x, int y,
                                           int width, int height) {
        try {
            ImageProcessing.filterCharcoal(src, dest, x, y, width, height);
        } catch (Error | Exception ex) {
            copySourceToTarget(src, dest);
        }
    }

    // Fallback when the native filter fails: draw the source unchanged.
    private static synchronized void copySourceToTarget(Bitmap src, Bitmap dest) {
        // Synchronized on the FilterHelper class, so concurrent fallbacks draw one at a time. The
        // null checks turn the fallback into a no-op when either bitmap is missing. The Canvas
        // constructor throws IllegalStateException for an immutable dest, and that exception is
        // not caught here.
        if(src != null && dest != null){
            Canvas cv = new Canvas(dest);
            // Draws at the origin with no scaling and no paint, ignoring x, y, width and height. A
            // dest larger than src keeps its old pixels outside src's bounds.
            cv.drawBitmap(src, 0.0f, 0.0f, null);
        }
    }
}
