/*
 * Holds server-provided service settings and persists them in the private "Service"
 * SharedPreferences file: latest version, release date, an update flag, several page URLs and a
 * crash-report number. load builds a fresh instance from the file, save writes every field back
 * with commit, and clear empties the file. An exception in any of these three is logged through
 * Logger instead of thrown: load then returns null, save returns false and clear just returns. The
 * update flag is persisted as a "Y"/"N" string, not a boolean.
 */
package com.drabenia.pann.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabenia.pann.common.util.Logger;

/**
 * Mirror of the "Service" preferences file. load and save must use identical keys and value
 * types.
 */
public class ServicePrefs {

	private static final String TAG = "d";

	/**
	 * File name passed to getSharedPreferences by load, save and clear; all three must use it to
	 * share the same data.
	 */
	private static final String PREFS_NAME = "Service";

	private String recentVersion = null;
	private String releaseDate = null;
	private boolean updateYn = false;
	private String webHome = null;
	private String category = null;
	private String fantalkCategory = null;
	private String pannAgreement = null;
	private String userAgreement = null;
	private String myPann = null;
	private String commsBanner = null;
	private String helpdesk = null;
	private String privacy = null;
	private String myBookmark = null;
	private String myFantalkBookmark = null;
	private String myReply = null;
	private String myShare = null;
	/**
	 * Starts at -1, the same default load uses when the key is absent, so an unsaved value and a
	 * fresh object agree.
	 */
	private int crashReport = -1;

	public String getCategory() {
		return category;
	}

	public String getCommsBanner() {
		return commsBanner;
	}

	public String getFantalkCategory() {
		return fantalkCategory;
	}

	public String getHelpdesk() {
		return helpdesk;
	}

	public String getMyBookmark() {
		return myBookmark;
	}

	public String getMyFantalkBookmark() { return myFantalkBookmark; }

	public String getMyPann() {
		return myPann;
	}

	public String getMyReply() {
		return myReply;
	}

	public String getMyShare() {
		return myShare;
	}

	public String getPannAgreement() {
		return pannAgreement;
	}

	public String getPrivacy() {
		return privacy;
	}

	public String getRecentVersion() {
		return recentVersion;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getUserAgreement() {
		return userAgreement;
	}

	public boolean isUpdateYn() {
		return updateYn;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCommsBanner(String commsBanner) {
		this.commsBanner = commsBanner;
	}

	public int getCrashReport() {
		return crashReport;
	}

	public void setFantalkCategory(String fantalkCategory) {
		this.fantalkCategory = fantalkCategory;
	}

	public void setHelpdesk(String helpdesk) {
		this.helpdesk = helpdesk;
	}

	public void setMyBookmark(String myBookmark) {
		this.myBookmark = myBookmark;
	}

	public void setMyFantalkBookmark(String myFantalkBookmark) { this.myFantalkBookmark = myFantalkBookmark; }

	public void setMyPann(String myPann) {
		this.myPann = myPann;
	}

	public void setMyReply(String myReply) {
		this.myReply = myReply;
	}

	public void setMyShare(String myShare) {
		this.myShare = myShare;
	}

	public void setPannAgreement(String pannAgreement) {
		this.pannAgreement = pannAgreement;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public void setRecentVersion(String recentVersion) {
		this.recentVersion = recentVersion;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * Only "Y", in any case, yields true; null, "N" and any other string yield false. A null
	 * argument cannot throw because the literal is the receiver.
	 */
	public void setUpdateYn(String updateYn) {
		this.updateYn = "Y".equalsIgnoreCase(updateYn);
	}

	public void setUserAgreement(String userAgreement) {
		this.userAgreement = userAgreement;
	}

	/**
	 * Loads the service settings from the "Service" preferences.
	 */
	public static ServicePrefs load(Context context) {
		// A value stored under one of these keys with a different type makes getString or getInt
		// throw ClassCastException, which the catch turns into a null result.
		try {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			// Always a new object, so earlier instances do not change when the file is reloaded.
			ServicePrefs kv = new ServicePrefs();

			kv.setRecentVersion(preferences.getString("recentVersion", null));
			kv.setReleaseDate(preferences.getString("releaseDate", null));
			kv.setUpdateYn(preferences.getString("updateYn", null));
			// The key is "mWebHome", not the field name. It must match the key in save.
			kv.setWebHome(preferences.getString("mWebHome", null));
			kv.setCategory(preferences.getString("category", null));
			kv.setFantalkCategory(preferences.getString("fantalkCategory", null));
			kv.setPannAgreement(preferences.getString("pannAgreement", null));
			kv.setUserAgreement(preferences.getString("userAgreement", null));
			kv.setMyPann(preferences.getString("myPann", null));
			kv.setCommsBanner(preferences.getString("commsBanner", null));
			kv.setHelpdesk(preferences.getString("helpdesk", null));
			kv.setPrivacy(preferences.getString("privacy", null));
			kv.setMyBookmark(preferences.getString("myBookmark", null));
			kv.setMyFantalkBookmark(preferences.getString("myFantalkBookmark", null));
			kv.setMyShare(preferences.getString("myShare", null));
			kv.setMyReply(preferences.getString("myReply", null));
			// A missing key yields null for strings and -1 here, so a file that was never saved
			// gives all strings null, updateYn false and crashReport -1.
			kv.setCrashReport(preferences.getInt("crashReport", -1));

			Logger.debug(TAG, "load(), loaded : " + kv);
			return kv;
		} catch (Exception e) {
			Logger.error(TAG, "load(), " + e);
			return null;
		}
	}

	public void setCrashReport(int crashReport) {
		this.crashReport = crashReport;
	}

	public void setWebHome(String webHome) {
		this.webHome = webHome;
	}

	public String getWebHome() {
		return webHome;
	}

	/**
	 * Writes all seventeen fields under the keys load reads. A null String field is passed to
	 * putString, which removes that key, so load reads it back as null.
	 */
	public boolean save(Context context) {

		Logger.debug(TAG, "save()");

		try {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			// All puts are gathered in one editor and applied together by the single commit below.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("recentVersion", getRecentVersion());
			editor.putString("releaseDate", getReleaseDate());
			// Written as "Y"/"N" so setUpdateYn in load reads it back.
			editor.putString("updateYn", isUpdateYn() ? "Y" : "N");
			editor.putString("mWebHome", getWebHome());
			editor.putString("category", getCategory());
			editor.putString("fantalkCategory", getFantalkCategory());
			editor.putString("pannAgreement", getPannAgreement());
			editor.putString("userAgreement", getUserAgreement());
			editor.putString("myPann", getMyPann());
			editor.putString("commsBanner", getCommsBanner());
			editor.putString("helpdesk", getHelpdesk());
			editor.putString("privacy", getPrivacy());
			editor.putString("myBookmark", getMyBookmark());
			editor.putString("myFantalkBookmark", getMyFantalkBookmark());
			editor.putString("myShare", getMyShare());
			editor.putString("myReply", getMyReply());
			editor.putInt("crashReport", getCrashReport());

			// commit writes synchronously on the calling thread. Its boolean result is not
			// checked, so true only means no exception was thrown.
			editor.commit();
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "save(), " + e);
			return false;
		}
	}

	/**
	 * Removes every key in the file, including any this class does not manage. This object's
	 * fields are left unchanged, so a later save writes them all back.
	 */
	public void clear(Context context) {

		Logger.debug(TAG, "clear()");

		try {
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// clear is queued in the editor and takes effect only when commit runs.
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			Logger.error(TAG, "clear(), " + e);
		}
	}

}
