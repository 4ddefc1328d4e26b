package com.drabenia.pann.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.drabenia.pann.common.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.PatternSyntaxException;

public class DataUtil {

	private static final String tag = "a";

	/**
	 * 값이 비어있지 않으면 true, 그 외엔 false
	 * @param value Object
	 * @return boolean
	 */
	public static boolean isNotEmpty(Object value) {
		// Trimming is off, so whitespace-only strings count as not empty.
		return isBlank(value, false) == false;
	}

	public static boolean isEmpty(Object value) {
		return isBlank(value, false);
	}

	/**
	 * Case-sensitive, and value must not be null.
	 */
	public static boolean isNullText(Object value) {
		return value.equals("null");
	}

	/**
	 * Returns -1 for null or non-numeric input, so it cannot be told apart from a parsed "-1".
	 */
	public static int parseIntOrMinusOne(String source) {
		return parseIntOr(source, -1);
	}

	/**
	 * Returns null when encoding fails, for example on an unsupported charset name.
	 */
	public static String urlEncode(String link, String format) {
		try {
			return URLEncoder.encode(link, format);
		} catch (Exception e) {
			Logger.error("DataUtil.urlencode()", e);
			return null;
		}
	}

	public static String urlEncodeUtf8(String text) {
		return urlEncode(text, "utf-8");
	}

	public static String urlDecodeUtf8(String link) {
		return DataUtil.urlDecode(link, "utf-8");
	}

	/**
	 * string이 비었으면 true, null 인 경우도 "".. 그 외엔 false
	 * @param value Object
	 * @param allowTrimmed if it set true, string will trimmed
	 * @return boolean
	 */
	public static boolean isBlank(Object value, boolean allowTrimmed) {
		// Any object is tested through its toString().
		if(value == null) { return true; }

		String str = value.toString();
		if(allowTrimmed) {
			str = str.trim();
		}

		return str.length() == 0;
	}

	public static String nullToDefault(String str, String def) {
		// Matches "null" in any case, so "NULL" also returns def.
		if(str == null || "null".equals(str.toLowerCase())) {
			return def;
		} else {
			return str;
		}
	}
	/**
	 * str가 텍스트를 담고 있으면 true 그 외 false
	 * @param str 검사할 문자열
	 * @return boolean.
	 */
	public static boolean hasText(String str) {
		// Unlike isBlank with trimming, " " counts as text here.
		return !(str == null || "".equals(str));
	}

	public static String urlDecode(String link, String format) {
		try {
			return URLDecoder.decode(link, format);
		} catch (Exception e) {
			Logger.error("DataUtil.urlencode()", e);
			return null;
		}

	}

	public static String nullToEmpty(String value) { return nullOrDefault(value, ""); }

	public static String nullOrDefault(String value, String def) {
		return value == null ? def : value;
	}

