package com.drabenia.pann.editor.series.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * 나만의 대화 목록 아이템.
 */
public class MyTalk implements Parcelable {

    private String seriesId = "";//Series id
	private String pannId = "";//Pann id
	private String title = null;//talk 제목
	private boolean selected = false;//체크 유무
	
	/**
	 * @return the pannId
	 */
	public String getPannId() {
		return pannId;
	}

	/**
	 * @return the seriesId
	 */
	public String getSeriesId() {
		return seriesId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}
 
	/**
	 * @param pannId the pannId to set
	 */
	public void setPannId(String pannId) {
		this.pannId = pannId;
	} 
 
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * @param seriesId the id to set
	 */
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match createFromParcel exactly: seriesId, pannId, title, then the
		// selection flag.
		dest.writeString(this.seriesId);
		dest.writeString(this.pannId);
		dest.writeString(this.title);
		
		// The selection flag is wrapped in a SparseBooleanArray under key 0. The reader looks up
		// key 0, so both sides must use the same key.
		SparseBooleanArray s = new SparseBooleanArray();
		s.append(0, this.selected);
		dest.writeSparseBooleanArray(s);
		
	}

	public static Parcelable.Creator<MyTalk> CREATOR = new Parcelable.Creator<MyTalk>() {
		 
	    public MyTalk createFromParcel(Parcel in) {
	    	MyTalk item = new MyTalk();
	    	 
	    	item.seriesId = in.readString();
	    	item.pannId = in.readString();
	    	item.title = in.readString();
	    	
	    	SparseBooleanArray s= in.readSparseBooleanArray();
	    	// If key 0 is absent, SparseBooleanArray.get returns false, so the item reads back as
	    	// unselected.
	    	item.selected = s.get(0);
	    	
	        return item;
	    }
	 
	    public MyTalk[] newArray(int size) {
	        return new MyTalk[size];
	    }
	};
}
