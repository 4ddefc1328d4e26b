/*
 * Static helpers for bitmap work: rotating, rounding corners and center-cropping images,
 * estimating heap budget, checking SDK levels, converting dp and pixels, and locating cache
 * storage and its free space. rotateBitmap and getRoundedCornerBitmap recycle the bitmap they are
 * given, so callers must use only the returned bitmap afterwards. getAvailableMemory builds on
 * getMemoryCapacity, which builds on getMemoryClass, so the memory figures share one
 * megabyte-to-byte conversion.
 */
package com.drabenia.pann.editor.photobox.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;

import com.drabenia.pann.common.util.Logger;

import java.io.File;

public class BitmapMemoryUtils {
	
	/**
	 * 8 * 1024 = 8192 bytes.
	 */
	public static final int BUFFER_SIZE = 8 * 1024; // 8k

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private BitmapMemoryUtils() {}

	/**
	 * 이미지를 회전시킬때 사용합니다.
	 * 
	 * @param rot 회전할 도 입니다. 90도 180도 270도
	 */
	public static Bitmap rotateBitmap(Bitmap src, int srcWidth, int srcHeight, int rot) {
		int w = src.getWidth();
		int h = src.getHeight();

		Bitmap bmp = null;

		Matrix mat = new Matrix();

		// A zero angle returns the same instance without copying or recycling it.
		if(rot == 0) {
			return src;
		} else {
			if(rot == 90) {
				mat.postRotate(90f);
				// Rotating about the origin moves the image to negative x; shifting right by the
				// old height brings it back, e.g. a 400x300 source spans x -300..0 and becomes a
				// 300x400 bitmap after the shift and the width/height swap.
				mat.postTranslate(h, 0);

				int temp = w;
				w = h;
				h = temp;
			} else if(rot == 180) {
				mat.postRotate(180f);
				// Half a turn puts the image in the negative quadrant, so both axes shift back by
				// the full size.
				mat.postTranslate(w, h);
			} else if(rot == 270) {
				mat.postRotate(270f);
				// A 270-degree turn leaves the image at negative y spanning the old width, so it
				// shifts down by w; any other angle leaves the matrix unchanged and only copies
				// the image.
				mat.postTranslate(0, w);

				int temp = h;
				h = w;
				w = temp;
			}

			// RGB_565 holds no alpha and uses 2 bytes per pixel.
			bmp = Bitmap.createBitmap(w, h, Config.RGB_565);
			Canvas g = new Canvas(bmp);

			g.drawBitmap(src, mat, new Paint(Paint.FILTER_BITMAP_FLAG));

			// The source is recycled here, so the caller's reference is unusable after this
			// returns.
			src.recycle();
			return bmp;
		}
	}
	
	/**
	 * 이미지의 라운드 들을 둥근 처리를 합니다.
	 */
	public static final Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Logger.log("getRoundedCornerBitmap - ");
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final float roundPx = 10;
		
		paint.setAntiAlias(true);
		// Clears the new ARGB_8888 canvas to fully transparent so the corners outside the mask
		// stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Only the alpha of this rounded rectangle matters; it becomes the mask with a 10-pixel
		// corner radius.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		// SRC_IN keeps the source pixels only where the mask is opaque, cutting the corners away.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		bitmap.recycle();
		