	public static int dpToPx(Context c, float dp) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		// The result is truncated: 3dp at density 1.5 gives 4.5, returned as 4.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, metrics);
	}

	public static float pxToDp(Context c, float px) {
		float scale = c.getResources().getDisplayMetrics().density;
        return px / scale;
	}

	public static String trimOrNull(String value) {
		if (value == null) {
			return null;
		} else {
			return value.trim();
		}
	}

	/**
	 * 숫자로 변환할 수 없으면 def를 반환한다.
	 * @param source 변환할 문자열
	 * @param def 기본값
	 */
	public static int parseIntOr(String source, int def) {
		try {
			// A null or non-numeric source both end in the catch and return def.
			return Integer.parseInt(source);
		} catch (RuntimeException e) {
			return def;
		}
	}

	public static String readRawResourceText(Context context, int rawResourceId) {
		StringBuffer sb =  new StringBuffer();
        try (InputStream is = context.getResources().openRawResource(rawResourceId);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
	        String str;
            // Every line, including the last, ends with "\n". "\r\n" line ends come back as "\n".
            while((str = br.readLine()) != null){
                sb.append(str).append("\n");
            }
        } catch (Exception e) {
        	Logger.error("Util", e.toString());
        	return null;
        }
		return sb.toString();
	}

	public static String getUrlParam(String urlStr, String key) {
    	if (urlStr == null) {
    		return null;
    	}
    	
    	// Without "?", indexOf gives -1, so the whole string is taken as the query.
    	String queryStr = urlStr.substring(urlStr.indexOf("?") + 1);
    	// Splits on '&', '|' or '#'.
    	String[] tmpArr = queryStr.split("[&|#]");
    	
    	String value = null;
    	for (String param : tmpArr) {
    		// A parameter matches when its trimmed text starts with key, and the last match wins.
    		// The value is the text between the first and second '='.
    		if (param.trim().indexOf(key) == 0) {
    			String[] p = param.trim().split("=");
    			if (p.length > 1) {
    				value = p[1];
    			}
    		}
    	}
    	return value;
	}
	
	public static int pxToDpInt(Context context, int px) {
		float metrics = context.getResources().getDisplayMetrics().density;
		return (int) (px / metrics);
	}
	
	public static float dpToPxFloat(Context context, float dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	/**
	 * 주어진 자릿수를 넘는 수는 그 자릿수의 최댓값으로 잘라서 콤마 형식으로 반환한다.
	 * @param number 수
	 * @param numPlaceCount 자릿수
	 * @return
	 */
	public static String formatCappedNumber(int number, int numPlaceCount) {
		// Caps at the largest number with numPlaceCount digits. With 4 places, 12345 becomes 9999
		// and prints "9,999".
		int nCap = 1;
		for(int i = 0; i < numPlaceCount; i++) {
			nCap *= 10;
		}
		if (number >= nCap) {
			return formatCappedNumber(nCap - 1, numPlaceCount);
		}
		return formatThousands(number);
	}

	/**
	 * 정수를 3자리마다 콤마를 찍어서 반환한다
	 * @param target
	 * @return
	 */
	public static String formatThousands(int target) {
		// Negative values also land here and are returned without commas.
		if (target < 1000) {
			return "" + target;
		}

		int remainder = target % 1000;
		String remainderStr = Integer.toString(remainder);

		// Restores the zeros lost in the remainder. 1005 gives remainder 5, padded to "005", so
		// the result is "1,005"; 1234567 gives "1,234,567".
		if (remainder < 10) {
			remainderStr = padLeft("" + remainder, "0", 2);
		} else if (remainder < 100) {
			remainderStr = padLeft("" + remainder, "0", 1);
		}

		return formatThousands((target - remainder) / 1000) + "," + remainderStr;
	}

	/**
	 * Returns null when the extension is absent or unknown.
	 */
	public static String getMimeType(String path) {
		MimeTypeMap mm = MimeTypeMap.getSingleton();
		String extension = mm.getMimeTypeFromExtension(mm.getFileExtensionFromUrl(path));
		return mm.getMimeTypeFromExtension(mm.getFileExtensionFromUrl(path));
	}

	/**
	 * 주어진 Url이 Gif인지 아닌지 확인한다
	 * @param url 대상 url
	 * @return 결과
	 */
	public static boolean isGifUrl(final Context context, final String url) {
		if (isNotEmpty(url)) {
			// resolveMimeType returns "" for unknown types, so the check is false rather than
			// failing. "image/gif" matches.
			return resolveMimeType(context, Uri.parse(url)).contains(gifSuffix);
		} else {
			return false;
		}
	}

	private static String resolveMimeType(Context context, Uri url) {
		String mimeType;
		String scheme = url.getScheme();
		// content URIs ask the ContentResolver. Other URIs are guessed from the lower-cased file
		// extension.
		if ("content".equals(scheme)) {
			ContentResolver cr = context.getContentResolver();
			mimeType = cr.getType(url);
		} else {
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			mimeType = mime.getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
		return mimeType == null ? "" : mimeType;
	}

	/**
	 * Adds charFill amount times whatever the target length, e.g. padLeft("5", "0", 2) gives
	 * "005".
	 */
	public static String padLeft(String targetString, String charFill, int amount) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < amount; ++i) {
			sb.append(charFill);
		}
		sb.append(targetString);

		return sb.toString();
	}

	public static String formatDate(long time, String toFormat) {
		try {
			final String DATE_FORMAT = toFormat;

			// A new SimpleDateFormat per call, since instances are not thread-safe. Default locale
			// and time zone apply, and an invalid pattern returns null.
			final SimpleDateFormat outDate = new SimpleDateFormat(DATE_FORMAT);

			Date date = new Date(time);

			return outDate.format(date);
		} catch (Exception e) {
			Logger.debug(tag, "formatDate(), e : " , e);
			return null;
		}
	}

	/**
	 * 주어진 Date객체를, 주어진 Pattern으로 바꾼다.
	 * @param date 대상 date객체
	 * @param dateFormat 바꿀 format
	 * @return 변환된 string
	 */
	public static String formatDate(Date date, String dateFormat) {
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			return sdf.format(date);
		} catch (Exception e) {
			Logger.error(tag, e);
			return null;
		}
	}

	/**
	 * 문자열의 날짜를 새로운 형식으로 만들어주는 함수.
	 * @param orgDate 기존 날짜
	 * @param orgFormat 날짜 형식
	 * @param newFormat 변경할 형식
	 * @return 변경된 날짜
	 */
	public static String convertDateFormat(String orgDate, String orgFormat, String newFormat) {
		try {
			SimpleDateFormat originFormat = new SimpleDateFormat(orgFormat);
			// An unparsable date or pattern returns null.
			Date oldDateTypeFormat = originFormat.parse(orgDate);

			SimpleDateFormat newDateTypeFormat = new SimpleDateFormat(newFormat);
			return newDateTypeFormat.format(oldDateTypeFormat);
		} catch (Exception e) {
			return null;
		}
	}

	public static String extractUrlPath(String url, String regex, boolean isHttps) {
		if (url == null) {
			return null;
		}

		String droppedHttp = url.substring(url.indexOf(regex) + 1);
		String result = null;
		try {
			String queryString = droppedHttp.split("[?]")[0];
			int startIndex = queryString.indexOf("/");
			result = isHttps ? queryString.substring(startIndex + 2) : queryString.substring(startIndex + 1);
		} catch (PatternSyntaxException e) {
			int startIndex = droppedHttp.indexOf("/");
			result = isHttps ? droppedHttp.substring(startIndex + 2) : droppedHttp.substring(startIndex + 1);
		}
		return result;
	}

	/**
	 * 카메라 앱(com.cyworld.camera) 설치여부 확인
	 * @param context
	 * @return
	 */
	public static boolean isCyworldCameraInstalled(Context context) {
		boolean result = false;
		PackageManager mPm = context.getPackageManager();
		PackageInfo packageinfo = null;

		try {
			// NameNotFoundException only means the package is absent, so result stays false.
			packageinfo = mPm.getPackageInfo("com.cyworld.camera", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageinfo != null)
			result = true;
		return result;
	}

	/**
	 * 이미지 파일 경로로 MediaStore의 content Uri를 찾는 함수.
	 * @param context 현재 컨텍스트
	 * @param imagePath 이미지 파일 경로
	 * @return 성공하면 content Uri 실패하면 null 반환
	 */
	public static Uri findImageUriByPath(Context context, String imagePath) {

		ContentResolver resolver = context.getContentResolver();
		Uri resultUri;

		// The path is bound as a selection argument, so it needs no quoting. Only the first row's
		// _id is used.
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "_data = ?", new String[] {imagePath}, null);
		if (c == null) { return null; }
		try {
			c.moveToNext();
			if (c.getCount() > 0) {
				int id = c.getInt(c.getColumnIndex("_id"));
				resultUri = ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			} else { resultUri = null; }
		} finally {
			c.close();
		}
		return resultUri;
	}

	/**
	 * content 방식의 Uri를 파일 경로로 변경
	 * @param context 현재 컨텍스트
	 * @param contentUri 대상 Uri
	 * @return 파일 경로, 실패 시 null 반환
	 */
	@Deprecated
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		String filePath = null;
		Cursor cursor = null;

		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);

			// A null cursor falls back to the URI's own path. Any exception leaves filePath null,
			// and the cursor is closed in every case.
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
			} else {
				filePath = contentUri.getPath();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return filePath;
	}

	public static Boolean isLegacyStorage() {
		Boolean isLegacyAccessEnable = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			//안드로이드 10에서부터 레거시 모드 지원 (requestLegacyExternalStorage=true 로 설정 시 true 설정)
			if (Environment.isExternalStorageLegacy()) {
				//requestLegacyExternalStorage=true (모든 저장소에 접근 가능)
				isLegacyAccessEnable = false;
			} else {
				//requestLegacyExternalStorage=false (public 디렉토리에 접근 불가)
				isLegacyAccessEnable = true;
			}
		}

		return isLegacyAccessEnable;
	}

	private static final String gifSuffix = "/gif";
}
