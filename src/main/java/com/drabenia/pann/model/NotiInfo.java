/*
 * Carries one push notification's display data as a Serializable value: option, title, message,
 * URL, icons, id and a formatted receive time. One factory maps the older key set (msg, opt,
 * CK_*), the other maps the app_options/body/title key set, and both stamp the current local time.
 * setOption also derives optionBitwise from the option. The full constructor stores both values as
 * given, with no check that they agree.
 */
package com.drabenia.pann.model;

import com.drabenia.pann.common.DataUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/* Notification 정보 */
public class NotiInfo implements Serializable {

	/**
	 * Changing this value stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/* Legacy key */
	public final static String KEY_IMAGE = "image";

	public final static String KEY_MSG = "msg";
	public final static String KEY_OPT = "opt";
	public final static String KEY_URL = "url";
	public final static String KEY_TITLE = "title";
	public final static String KEY_CK_SMALL_IMG = "CK_small_img";
	public final static String KEY_CK_LARGE_IMG = "CK_large_img";

	public final static String KEY_CK_TITLE = "CK_title";
	public final static String KEY_SEND_KEY = "send_key";
	public final static String KEY_LEGACY_ID = "a";

	public final static String KEY_SEQ = "key_seq";
	public final static String KEY_REG_ID = "reg_id";
	public final static String KEY_TOKEN = "token";

	/* 판 새소식 전용 */
	public final static String KEY_APP_OPTIONS = "app_options";
	public final static String KEY_BODY = "body";
	/**
	 * Same "url" string as KEY_URL, so both factories read the link from one key.
	 */
	public final static String KEY_PUSH_URL = "url";
	public final static String KEY_NOTI_ICON_IMG = "CK_noti_icon_img";
	public final static String KEY_NOTI_LARGE_IMG = "CK_noti_large_img";

	private int option = 0;
	private int optionBitwise = 0;
	private String title = null;
	private String message = null;
	private String url = null;

	private String date = null;
	private String largeIcon = null;
	private String smallIcon = null;
	private String notiIdValue = null;
	private String categoryName = null;

	public NotiInfo() {
	}

	public NotiInfo(int option, int optionBitwise, String title,
			String message, String url, String date, String largeIcon,
			String smallIcon, String notiIdValueName) {
		super();
		this.option = option;
		this.optionBitwise = optionBitwise;
		this.title = title;
		this.message = message;
		this.url = url;
		this.date = date;
		this.largeIcon = largeIcon;
		this.smallIcon = smallIcon;
		this.notiIdValue = notiIdValueName;
	}

	/**
	 * Returns null for a null map. Each value is cast to String, so a non-String value under any
	 * key read here throws ClassCastException, while a missing key leaves that field null. The
	 * title comes from CK_title, not from the plain title key.
	 */
	public static NotiInfo fromLegacyMap(Map infoMap) {
		if (infoMap == null) {
			return null;
		}

		NotiInfo info = new NotiInfo();
		// Goes through setOption, so optionBitwise is derived from whatever parseIntOrMinusOne
		// returns.
		info.setOption(DataUtil.parseIntOrMinusOne((String) infoMap
				.get(NotiInfo.KEY_OPT)));
		info.setMessage((String) infoMap.get(NotiInfo.KEY_MSG));
		info.setUrl((String) infoMap.get(NotiInfo.KEY_URL));
		info.setTitle((String) infoMap.get(NotiInfo.KEY_CK_TITLE));

		info.setSmallIcon((String) infoMap.get(NotiInfo.KEY_CK_SMALL_IMG));
		info.setLargeIcon((String) infoMap.get(NotiInfo.KEY_CK_LARGE_IMG));
		info.setNotiId((String) infoMap.get(NotiInfo.KEY_LEGACY_ID));

		Date d = new Date(System.currentTimeMillis());
		// The time recorded is when the map is parsed, formatted as year, month and day joined by
		// dots, then hour and minute, in the device's default time zone.
		info.setDate(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(d));

		return info;
	}

	/**
	 * Same steps as fromLegacyMap but with the newer keys: app_options, body, url, title,
	 * CK_noti_icon_img, CK_noti_large_img, and send_key as the id.
	 */
	public static NotiInfo fromPushMap(Map infoMap) {
		if (infoMap == null) {
			return null;
		}

		NotiInfo info = new NotiInfo();
		info.setOption(DataUtil.parseIntOrMinusOne((String) infoMap
				.get(NotiInfo.KEY_APP_OPTIONS)));
		info.setMessage((String) infoMap.get(NotiInfo.KEY_BODY));
		info.setUrl((String) infoMap.get(NotiInfo.KEY_PUSH_URL));
		info.setTitle((String) infoMap.get(NotiInfo.KEY_TITLE));

		info.setSmallIcon((String) infoMap.get(NotiInfo.KEY_NOTI_ICON_IMG));
		info.setLargeIcon((String) infoMap.get(NotiInfo.KEY_NOTI_LARGE_IMG));
		info.setNotiId((String) infoMap.get(NotiInfo.KEY_SEND_KEY));

		long now = System.currentTimeMillis();
		Date d = new Date(now);
		info.setDate(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(d));

		return info;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the notiIdValue
	 */
	public String getNotiId() {
		return notiIdValue;
	}

	/**
	 * @return the option
	 */
	public int getOption() {
		return option;
	}

	public int getOptionBitwise() {
		return optionBitwise;
	}

	public void setUrl(String urlMaybe) {
		url = urlMaybe;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "NotiInfo [option=" + option + ", option bitwise="
				+ optionBitwise + ", title=" + title + ", message=" + message
				+ ", url=" + url + ", date=" + date + "]";
	}

	/**
	 * @param msg
	 *            the message to set
	 */
	public void setMessage(String msg) {
		message = msg;
	}

	/**
	 * @param notiIdValueName
	 *            the notiIdValue to set
	 */
	public void setNotiId(String notiIdValueName) {
		this.notiIdValue = notiIdValueName;
	}

	/**
	 * @param opt
	 *            the option to set
	 */
	public void setOption(int opt) {
		this.option = opt;
		// optionBitwise = 2^(option - 1): option 1 gives 1, option 3 gives 4. Option 0 gives 0.5
		// and option -1 gives 0.25, both truncated to 0. Option 32 or above exceeds int range, and
		// the cast clamps to Integer.MAX_VALUE.
		this.optionBitwise = (int) Math.pow(2, this.option - 1);
	}

	public void setSmallIcon(String smallImgName) {
		this.smallIcon = smallImgName;
	}

	/**
	 * @param ti
	 *            the title to set
	 */
	public void setTitle(String ti) {
		title = ti;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public String getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(String largeImgName) {
		this.largeIcon = largeImgName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
