/*
 * Represents one row of a menu list and makes it Parcelable so rows can be passed between Android
 * components. Each row holds type, icon, category name, link name, link URL, channel and a type
 * string, plus flags for a title row and a more button. writeToParcel and CREATOR must keep the
 * same order: seven strings, then a two-entry boolean array. The static checkBookMarkData trims
 * bookmark placeholder rows from a list, and the static status field is one value shared by every
 * row.
 */
package com.drabenia.pann.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import com.drabenia.pann.R;

import java.util.ArrayList;

/* 메뉴 정보 리스트 */
public class MenuList implements Parcelable {

	/* BOOKMARK STATUS */
	public static enum BOOKMARK_STATUS {
		DATA, NO_DATA
	}

	private String menuType; // 메뉴 타입
	private String menuIcon; // 메뉴 아이콘 이미지
	private String menuNm; // 메뉴 카테고리 이름
	private String menuLinkNm; // 메뉴 이름
	private String menuLink; // 메뉴 URL
	private String menuChannelNm; // 메뉴 채널

	private String menuTokType; // TOK 방법 이름

	private boolean isTitle; // 리스트 제목
	private boolean hasMore; // More 버튼 유무

	/* 초기 북마크 상태 */
	public static BOOKMARK_STATUS status = BOOKMARK_STATUS.NO_DATA;

	public MenuList() {
		menuType = null;
		menuIcon = null;
		menuNm = null;
		menuLinkNm = null;
		menuLink = null;
		menuChannelNm = null;
		menuTokType = null;

		isTitle = false;
		hasMore = false;
	}
	
	/** Bookmark No Data 여부를 판단하여 데이터 삭제 */
	public static void checkBookMarkData(Context context, ArrayList<MenuList> menu) {
		try {
			// If any row's category name contains the bookmark no-data string resource, the first
			// four rows are removed. A row with a null category name throws NullPointerException
			// before anything is removed, and the catch below absorbs it.
			if (menu != null && menu.size() > 0) {
				boolean hasNoData = false;
				String BookMarkNoData = context
						.getString(R.string.menu_title_sub_bookmark_no_data);

				for (int i = 0; i < menu.size(); i++) {
					if (menu.get(i).getMenuCategoryNm().contains(BookMarkNoData)) {
						hasNoData = true;
						break;
					}
				}

				if (hasNoData) {
					// Removes the first four rows wherever the match sits. For example, a six-row
					// list with the match at index 5 keeps its original rows 4 and 5. With fewer
					// than four rows, remove(0) throws once the list is empty, and the rows
					// already removed stay removed.
					for (int i = 0; i < 4; i++) {
						menu.remove(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.menuType);
		dest.writeString(this.menuIcon);
		dest.writeString(this.menuNm);
		dest.writeString(this.menuLinkNm);
		dest.writeString(this.menuLink);
		dest.writeString(this.menuChannelNm);
		dest.writeString(this.menuTokType);

		// The two booleans travel in a SparseBooleanArray keyed 0 for isTitle and 1 for hasMore;
		// createFromParcel reads the same keys.
		SparseBooleanArray b = new SparseBooleanArray();
		b.append(0, this.isTitle);
		b.append(1, this.hasMore);
		dest.writeSparseBooleanArray(b);
	}

	/**
	 * Android finds this field by name when unparceling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static Parcelable.Creator<MenuList> CREATOR = new Parcelable.Creator<MenuList>() {
		@Override
		public MenuList createFromParcel(Parcel source) {

			// Reads in exactly the order writeToParcel wrote; reordering either side would shift
			// every string into the wrong field.
			MenuList item = new MenuList();
			item.setMenuType(source.readString());
			item.setMenuIcon(source.readString());
			item.setMenuCategoryNm(source.readString());
			item.setMenuLinkNm(source.readString());
			item.setMenuLink(source.readString());
			item.setMenuChannelNm(source.readString());
			item.setMenuTokType(source.readString());

			SparseBooleanArray b = source.readSparseBooleanArray();
			// SparseBooleanArray.get returns false for a missing key, so both flags default to
			// false.
			item.setTitle(b.get(0));
			item.setHasMore(b.get(1));

			return item;
		}

		@Override
		public MenuList[] newArray(int size) {
			return new MenuList[size];
		}
	};

	/**
	 * Backed by menuNm; the parcel code and checkBookMarkData reach that field only through this
	 * accessor pair.
	 */
	public String getMenuCategoryNm() {
		return menuNm;
	}

	public String getMenuChannelNm() {
		return menuChannelNm;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public String getMenuLink() {
		return menuLink;
	}

	public String getMenuLinkNm() {
		return menuLinkNm;
	}

	public String getMenuTokType() {
		return menuTokType;
	}

	public String getMenuType() {
		return menuType;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isTitle() {
		return isTitle;
	}

	public void setHasMore(boolean val) {
		hasMore = val;
	}

	public void setMenuCategoryNm(String nm) {
		this.menuNm = nm;
	}

	public void setMenuChannelNm(String nm) {
		this.menuChannelNm = nm;
	}

	public void setMenuIcon(String icon) {
		this.menuIcon = icon;
	}

	public void setMenuLink(String link) {
		this.menuLink = link;
	}

	public void setMenuLinkNm(String nm) {
		this.menuLinkNm = nm;
	}

	public void setMenuTokType(String type) {
		this.menuTokType = type;
	}

	public void setMenuType(String type) {
		this.menuType = type;
	}

	public void setTitle(boolean val) {
		this.isTitle = val;
	}
}
