/*
 * Plain holder pairing a channel id and name with a category code; the name field is declared at
 * the end of the class but behaves like the others.
 */
package com.drabenia.pann.editor.model;

public class PannEditorChannelList {
	private String cateCd = null;
	private String channelId = null;

	public String getCateCd() {
		return cateCd;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelNm() {
		return channelNm;
	}

	public void setCateCd(String cateCd) {
		this.cateCd = cateCd;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setChannelNm(String channelNm) {
		this.channelNm = channelNm;
	}

	private String channelNm = null;
}
