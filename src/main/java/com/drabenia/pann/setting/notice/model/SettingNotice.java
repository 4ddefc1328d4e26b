/*
 * Holds one page: its number, its size, the total count over all pages and its rows. Numbers start
 * at 0 and the list at null until set. The list screen treats a null list as a page that brought
 * nothing.
 */
package com.drabenia.pann.setting.notice.model;

import java.util.ArrayList;

/**
 * Setting - 공지사항 Class: one page of the notice list.
 */
public class SettingNotice {

	private int page = 0;
	private int itemsPerPage = 0;
	private int totalResults = 0;
	/**
	 * Stays null until set; callers check for null before adding rows.
	 */
	private ArrayList<Notice> list = null;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public ArrayList<Notice> getList() {
		return list;
	}

	public void setList(ArrayList<Notice> list) {
		this.list = list;
	}

	/**
	 * 공지사항 List Class
	 */
	public static class Notice {
		private String id = null;
		private String title = null;
		private String createDt = null;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getCreateDt() {
			return createDt;
		}

		/**
		 * The list screen's ArrayAdapter shows this text, title above date; a missing field prints
		 * as null.
		 */
		@Override
		public String toString() {
			return title + "\n" + createDt;
		}
	}
}
