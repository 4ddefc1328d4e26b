/*
 * Application subclass that on start sets up web settings, the auth client, the push token, the
 * login monitor, the image loader and, in debug builds, Stetho, and keeps a static reference for
 * getInstance. LoginStatusChangeMonitor compares the current auth state with the last state it saw
 * and tells registered listeners when the two differ. checkLoginState, doLogout and the
 * appToWebLogin methods call into AuthUserUtil and pass results back into that monitor. Static
 * helpers read the version from the package manager, build a user agent string and create a
 * persistent per-install key.
 */
package com.drabenia.pann;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;

import com.facebook.stetho.Stetho;
import com.google.firebase.iid.FirebaseInstanceId;
import com.drabenia.auth.IResultCallback;
import com.drabenia.auth.MainAuthClient;
import com.drabenia.auth.MobileLogin;
import com.drabenia.auth.external.util.AuthUserUtil;
import com.drabenia.browser.natebrowser.NateWebLoginTask;
import com.drabenia.browser.natebrowser.WebSettingsConfigurator;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserWebView;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.config.DebugConfig;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.common.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class App extends MultiDexApplication {
	
    private static final String TAG = App.class.getSimpleName();
    /**
     * Set in onCreate and null before that.
     */
    private static App instance = null;
    /**
     * Both flags start true and are overwritten by initSdks from string resources.
     */
    public static boolean oauthServerLive = true;
    public static boolean homeUrlLive = true;
    
    /**
     * Preference file and key used by getAppUniqKey to store the generated install key.
     */
    private static String PREFS_NAME = "PREFUK";
    private static String UNIQ_KEY_PREF = "uk";
    private static String VERSION_KEY   = "version";
    
    private Handler handler;
	/**
	 * Set by initSdks from DeviceUtil.isPreloadedApp.
	 */
	public boolean initialized = false;
	
	private LoginStatusChangeMonitor loginStatusMonitor = null;
	/**
	 * Written only through setNateWebLogin; doLogout sets it back to false.
	 */
	private boolean nateWebLogin = false;
	
	public int state = IntConstants.STATE_NONE;
	
	/**
	 * Falls back to "0.0.1" when the package manager cannot find this package.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.exception(TAG, e);
			return "0.0.1";
		}
	}
	
	/**
	 * Gives "android;<os version>;<app version>;ko"; for example, OS "10" with app "1.0.0" gives
	 * "android;10;1.0.0;ko".
	 */
	public static String buildUserAgent(Context context) {
    	StringBuilder builder = new StringBuilder();
    	builder.append("android;").append(DeviceUtil.getOsVersion()).append(";").append(App.getVersionName(context)).append(";ko");
    	
    	return  builder.toString();
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        WebSettingsConfigurator.resetInstance(getApplicationContext());

        initSdks();

        initImageLoader();

        if(DebugConfig.DEBUG) {
            initStetho(this);
    	}
    }

    /**
     * Returns null if called before onCreate.
     */
    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Turns on memory and disk caching by default. The disk cache is an LRU cache of 24 * 1024 *
     * 1024 = 25,165,824 bytes in the app cache directory, with file names made from an MD5 hash.
     */
    private void initImageLoader() {
    		
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
    	
		File imageCacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(getApplicationContext());
    	
    	ImageLoaderConfiguration config = null;
    	
    	// If LruDiskCache throws IOException, config stays null, init(null) then throws
    	// IllegalArgumentException, the catch below takes it, and the loader is left
    	// uninitialized.
    	try {
    		config = new ImageLoaderConfiguration.Builder(this)
    				.diskCache(new LruDiskCache(imageCacheDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 24 * 1024 * 1024))
    				.defaultDisplayImageOptions(defaultOptions)
    				.build();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

    	try {
    		ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 	reads the server flags and initializes the auth client, push token and login monitor
     */
    public void initSdks() {

        // A resource value of "0", in any case, gives true and any other value gives false, so "1"
        // gives false.
        oauthServerLive = this.getString(R.string.OAUTH_SERVER_IS_LIVE).equalsIgnoreCase("0") ? true : false;
        homeUrlLive = this.getString(R.string.HOME_URL_LIVE).equalsIgnoreCase("0") ? true : false;
		
    	// initialize runs before set, which passes the consumer key, the secret, the server flag
    	// and 1002.
    	MainAuthClient.INSTANCE.initialize(this);
    	MainAuthClient.INSTANCE.set(getResources().getString(R.string.sklogin_consumer_key)
    								,getResources().getString(R.string.sklogin_consumer_key_secret)
    								,oauthServerLive
    								,1002);
    	
    	// The token arrives asynchronously, possibly after onCreate returns. A failed task stores
    	// nothing.
    	FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {

			if (!task.isSuccessful()) {
			    return;
			}
			
			String token = task.getResult().getToken();
			
			// App.this.instance reads the static field, which onCreate set before calling
			// initSdks.
			AuthUserUtil.getInstance(App.this.instance).setCuckooToken(token);
    	}); 
		
		initialized  = DeviceUtil.isPreloadedApp(this, getPackageName());
		// Created last, so its init reads the login state after the auth client has been set up.
		loginStatusMonitor = new LoginStatusChangeMonitor();
	}

    private void initStetho(Context context) {
    	Stetho.initializeWithDefaults(context);
    }

    /**
     * Inner class bound to this App; it remembers the last login flag and id it saw.
     */
    public class LoginStatusChangeMonitor {
    	private boolean loggedIn = false;
    	private String loginId = "";
    	private ArrayList<LoginStatusListener> listeners = null;
    	
    	LoginStatusChangeMonitor() {
    		Logger.debug("NatePann", "LoginStatusChangeMonitor");
    		this.init();
    	}
    	private void init( ) {
    		Logger.debug("NatePann", "init");
    		this.listeners = new ArrayList<LoginStatusListener>();
    		// A snapshot taken at creation; later changes are noticed only when checkStatusChange
    		// runs.
    		loggedIn = AuthUserUtil.getInstance(App.this).isLogined();
    		loginId = AuthUserUtil.getInstance(App.this).isLogined()? AuthUserUtil.getInstance(App.this).getUserLoginId() : "";
    	}
    	/**
    	 * Calls every listener in the order they were added, on the caller's thread.
    	 */
    	private void notifyListeners() {
    		Logger.debug("NatePann", "onChange");
			for (LoginStatusListener listener: listeners) {
				listener.onStatusChanged();
			}
		}
    	public synchronized void addListener (LoginStatusListener listener) {
    		Logger.debug("NatePann", "addListener");
    		this.listeners.add(listener);
    	} 

    	/**
    	 * Compares both the flag and the id, so switching between two accounts notifies listeners
    	 * even though the flag stays true. The logged-out state uses "" as its id.
    	 */
    	public void checkStatusChange( ){
    		Logger.debug("NatePann", "onActivityStatusChanged");
    		String id = AuthUserUtil.getInstance(App.this).isLogined()? AuthUserUtil.getInstance(App.this).getUserLoginId() : "";
    		if(loggedIn != AuthUserUtil.getInstance(App.this).isLogined() || ! loginId.equals(id)) {
    			loggedIn = AuthUserUtil.getInstance(App.this).isLogined();
    			loginId = id;
    			notifyListeners();
    			Logger.error("NatePann", "login status changed:"+loggedIn +", id:" + id);
    		}		
    		Logger.error("NatePann", "App.LoginStatusChangeMonitor:"+AuthUserUtil.getInstance(App.this).isLogined());
    	}  	
    	
    	public synchronized void removeListener (LoginStatusListener listener) {
    		Logger.debug("NatePann", "deleteListener");
    		this.listeners.remove(listener);
    	} 
    } 
    
    public LoginStatusChangeMonitor getLoginStatusMonitor(){
    	Logger.debug("NatePann", "getLoginStatusChangeMonitor ");
    	return loginStatusMonitor ;
    }
    
    /**
     * Runs only when logged in. On a valid token it calls MobileLogin.syncCookie. On fail code
     * 9001 it logs out and notifies listeners, and it ignores other codes.
     */
    public void checkLoginState() {
		if(AuthUserUtil.getInstance(this).isLogined()) {			
			AuthUserUtil.getInstance(this).checkAccessToken(new IResultCallback() {
				@Override
				public void onSuccess() {					
					MobileLogin login = new MobileLogin(App.this);
					login.syncCookie();
				}
				
				@Override
				public void onFail(int failCode) {	
					if (failCode == 9001) {
						doLogout();
						// Notifies at once without updating loggedIn. doLogout's success callback
						// later calls checkStatusChange, which notifies again if the saved state
						// differs.
						loginStatusMonitor.notifyListeners();
					}
				}
			});			
		}
	}
    
	/**
	 * Generates a key only when DataUtil.isEmpty reports the stored one empty. The key is the
	 * current time as yyyyMMddHHmmssSS plus an unpadded hex suffix from 0 to 4094 ("0" to "ffe"),
	 * so key length varies. commit writes synchronously, and static synchronized keeps two threads
	 * from both generating a key.
	 */
	public static synchronized String getAppUniqKey(Context context){
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String uniqKey = preferences.getString(UNIQ_KEY_PREF, null);
		if (DataUtil.isEmpty(uniqKey)){
			Date now = new Date();
			uniqKey = DataUtil.formatDate(now, "yyyyMMddHHmmssSS") + Integer.toHexString((int)(Math.random()*4095));
			Logger.info(TAG, "getAppUniqKey() generated ", uniqKey);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(UNIQ_KEY_PREF, uniqKey);
			editor.commit();
		}
		return uniqKey;
	}
	
	
	/**
	 * Returns 0 when the package cannot be found.
	 */
	public static int getVersionCode(Context context){
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.exception(TAG, e);
			return 0;
		}
	}
	
	
	public interface LoginStatusListener {
		public void onStatusChanged();
	}
	
	public void addLoginStatusChangeListener(LoginStatusListener listener) {
		Logger.debug("NatePann", "addLoginstatusChangeListener");
		loginStatusMonitor.addListener(listener);
	}
	
	public void setNateWebLogin(boolean login){
		Logger.debug("NatePann", "setNateWebLogin = " + login);
		nateWebLogin = login;
	}
	
	/**
	 * The toast appears as soon as the asynchronous login request starts, without waiting for it.
	 * Only onSuccess reaches the callback, and only when the callback is not null; failures are
	 * ignored. Exceptions thrown directly by the call or the toast are logged and swallowed.
	 */
	public void appToWebLoginWithCallback(final Context context, boolean showToast, final NateWebLoginTask.NateWebLoginCallback callback ){
		Logger.debug("NatePann", "34..getNateWebLoginUrl showToast = " + showToast);
		
		try {
			AuthUserUtil.getInstance(this).appAppToWebLogin(new IResultCallback() {
	
				@Override
				public void onSuccess() {
					if (callback != null) {
						callback.onCompletedNateWebLogin();
					}
				}
	
				@Override
				public void onFail(int failCode) {
					
				}
			});

			if(showToast) Toast.makeText(context, R.string.webview_login_noti, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {	
			Logger.error("TEMP"," error : " + e.getMessage());
		}
	}
	
	/**
	 * Same flow as appToWebLoginWithCallback, with empty success and failure handlers.
	 */
	public void appToWebLogin(final Context context, boolean showToast){
		Logger.debug("NatePann", "33..getNateWebLoginUrl showToast = " + showToast);
		
		try {
			

			AuthUserUtil.getInstance(this).appAppToWebLogin(new IResultCallback() {
	
				@Override
				public void onSuccess() {					
				}
	
				@Override
				public void onFail(int failCode) {
					
				}
			});

			if(showToast) Toast.makeText(context, R.string.webview_login_noti, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {	
			Logger.error("TEMP"," error : " + e.getMessage());
		}
	}
	

	
	/**
	 * Clears the web-login flag and calls PannBrowserWebView.removeNateCookie before the logout
	 * request, whatever its result. Only on success are loginExpireDate reset and the monitor
	 * checked, which is when listeners hear of the change.
	 */
	public void doLogout(){
		Logger.debug("NatePann", "doLogout");
		setNateWebLogin(false);
		PannBrowserWebView.removeNateCookie(this);
		AuthUserUtil.getInstance(this).logout(new IResultCallback() {		
			@Override
			public void onSuccess() {
				PreferenceUtil.getInstance().putString(App.this, "loginExpireDate", "");
				loginStatusMonitor.checkStatusChange();
			}
			
			@Override
			public void onFail(int failCode) {
				
			}
		});
	}
}