		return output;
	}
	
	/**
	 * 비트맵을 리제이클 합니다.
	 */
	public static final void recycleBitmap(Bitmap bitmap) {
		// Guards against null and against recycling twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	public static int getMemoryClass(Context context) {
		int nMemoryClass = 0; 

		// On Honeycomb and later the large-heap class is used; both values are in megabytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			nMemoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass(); 
		else 
			nMemoryClass = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		return nMemoryClass; 	
	}
	
	/**
	 * 지금 버전이 진저브레드 이상인지 체크 합니다.
	 */
	public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
	
	/**
	 * 지금 버전이 허니콤 이상인지 체크 합니다.
	 */
	public static boolean isHoneycombOrLater() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * 지금 버전이 허니콤 MR1 이상인지 체크 합니다.
	 */
	public static boolean isHoneycombMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
	
	/**
	 * 지금 버전이 froyo 이전 버전인지 체크 합니다.
	 */
	public static boolean isBeforeFroyo() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO; 
	}
	
	/**
	 * 외부 저장소가 있을때 리무버볼인지 체크 합니다.
	 */
	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable() {
		if (BitmapMemoryUtils.isGingerbreadOrLater()) {
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread the storage is assumed removable.
		return true;
	}
	
	/**
	 * 메모리의 용량을 체크 ( 바이트 단위 )
	 */
	public static int getMemoryCapacity(Context context) {
		int memoryClass = getMemoryClass(context);
		// Converts megabytes to bytes in int arithmetic, e.g. 256 gives 268435456; a class of 2048
		// or more would wrap past Integer.MAX_VALUE.
		int useableMemory = (int) ((memoryClass * 1024 * 1024));
		
		AppLog.logDebug("getMemoryClass(context) : " + getMemoryClass(context));
		AppLog.logDebug("Runtime.getRuntime().totalMemory() : " + Runtime.getRuntime().maxMemory() / 1024 / 1024);
		AppLog.logDebug("getMemoryCapacity : " + useableMemory / 1024 / 1024);
		return useableMemory;
	}
	
	/**
	 * 지금 버전이 프로요 이후의 버전인지 확인 합니다.
	 */
	public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
	
	/**
	 * @return FROYO 버전 이상일 경우 true
	 */
	public static boolean isFroyoApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	/**
	 * 이미지를 정가운데 기준으로 잘라서 하나의 값으로 생성합니다.
	 */
	public static final Bitmap createCenterCropBitmap(final Bitmap bitmap, final int centerWidth, final int centerHeight) {
		final Bitmap output = Bitmap.createBitmap(centerWidth, centerHeight, Config.ARGB_8888);
		
		final float originalWidth = bitmap.getWidth();
		final float originalHeight = bitmap.getHeight();
		
		// Taking the larger ratio makes the image cover both sides; 800x600 into 200x200 picks
		// 0.333 over 0.25, giving about 267x200 with the sides clipped.
		float scale = Math.max(centerWidth / originalWidth, centerHeight / originalHeight);
		
		final Matrix m = new Matrix();
		// Moves the source center to the origin, scales it there, then moves it to the output
		// center (integer halves), so cropping is symmetric; the input is not recycled.
		m.postTranslate(-originalWidth / 2, -originalHeight / 2);
		m.postScale(scale, scale);
		m.postTranslate(centerWidth / 2, centerHeight / 2); 
		
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, m, paint);
		return output;
	}
	
	/**
	 * 현재 사용 가능한 메모리 남은 용량 알려줌 (단위 : 바이트)
	 */
	public static int getAvailableMemory(Context context) {
		Debug.MemoryInfo  mMemoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(mMemoryInfo);
		// Total PSS is in kilobytes, so it is scaled to bytes; used memory is PSS minus free heap,
		// and the result is capacity minus that, truncated to int.
		final long canUseableMemory = getMemoryCapacity(context) - (mMemoryInfo.getTotalPss() * 1024 - Runtime.getRuntime().freeMemory());
		final int useableSize = (int) (canUseableMemory);
		AppLog.logDebug("Runtime.getRuntime().totalMemory() : " + Runtime.getRuntime().maxMemory() / 1024 / 1024);
		AppLog.logDebug("mMemoryInfo.getTotalPss() : " + mMemoryInfo.getTotalPss() / 1024);
		AppLog.logDebug("Runtime.getRuntime().freeMemory() : " + Runtime.getRuntime().freeMemory() / 1024 / 1024);
		AppLog.logDebug("useableSize : " + useableSize / 1024 / 1024);
		return useableSize;
	}
	
	public static boolean hasHttpConnectionBug() {
		// Same test as isBeforeFroyo.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	/**
	 * Disables HTTP keep-alive on versions before Froyo.
	 */
	public static void disableHttpKeepAliveOnOldDevices() {
		if (isBeforeFroyo()) {
			// Sets the standard Java networking property that turns off connection reuse.
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * 비트맵 변수 사이즈를 반환합니다.
	 */
	@SuppressLint("NewApi")
	public static int getBitmapSize(Bitmap value) {
		
		if (isHoneycombOrLater()) {
			return value.getByteCount();
		}
		// Pre HC
		return value.getRowBytes() * value.getHeight();
	}
	
	/**
	 * dp 를 픽셀 단위로 변경합니다.
	 */
	public static int dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		// The cast truncates, e.g. 10 dp at density 1.5 gives 15.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}
	
	/**
	 * 픽셀을 dp 단위로 변경합니다.
	 */
	public static int pxToDp(final Context context, final int px) {
	    // Divides by density and truncates, e.g. 45 px at density 2.0 gives 22.
	    return (int) (px * (1 / context.getResources().getDisplayMetrics().density));
	}
	
	@SuppressLint("NewApi")
	public static File getDiskCacheDir(Context context) {
		if (isFroyoApi()) {
			File externalCacheDir = context.getExternalCacheDir();
			// The external cache directory is null when shared storage is unavailable, so the
			// internal cache directory is used instead.
			if (externalCacheDir == null) {
				externalCacheDir = context.getCacheDir();
			}
			return externalCacheDir;
		} else {
			// Older versions build the app's external cache path by hand; the directory is not
			// created here.
			final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
			
			return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
		}
	}
	
	/**
	 * 저장할수 있는 용량 리턴
	 */
	@SuppressLint("NewApi")
	public static long getUsableSpace(File path) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		// Both factors are widened to long before multiplying so large volumes do not overflow
		// int.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}
}
