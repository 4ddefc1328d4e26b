/*
 * Loads an image from a content Uri as a Bitmap reduced by a power-of-two sample size, turns it
 * upright from its EXIF orientation, then re-encodes it as JPEG at falling quality.
 * decodeSampledBitmap opens the stream twice: first to read only the dimensions, then to decode
 * with the chosen sample size. It then calls getExifRotation, rotateBitmap when the angle is
 * positive, and compressBitmap, in that order. Any error or exception ends in a null return.
 */
package com.drabenia.pann.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.drabenia.pann.common.DataUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

	/**
	 * 指定した大きさになるまでサンプリングをさせたBitmapを返す
	 *
	 * @param context
	 * @param contentUri
	 * @param currentPhotoPath
	 * @param maxSize      サンプリングを繰り返させる大きさ
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri contentUri, String currentPhotoPath, int maxSize) {
		InputStream iStream = null;
		try {
			iStream = context.getContentResolver().openInputStream(contentUri);

			// 一度decodeStreamで画像サイズだけ取得し
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With this flag the first decode fills only outWidth and outHeight and returns no
			// pixels, so the stream is closed and reopened for the real decode.
			options.inJustDecodeBounds = true;
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(iStream, null, options);
			iStream.close();

			int width = options.outWidth;
			int height = options.outHeight;
			
			// A dimension of -1 means the data could not be decoded as an image, so nothing more
			// is attempted.
			if (width == -1 || height == -1) {
				return null;
			}
			
			// 画像の縦横の長さがmaxSizeを超えないようにする
			int scale = (int) Math.pow(2, (int) Math.floor(Math.log(maxSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			
			// inSampleSizeを設定して画像うをサンプリングさせる
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			opts.inDither = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

			iStream = context.getContentResolver().openInputStream(contentUri);
			Bitmap bitmap = BitmapFactory.decodeStream(iStream, null, opts);
			iStream.close();

			int rotateAngle = 0;
			// EXIF is read from currentPhotoPath only when storage is not legacy, the Uri contains
			// "fileprovider" and the path is non-empty; otherwise the path is resolved from the
			// Uri.
			if (!DataUtil.isLegacyStorage() && contentUri.toString().contains("fileprovider") && DataUtil.isNotEmpty(currentPhotoPath)) {
				rotateAngle = getExifRotation(currentPhotoPath);
			} else {
				String realPath = DataUtil.getRealPathFromUri(context, contentUri);
				rotateAngle = getExifRotation(realPath);
			}
			if (rotateAngle > 0) {
				bitmap = rotateBitmap(bitmap, rotateAngle);
			}

			// Runs whether or not a rotation happened, so every successful result has been through
			// JPEG re-encoding.
			bitmap = compressBitmap(bitmap);

			return bitmap;
		} catch (java.lang.OutOfMemoryError e1) {
			Logger.error("ImageUtil", "OutOfMemoryError - decodeSampledBitmap()");
			System.gc();
			return null;
		} catch (IOException e1) {
			Logger.error("ImageUtil", e1);
			return null;
		} catch (Exception e1) {
			Logger.error("ImageUtil", e1);
			return null;
		} finally {
			// Covers the paths where an exception is thrown before one of the explicit close
			// calls.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap compressBitmap(Bitmap bitmap){
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

		// 100KB 以下になるまで画質を下げて圧縮し直す
		int diff = 100;
		// Quality drops by 10 per pass until size/1024 is at most 100 or quality 0 has been
		// tried. Because of integer division, up to 103,423 bytes passes.
		while(os.toByteArray().length/1024 > 100 && diff >= 0){
			os.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, diff, os);
			diff = diff - 10;
		}
		// Returns a new Bitmap decoded from the final JPEG bytes; the bitmap passed in is left as
		// it was.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, null);
	}

	/**
	 * Bitmap を指定した角度で回転する
	 *
	 * @param srcBitmap
	 * @param rotateAngle
	 * @return 回転後の Bitmap (回転失敗の場合は srcBitmap)
	 */
	public static Bitmap rotateBitmap(Bitmap srcBitmap, int rotateAngle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateAngle);
		Bitmap rotatedMap = null;
		try {
			// The filter flag set to true smooths pixels during rotation; an OutOfMemoryError
			// leaves rotatedMap null, and the source is returned instead.
			rotatedMap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
		} catch (OutOfMemoryError error) {
		}

		if (rotatedMap == null) {
			rotatedMap = srcBitmap;
		}
		// The source is recycled only when a new bitmap was made, so callers must use the returned
		// bitmap and not srcBitmap afterwards.
		if (srcBitmap != rotatedMap) {
			srcBitmap.recycle();
		}

		return rotatedMap;
	}

	/**
	 * ExifのOrientation情報を取得し、回転角度を計算する
	 *
	 * @param path
	 * @return 0, 90, 180, 270
	 */
	public static int getExifRotation(String path) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientations other than the three rotations, including mirrored ones, leave rotate
			// at 0, as does an IOException.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch( orientation ) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate  = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
		}
		return rotate;
	}
}
