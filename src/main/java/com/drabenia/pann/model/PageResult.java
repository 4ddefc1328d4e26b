/*
 * Plain holder for a paged response header: current page, page size, total and row counts, last
 * page, a result code and message, and limits for image size, image count and series count. Every
 * value starts at zero or null and changes only through its setter. The three limit fields have
 * setters but no getters in this class, so they cannot be read back through it.
 */
package com.drabenia.pann.model;

/** 페이징 헤더 */
public class PageResult {
	private int page = 0;
	private int pageSize = 0;
	private int totalCount = 0;
	private int lastPage = 0;
	private int rowCount = 0;
	private int resultCode = 0;
	private String message = null;
	// editor write-form limits that go with the page/pageSize/message ones
	private int imageMaxSize = 0;
	private int imageMaxCount = 0;
	private int seriesMaxCount = 0;
	
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setPage(int page) {
		this.page = page;
	}
	
	public int getPage() {
		return page;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public int getPageSize() {
		return pageSize;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setImageMaxSize(int imageMaxSize) {
		this.imageMaxSize = imageMaxSize;
	}

	public void setImageMaxCount(int imageMaxCount) {
		this.imageMaxCount = imageMaxCount;
	}

	public void setSeriesMaxCount(int seriesMaxCount) {
		this.seriesMaxCount = seriesMaxCount;
	}
}
