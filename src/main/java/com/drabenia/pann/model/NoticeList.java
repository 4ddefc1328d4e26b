package com.drabenia.pann.model;

/**
 * A notice popup from the service info (serviceInfo.notice[]): its image, the page a tap opens,
 * and whether closing it closes the app.
 */
public class NoticeList {

	private String id = null;
	private String imgUrl = null;
	private String linkUrl = null;
	private String exitYn = null;

	public String getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public boolean isExit() {
		return "Y".equals(exitYn);
	}
}
