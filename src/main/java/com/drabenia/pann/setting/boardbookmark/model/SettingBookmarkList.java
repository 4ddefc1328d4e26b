/*
 * Holds one page of a bookmark listing: the page number, the page size, the total result count and
 * the entries on that page. Each entry carries an id, a category code and name, a channel id and
 * name, an order number, a link and svcGb. Every accessor reads or writes one field directly, with
 * no validation. Until a setter runs, the ints stay 0 and the references stay null.
 */
package com.drabenia.pann.setting.boardbookmark.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Setting - 즐겨찾기 Class
 */
public class SettingBookmarkList {

	/** 페이지 */
	private int page = 0;

	/** 페이지시 아이템수 */
	private int itemsPerPage = 0;

	/** 총 아이템수 */
	private int totalResults = 0;

	/** 즐겨찾기 List */
	private ArrayList<ItemList> list = null;

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	/**
	 * Returns null until setList has been called, so callers must check for null before iterating.
	 */
	public ArrayList<ItemList> getList() {
		return list;
	}

	public int getPage() {
		return page;
	}

	public int getTotalResults() {
		return totalResults;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public void setList(ArrayList<ItemList> list) {
		this.list = list;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	/**
	 * 즐겨찾기 List Class
	 */
	public static class ItemList implements Serializable {

		/**
		 * A fixed version id keeps serialized entries readable across builds as long as the fields
		 * stay compatible. Only ItemList is Serializable; the outer paging class is not.
		 */
		private static final long serialVersionUID = 1L;

		/** 즐겨찾기ID */
		private String bookmarkId = null;

		/** 카테고리코드 */
		private String cateCd = null;

		/** 카테고리명 */
		private String cateNm = null;

		/** 채널ID */
		private String channelId = null;

		/** 채널명 */
		private String channelNm = null;

		/** 순서 */
		private int orderNum = 0;

		/** 북마크링크 */
		private String link = null;

		private String svcGb = null;

		public String getBookmarkId() {
			return bookmarkId;
		}

		public String getCateCd() {
			return cateCd;
		}

		public String getCateNm() {
			return cateNm;
		}

		public String getChannelId() {
			return channelId;
		}

		public String getChannelNm() {
			return channelNm;
		}

		public String getLink() {
			return link;
		}

		/**
		 * Stays 0 when the source never set it, so every unset entry shares the same order value.
		 */
		public int getOrderNum() {
			return orderNum;
		}

		public String getSvcGb() {
			return svcGb;
		}

		public void setBookmarkId(String bookmarkId) {
			this.bookmarkId = bookmarkId;
		}

		public void setCateCd(String cateCd) {
			this.cateCd = cateCd;
		}

		public void setCateNm(String cateNm) {
			this.cateNm = cateNm;
		}

		public void setChannelId(String channelId) {
			this.channelId = channelId;
		}

		public void setChannelNm(String channelNm) {
			this.channelNm = channelNm;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setSvcGb(String svcGb) {
			this.svcGb = svcGb;
		}

		public void setOrderNum(int orderNum) {
			this.orderNum = orderNum;
		}
	}

}
