/*
 * Describes one linked app entry (id, name, package or link, icons, store flags, rating and status
 * code) that JsonBean fills from and writes to JSON through its String setters and getters.
 * checkInstallStatus asks DeviceUtil how the linked package is installed and takes a separate path
 * for the "WAPNATE" id. isSameAs compares two plain LinkItems field by field. Fields start as
 * empty strings, so the equals calls in setIcon1 and isSameAs have a non-null receiver until a
 * setter stores null.
 */
package com.drabenia.pann.model;

import android.content.Context;

import com.drabenia.pann.common.util.DeviceUtil;

public class LinkItem extends JsonBean {
	public static enum InstallStatus {
		UNKNOWN, NOT_APP, NOT_INSTALLED, CANNOT_LAUNCH_THIS_VERSION, NEED_UPDATE, NEWEST
	};

	private String id = "";
	private String osVersion = "";
	private String name = "";
	private String appLink = "";
	private String icon1 = "";
	private String icon2 = "";
	private String tstoreYn = "";
	private String productId = "";
	private String rating = "";
	private String wsvgaYn = "";
	private String statCode = "";
	private InstallStatus installStatus = InstallStatus.UNKNOWN;

	/**
	 * Set to 1, 2 or 3 by markNotApp, markNotInstalled and markOutdated; it stays 0 until one of
	 * them runs.
	 */
	private int installFlag = 0;

	public LinkItem() {

	}

	/**
	 * Fields not passed here keep their empty-string defaults.
	 */
	public LinkItem(String id, String name, String appLink) {
		this.id = id;
		this.name = name;
		this.appLink = appLink;
	}

	public void setAppLink(String appLink) {
		this.appLink = appLink;
	}

	public void setIcon1(String icon1) {
		// Assigns only when the new value differs ignoring case, so a change in case alone keeps
		// the old spelling. A null argument counts as different and is stored.
		if (!this.icon1.equalsIgnoreCase(icon1)) {
			this.icon1 = icon1;
		}
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setStatCode(String statCode) {
		this.statCode = statCode;
	}

	public void setTstoreYn(String tstoreYn) {
		this.tstoreYn = tstoreYn;
	}

	public void setWsvgaYn(String wsvgaYn) {
		this.wsvgaYn = wsvgaYn;
	}

	public String getWsvgaYn() {
		return wsvgaYn;
	}

	public void markOutdated() {
		installFlag = 3;
	}

	public void markNotApp() {
		installFlag = 1;
	}

	public void markNotInstalled() {
		installFlag = 2;
	}

	/**
	 * Prints every String field, each followed by " | " including the last; installStatus and
	 * installFlag are left out.
	 */
	public String toString() {
		return new StringBuffer().append("id=").append(id).append(" | ").append("osVersion=").append(osVersion)
				.append(" | ").append("name=").append(name).append(" | ").append("appLink=").append(appLink)
				.append(" | ").append("icon1=").append(icon1).append(" | ").append("icon2=").append(icon2)
				.append(" | ").append("tstoreYn=").append(tstoreYn).append(" | ").append("productId=").append(productId)
				.append(" | ").append("rating=").append(rating).append(" | ").append("wsvgaYn=").append(wsvgaYn)
				.append(" | ").append("statCode=").append(statCode).append(" | ").toString();
	}

	public InstallStatus checkInstallStatus(Context context) {
		String packageName = getAppLink();
		// The comparison ignores case, and a null id gives false. For this id the stored link is
		// not used: if DeviceUtil reports the app missing, NOT_INSTALLED is returned without a
		// further lookup; otherwise the package name comes from getPreloadPackageName.
		if ("WAPNATE".equalsIgnoreCase(getId())) {
			if (!DeviceUtil.isNateAppInstalled(context)) {
				return InstallStatus.NOT_INSTALLED;
			} else {
				packageName = DeviceUtil.getPreloadPackageName(context);
			}
		}

		return DeviceUtil.getInstallStatus(context, packageName);
	}

	public String getIcon1() {
		return icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getProductId() {
		return productId;
	}

	public String getRating() {
		return rating;
	}

	public String getStatCode() {
		return statCode;
	}

	public String getTstoreYn() {
		return tstoreYn;
	}

	public String getAppLink() {
		return appLink;
	}

	public boolean isSameAs(LinkItem another) {
		if (another == null) {
			return false;
		}

		if (this == another) {
			return true;
		}

		// The argument must be exactly LinkItem; a subclass instance returns false even when its
		// fields match.
		Class<? extends LinkItem> clazz = another.getClass();
		if (LinkItem.class != clazz) {
			return false;
		}

		// Compares all eleven String fields with case-sensitive equals and ignores installStatus
		// and installFlag. A null field on this side throws NullPointerException.
		return (this.id.equals(another.getId()) && this.osVersion.equals(another.getOsVersion())
				&& this.name.equals(another.getName()) && this.appLink.equals(another.getAppLink())
				&& this.icon1.equals(another.getIcon1()) && this.icon2.equals(another.getIcon2())
				&& this.tstoreYn.equals(another.getTstoreYn()) && this.productId.equals(another.getProductId())
				&& this.rating.equals(another.getRating()) && this.wsvgaYn.equals(another.getWsvgaYn()) && this.statCode
					.equals(another.getStatCode()));
	}
}
