/*
 * Keeps one shared configurator that applies the app's WebView settings, tracks registered
 * WebSettings through weak references and records the resulting user agent. register applies the
 * browser settings, which are the base settings plus JavaScript, geolocation, text zoom and
 * layout, and then the base settings again before storing a weak reference, all under the list's
 * lock. The base settings tag the user agent with a suffix built from the app key and a static
 * value from PannMainActivity and copy the final string into userAgentBuffer for getUserAgent.
 * Each apply first waits on a class-wide initialized flag that the constructor sets, so the wait
 * ends once any instance exists.
 */
package com.drabenia.browser.natebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import com.drabenia.pann.App;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.common.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public class WebSettingsConfigurator {
	/**
	 * Applied as the text zoom from ICE_CREAM_SANDWICH on.
	 */
	public static final int TEXT_ZOOM_PERCENT = 100;
	
	public static final boolean DEVICE_FIX_ENABLED = true;
	
	public static final boolean DRAG_DROP_FIX_ENABLED = true;
	
	public static final boolean EXTRA_DEVICE_FIX_ENABLED = true;
	
	public static final boolean ERROR_FIX_ENABLED = true;
	
	/**
	 * Weak references let registered settings be collected; applyToAllSettings drops the ones
	 * already cleared.
	 */
	private LinkedList<WeakReference<WebSettings>> settingsRefs;
	/**
	 * Overwritten by every applyBaseSettings call, so it holds the user agent of the settings
	 * configured last.
	 */
	private StringBuffer userAgentBuffer = null;
	private Context appContext;
	private static WebSettingsConfigurator instance;

	@SuppressLint("SetJavaScriptEnabled")
	private void applySettings(WebSettings settings) {
		awaitInitialization();

		applyBaseSettings(settings);
	}
	
	/**
	 * Re-applies the base settings to every live registered settings object and prunes collected
	 * entries while iterating.
	 */
	private void applyToAllSettings() {
		synchronized (settingsRefs) {
			Iterator<WeakReference<WebSettings>> i = settingsRefs
					.iterator();
			while (i.hasNext()) {
				WeakReference<WebSettings> settingsRef = i.next();
				WebSettings settings = settingsRef.get();
				if (settings == null) {
					i.remove();
				} else {
					applySettings(settings);
				}
			}
		}
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void applyBaseSettings(WebSettings settings) {
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Plugin, app cache and render priority are set only below JELLY_BEAN_MR2.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setAppCacheMaxSize(1);
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		settings.setAllowFileAccess(true);
		settings.setSupportMultipleWindows(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			settings.setDisplayZoomControls(false);
		}
		settings.setBlockNetworkImage(false);
		settings.setUseWideViewPort(true);
		settings.setNeedInitialFocus(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Appends this suffix to the user agent the settings hold unless it already ends with
		// it. register() applies base settings twice.
		String suffix = new StringBuffer(";ref:pann_app")
			.append(";ndruk:" + App.getAppUniqKey(appContext))	
			.append(";skai:" + PannMainActivity.skaiValue).toString();
		String userAgent = settings.getUserAgentString();
		if (!userAgent.endsWith(suffix)) {
			userAgent = userAgent + suffix;
			settings.setUserAgentString(userAgent);
		}
		// Stored even when no suffix was appended, so getUserAgent reflects these settings.
		userAgentBuffer = new StringBuffer(userAgent);
		
		// From LOLLIPOP, HTTPS pages may load some HTTP content in compatibility mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	
	@SuppressLint("NewApi")
	private void applyBrowserSettings(WebSettings settings) {
		awaitInitialization();

		applyBaseSettings(settings);

		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			settings.setTextZoom(TEXT_ZOOM_PERCENT);
		}
		
		// Before KITKAT narrow columns are used; from KITKAT on, text autosizing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		}
		else{
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		}
	}

	/**
	 * Sets the same shared flag as markInitialized and wakes any waiting threads.
	 */
	private Runnable initTask = new Runnable() {
		public void run() {
			synchronized (WebSettingsConfigurator.class) {
				initialized = true;
				WebSettingsConfigurator.class.notifyAll();
			}
		}
	};

	/**
	 * Static, so it is shared by all instances; once set to true, nothing here sets it back.
	 */
	private static boolean initialized = false;

	private WebSettingsConfigurator(Context context) {
		this.appContext = context.getApplicationContext();
		this.settingsRefs = new LinkedList<WeakReference<WebSettings>>();
		
		markInitialized();
	}

	/**
	 * Created lazily; the application context of the first caller's context is kept and later
	 * contexts are ignored.
	 */
	public static WebSettingsConfigurator getInstance(Context ctx) {
		if (instance == null) {
			instance = new WebSettingsConfigurator(ctx);
		}
		return instance;
	}

	/**
	 * The new instance starts with an empty list, so settings registered with the old one are not
	 * re-applied by it.
	 */
	public static void resetInstance(Context ctx) {
		instance = new WebSettingsConfigurator(ctx);
	}
	
	/**
	 * Null until getInstance or resetInstance has run.
	 */
	public static WebSettingsConfigurator getCurrentInstance() {
		return instance;
	}

	public void register(WebSettings settings) {
		synchronized (settingsRefs) {
			applyBrowserSettings(settings);
			applySettings(settings);
			settingsRefs.add(new WeakReference<WebSettings>(settings));
		}
	}

	/**
	 * Blocks while the flag is false; an interrupt is ignored and the loop checks the flag again.
	 */
	private static void awaitInitialization() {
		synchronized (WebSettingsConfigurator.class) {
			while(!initialized) {
				try {
					WebSettingsConfigurator.class.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Compares by identity and removes only the first match; an unregistered object changes
	 * nothing.
	 */
	public void unregister(WebSettings settings) {
		Iterator<WeakReference<WebSettings>> i = settingsRefs.iterator();
		while (i.hasNext()) {
			WeakReference<WebSettings> ref = i.next();
			if (ref.get() == settings) {
				i.remove();
				break;
			}
		}
	}

	/**
	 * Empty until some settings have been configured.
	 */
	public String getUserAgent() {
		return userAgentBuffer == null ? "" : userAgentBuffer.toString();
	}
	
	/**
	 * Returns an empty string when the package cannot be found.
	 */
	public static String getAppVersion(Context context) {
	    try {
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    
	    return "";
	}
	
	/**
	 * Checked against the application context stored at construction.
	 */
	public boolean needsStoragePermission() {
		return !PermissionUtils.hasPermissions(appContext, PermissionUtils.STORAGE_PERMISSIONS);
	}

	private void markInitialized() {
		synchronized (WebSettingsConfigurator.class) {
			initialized = true;
			WebSettingsConfigurator.class.notifyAll();
		}
	}
}
