/*
 * Carries one editor post (writer, channel, category, text fields, tags, link, state strings, and
 * lists of uploads, attachments, talks and thumbnails) and lets Android pass it between components
 * as a Parcelable. writeToParcel flattens fields in a fixed sequence, and CREATOR.createFromParcel
 * reads them back in that same sequence into a fresh instance, so the two must change together.
 * The remaining methods are getters and setters with no checks, and the list getters return the
 * stored list itself, so a caller's changes show up in this object.
 */
package com.drabenia.pann.editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

public class PannEditorInfo implements Parcelable{

	private String writerId = null;
	private String channelName = null;
	private String categoryCode = null;

	private String contentTitle = null;
	private String contentBody = null;
	private String contentTag = null;
	private String subject = null;
	private String summary = null;
	private String coverImage = null;
	private String draftKey  = null;

	private String linkUrl = null;
	/**
	 * uploadFiles, talkList and attachFiles are public as well as exposed by accessors, so code
	 * may assign them directly; they are null until set or unparcelled.
	 */
	public ArrayList<UploadFileData> uploadFiles = null;
	public ArrayList<MyTalk> talkList = null;
	private ArrayList<ThumbImageItem> thumbItems = null;
	public ArrayList<UploadFileData> attachFiles = null;

	private String regDate = null;
	private String modDate = null;
	private String status = null;
	private String publishTime = null;
	private String shareMode = null;

	/**
	 * Shared code constants; nothing in this class compares against them.
	 */
	public static final String CODE_30101 = "30101";
	public static final String CODE_30102 = "30102";

	public void setWriterId(String writerId) {
		this.writerId = writerId;
	}

	public String getDraftKey() {
		return draftKey;
	}

	public String getWriterId() {
		return writerId;
	}

	public ArrayList<UploadFileData> getUploadFiles(){
		return uploadFiles;
	}

	public ArrayList<UploadFileData> getAttachFiles(){
		return attachFiles;
	}

	/**
	 * The order of writes defines the layout: the leading strings, the two upload lists, the link,
	 * the date and state strings, and finally the talk and thumbnail lists. createFromParcel must
	 * read each slot at the same position, or every later field lands in the wrong variable. The
	 * flags argument is not used.
	 */
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
			arg0.writeString(writerId);
			arg0.writeString(channelName);
			arg0.writeString(categoryCode);

			arg0.writeString(contentTitle);
			arg0.writeString(contentBody);
			arg0.writeString(contentTag);
			arg0.writeString(subject);
			arg0.writeString(summary);
			arg0.writeString(draftKey);
			// writeTypedList asks each UploadFileData to write itself, so that class's own parcel
			// layout is nested inside this one.
			arg0.writeTypedList(uploadFiles);
			arg0.writeTypedList(attachFiles);
			arg0.writeString(linkUrl);

			arg0.writeString(regDate);
			arg0.writeString(modDate);
			// publishTime is written before status and the reader mirrors this, so swapping only
			// one side would exchange their values.
			arg0.writeString(publishTime);
			arg0.writeString(status);
			arg0.writeString(shareMode);

