/*
 * Holds one category row (code, name, promotion id and agreement message) and turns two "Y"/"N"
 * text flags into booleans for callers; every other field passes through unchanged.
 */
package com.drabenia.pann.editor.model;

public class PannEditorCategoryList {
	private String cateCd = null;
	private String cateNm = null;
	private String userAgreeYn = "N";
	private String userAgreeMsg = null;
	private String promoId = null;
	private String defaultChk = "N";

	public String getCateCd() {
		return cateCd;
	}

	public String getCateNm() {
		return cateNm;
	}

	public String getPromoId() {
		return promoId;
	}

	public String getUserAgreeMsg() {
		return userAgreeMsg;
	}

	/**
	 * True only for "Y" in any letter case; the default "N", any other text or null all give
	 * false.
	 */
	public boolean isDefaultChk() {
		return "Y".equalsIgnoreCase(defaultChk);
	}

	/**
	 * Same rule as isDefaultChk, applied to userAgreeYn, which also starts as "N".
	 */
	public boolean isUserAgree(){
		return "Y".equalsIgnoreCase(userAgreeYn);
	}

	public void setCateCd(String cateCd) {
		this.cateCd = cateCd;
	}

	public void setCateNm(String cateNm) {
		this.cateNm = cateNm;
	}

	public void setDefaultChk(String defaultChk) {
		this.defaultChk = defaultChk;
	}

	public void setPromoId(String promoId) {
		this.promoId = promoId;
	}

	public void setUserAgreeMsg(String userAgreeMsg) {
		this.userAgreeMsg = userAgreeMsg;
	}

	public void setUserAgreeYn(String userAgreeYn) {
		this.userAgreeYn = userAgreeYn;
	}
}
