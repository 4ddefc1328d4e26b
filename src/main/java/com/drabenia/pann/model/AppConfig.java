/*
 * Holds process-wide app settings in one lazily created shared instance: app and OS versions,
 * session and device ids, server and store URLs, a user key and an enabled flag. Callers get it
 * with getInstance and read or write fields through plain accessors. hasInstance reports whether
 * getInstance has already created the instance, without creating it.
 */
package com.drabenia.pann.model;

public class AppConfig {

	/**
	 * Declared volatile so a thread on the unlocked fast path in getInstance sees the fully built
	 * object that another thread assigned inside the lock.
	 */
	private static volatile AppConfig instance = null;

	private String appVersion = null;
	private String osVersion = null;
	private String sessionId = null;
	private String deviceId = null;
	private String serverUrl;
	private boolean enabled = false;
	private String userKey = null;
	private String storeUrl;
	

	public static AppConfig getInstance() {

		// Double-checked locking: the first test skips the lock once the instance exists, and the
		// second test, inside the lock, stops two threads that both saw null from each creating
		// one.
		if (instance == null) {
			synchronized (AppConfig.class) {
				if (instance == null) {
					instance = new AppConfig();
				}
			}
		}
		return instance;
	}

	public static Boolean hasInstance() {
		return (instance == null) ? false : true;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getServerUrl() {
		return serverUrl;
	}
	
	public String getUserKey() {
		return userKey;
	}
	
	public String getStoreUrl() {
		return storeUrl;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String versionname) {
		this.appVersion = versionname;
	}

	public void setOsVersion(String releaseVersion) {
		this.osVersion = releaseVersion;
	}

	public void setSessionId(String strSession) {
		this.sessionId = strSession;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}	

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	/**
	 * Only "Y", in any case, sets true; "N", an empty string or any other value sets false. A null
	 * status throws NullPointerException.
	 */
	public void setEnabled(String status) {
		this.enabled = status.equalsIgnoreCase("Y");
	}

	public boolean isEnabled() {
		return enabled;
	}
}
