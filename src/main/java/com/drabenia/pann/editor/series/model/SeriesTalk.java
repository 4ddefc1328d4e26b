/*
 * Holds one page of a paged talk listing (page number, page size, total result count and the
 * MyTalk items on that page) and carries it through a Parcel. writeToParcel writes the three ints
 * and then the typed list, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package com.drabenia.pann.editor.series.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 나만의 대화 목록 데이터
 */
 
public class SeriesTalk implements Parcelable {

	//페이지 번호
	private int page = 0;
	//페이지 당 아이템
	private int itemsPerPage = 0;
	//전체 결과 수
	private int totalResults = 0;
	//상세 데이터 리스트 (null 가능)
	private ArrayList<MyTalk> seriesList = new ArrayList<MyTalk>();



	public int getItemsPerPage() {
		return itemsPerPage;
	}


	public ArrayList<MyTalk> getMyTalkList() {
		return seriesList;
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
 
 
	/**
	 * Stores the caller's list reference without copying it, so later changes the caller makes to
	 * that list show here too.
	 */
	public void setMyTalkList(ArrayList<MyTalk> itemList) {
		this.seriesList = itemList;
	}
 
	public void setPage(int page) {
		this.page = page;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}


	@Override
	public int describeContents() {
		return 0;
	}
 
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.page);
		dest.writeInt(this.itemsPerPage);
		dest.writeInt(this.totalResults);
		dest.writeTypedList(seriesList);
	}

	public static Parcelable.Creator<SeriesTalk> CREATOR = new Parcelable.Creator<SeriesTalk>() {
		 
	    public SeriesTalk createFromParcel(Parcel in) {
	    	SeriesTalk item = new SeriesTalk();
	    	 
	    	item.page = in.readInt();
	    	item.itemsPerPage = in.readInt();
	    	item.totalResults = in.readInt();
	    	
	    	// readTypedList fills the list it is given, so a new empty list is made first. Each
	    	// item is rebuilt by MyTalk.CREATOR.
	    	item.seriesList = new ArrayList<MyTalk>();
	    	in.readTypedList(item.seriesList, MyTalk.CREATOR);
	    	
	        return item;
	    }
	 
	    public SeriesTalk[] newArray(int size) {
	        return new SeriesTalk[size];
	    }
	};

}
