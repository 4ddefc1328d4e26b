/*
 * Builds a user-agent string once and caches it for the rest of the process. It holds five fields
 * joined by "||": "Android", a fixed app label, screen width x height in pixels, SDK_INT and the
 * app version from DeviceUtil. For example, a 1080x2400 screen on SDK 33 gives
 * "Android||…||1080x2400||33||" followed by the version.
 */
package com.drabenia.pann.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.WindowMetrics;

public class UserAgent {
	/**
	 * The field is shared by all callers and is set under the class lock, so the first call builds
	 * the value; later calls return it unchanged even if the screen size changes.
	 */
	private static volatile StringBuffer userAgent = null;
	
	public static String getUserAgent(Context context){
		
		// From API 30 the size comes from the Activity's WindowMetrics bounds, so context must be
		// an Activity or the cast throws ClassCastException; older versions read DisplayMetrics
		// through the window service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			synchronized (UserAgent.class) {
				if (userAgent == null) {
					userAgent = new StringBuffer();
					
					WindowMetrics windowMetrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
					Rect rect = windowMetrics.getBounds();
					
					int width = rect.width();
					int height = rect.height();
					
					int sdkInt = android.os.Build.VERSION.SDK_INT;
					
					String version = DeviceUtil.getAppVersionName(context);
					
					userAgent.append("Android");
					userAgent.append("||");
					userAgent.append("DemoHub");
					userAgent.append("||");
					userAgent.append(width).append("x").append(height);
					userAgent.append("||");
					userAgent.append(sdkInt);
					userAgent.append("||");
					userAgent.append(version);
				}
			}
		} else {
			synchronized (UserAgent.class) {
				if (userAgent == null) {
					userAgent = new StringBuffer();
					
					DisplayMetrics dm = new DisplayMetrics();
					((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
					
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					
					int sdkInt = android.os.Build.VERSION.SDK_INT;
					
					String version = DeviceUtil.getAppVersionName(context);
					
					userAgent.append("Android");
					userAgent.append("||");
					userAgent.append("DemoHub");
					userAgent.append("||");
					userAgent.append(width).append("x").append(height);
					userAgent.append("||");
					userAgent.append(sdkInt);
					userAgent.append("||");
					userAgent.append(version);
				}
			}
		}
		
		// When the built value is empty, placeholder fields made of single spaces are appended.
		if (userAgent == null || userAgent.toString().equals("")) {
			userAgent.append("Android");
			userAgent.append("||");
			userAgent.append("DemoHub");
			userAgent.append("||");
			userAgent.append(" ");
			userAgent.append("||");
			userAgent.append(" ");
			userAgent.append("||");
		}
		
		return userAgent.toString();
	}
}