			arg0.writeTypedList(talkList);
			arg0.writeTypedList(thumbItems);
	}

	/**
	 * Leaves every field null; callers fill it through setters, and createFromParcel starts from
	 * it before overwriting the parcelled fields.
	 */
	public PannEditorInfo (){

	}

	/**
	 * Android looks up this static field by name to rebuild instances; newArray only sizes an
	 * empty array.
	 */
	public static final Parcelable.Creator<PannEditorInfo> CREATOR
		= new Parcelable.Creator<PannEditorInfo>() {

			public PannEditorInfo createFromParcel(Parcel in) {
				PannEditorInfo mPannEditorInfo = new PannEditorInfo();
				mPannEditorInfo.writerId = in.readString();
				mPannEditorInfo.channelName = in.readString();
				mPannEditorInfo.categoryCode = in.readString();

				mPannEditorInfo.contentTitle = in.readString();
				mPannEditorInfo.contentBody = in.readString();
				mPannEditorInfo.contentTag = in.readString();
				mPannEditorInfo.subject = in.readString();
				mPannEditorInfo.summary = in.readString();
				mPannEditorInfo.draftKey = in.readString();
				// Each list is created empty here so readTypedList has one to fill, using the
				// element type's CREATOR, which must match the type that was written.
				mPannEditorInfo.uploadFiles = new ArrayList<UploadFileData>();
				in.readTypedList(mPannEditorInfo.uploadFiles, UploadFileData.CREATOR);
				mPannEditorInfo.attachFiles = new ArrayList<UploadFileData>();
				in.readTypedList(mPannEditorInfo.attachFiles, UploadFileData.CREATOR);
				mPannEditorInfo.linkUrl = in.readString();

				mPannEditorInfo.regDate = in.readString();
				mPannEditorInfo.modDate = in.readString();
				mPannEditorInfo.publishTime = in.readString();
				mPannEditorInfo.status = in.readString();
				mPannEditorInfo.shareMode = in.readString();

				mPannEditorInfo.talkList = new ArrayList<MyTalk>();
				// ThumbImageItem.CREATOR calls that class's Parcel constructor, so its field order
				// also governs what is read here.
				in.readTypedList(mPannEditorInfo.talkList, MyTalk.CREATOR);
				// thumb
				mPannEditorInfo.thumbItems = new ArrayList<ThumbImageItem>();
                in.readTypedList(mPannEditorInfo.thumbItems, ThumbImageItem.CREATOR);

				return mPannEditorInfo;
			}

			public PannEditorInfo[] newArray(int size) {
				return new PannEditorInfo[size];
			}
		};
		public String getCategoryCode() {
			return categoryCode;
		}
		public String getContentTitle() {
			return contentTitle;
		}
		public String getContentBody() {
			return contentBody;
		}
		public String getContentTag() {
			return contentTag;
		}
		public String getCoverImage() {
			return coverImage;
		}
		public String getStatus() {
			return status;
		}
		public String getShareMode() {
			return shareMode;
		}

		public String getSubject() {
			return subject;
		}
		public String getSummary() {
			return summary;
		}
		public String getRegDate() {
			return regDate;
		}
		public String getPublishTime() {
			return publishTime;
		}
		public String getModDate() {
			return modDate;
		}

		public ArrayList<ThumbImageItem> getThumbItems() {
			return thumbItems;
		}

		public void setDraftKey(String draftKey) {
			this.draftKey = draftKey;
		}
		public String getLinkUrl() {
			return linkUrl;
		}

		public void setCategoryCode(String categoryCode) {
			this.categoryCode = categoryCode;
		}

		public void setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
		}

		public void setContentBody(String contentBody) {
			this.contentBody = contentBody;
		}

		public void setContentTag(String contentTag) {
			this.contentTag = contentTag;
		}

		public void setCoverImage(String coverImage) {
			this.coverImage = coverImage;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setShareMode(String shareMode) {
			this.shareMode = shareMode;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setRegDate(String regDate) {
			this.regDate = regDate;
		}

		public void setPublishTime(String publishTime) {
			this.publishTime = publishTime;
		}

		public void setModDate(String modDate) {
			this.modDate = modDate;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}
		public ArrayList<MyTalk> getTalkList() {
			return talkList;
		}
		public String getChannelName() {
			return channelName;
		}

		public void setTalkList(ArrayList<MyTalk> talkList) {
			this.talkList = talkList;
		}
		public void setUploadFiles(ArrayList<UploadFileData> uploadFiles) {
			this.uploadFiles = uploadFiles;
		}

		public void setAttachFiles(ArrayList<UploadFileData> attachFiles) {
			this.attachFiles = attachFiles;
		}

		public void setChannelName(String channelName) {
			this.channelName = channelName;
		}

		public void setThumbItems(ArrayList<ThumbImageItem> thumbItems) {
			this.thumbItems = thumbItems;
		}

		/**
		 * Returns 0 because no file descriptors are declared among the contents.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
}
