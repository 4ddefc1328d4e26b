/*
 * Describes one gallery image (ids, dates, urls, size, type, caption, tag, sort position,
 * selection and an attached upload state), sorts newest-first, and passes between Android
 * components as a Parcelable. Several constructors fill different subsets of fields and leave the
 * rest at Java defaults. writeToParcel and the Parcel constructor must list fields in the same
 * order, because the parcel holds only positions, not names.
 */
package com.drabenia.pann.editor.photobox.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import com.drabenia.pann.editor.upload.UploadingPhotoData;

public class ThumbImageItem implements Comparable<ThumbImageItem>, Parcelable {

    private long mediaKey;
    private long dateTaken;
    private String caption;
    private String legacyUrl;
    private String originalUrl;
    private String thumbUrl;
    private String imagePath;

    private int orientation;
    private int sortIndex;
    /**
     * Selection starts false in every constructor; only setSelected and unparcelling change it.
     */
    private boolean selected = false;
    private String tagText;
    private int width;
    private int height;
    private long fileSize;
    private String mimeType;
    private String extra;
    private UploadingPhotoData uploadData;
    private String bucketName;
    private String folderName;

    /**
     * Fills the identifying, date and display fields used for sorting; width, height, fileSize,
     * mimeType and extra stay at 0 or null.
     */
    public ThumbImageItem(long mediaKey, int orientation, String caption, String legacyUrl, String originalUrl,
                          long dateTaken, int sortIndex, String tagText) {
        this.mediaKey = mediaKey;
        this.orientation = orientation;
        this.caption = caption;
        this.legacyUrl = legacyUrl;
        this.originalUrl = originalUrl;
        this.dateTaken = dateTaken;
        this.tagText = tagText;
        this.sortIndex = sortIndex;
        this.selected = false;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getCaption() {
        return caption;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    @Deprecated
    public void setLegacyUrl(String legacyUrl) {
        this.legacyUrl = legacyUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTagText() {
        return tagText;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getMediaKey() {
        return mediaKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getWidth() {
        return width;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    @Deprecated
    public String getLegacyUrl() {
        return legacyUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public UploadingPhotoData getUploadData() {
        return uploadData;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * selected travels inside a one-entry SparseBooleanArray under key 0 rather than as a plain
     * int, and the reader pulls it back with get(0). The ints come next, then the longs, then the
     * strings, then the nested upload state.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        SparseBooleanArray array = new SparseBooleanArray();
        array.append(0, selected);

        out.writeSparseBooleanArray(array);
        out.writeInt(orientation);
        out.writeInt(sortIndex);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(mediaKey);
        out.writeLong(dateTaken);
        out.writeLong(fileSize);
        out.writeString(caption);
        out.writeString(legacyUrl);
        out.writeString(originalUrl);
        out.writeString(tagText);
        out.writeString(mimeType);
        out.writeString(extra);
        // writeParcelable records the class name before the object, so the reader needs a class
        // loader that can resolve UploadingPhotoData; a null value is written and read back as
        // null.
        out.writeParcelable(uploadData, 0);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setUploadData(UploadingPhotoData uploadData) {
        this.uploadData = uploadData;
    }

    /**
     * Orders by dateTaken descending so a sorted list starts with the newest photo: with this=200
     * and item=100 it returns -1, putting this item first. Comparing instead of subtracting avoids
     * narrowing a long difference to int, which could flip the sign. Items with equal dates,
     * including those from constructors that leave dateTaken at 0, compare as 0.
     */
    @Override
    public int compareTo(ThumbImageItem item) {
        long a = this.dateTaken;
        long b = item.dateTaken;

        if (a > b) {
            return -1;
        } else if (a < b) {
            return 1;
        } else {
            return 0;
        }
    }

    public static final Parcelable.Creator<ThumbImageItem> CREATOR  = new Parcelable.Creator<ThumbImageItem>() {
        @Override
        public ThumbImageItem createFromParcel(Parcel in) {
            return new ThumbImageItem(in);
        }

        @Override
        public ThumbImageItem[] newArray(int size) {
            return new ThumbImageItem[size];
        }
    };

    /**
     * Used where no media key or date is given: mediaKey, dateTaken and sortIndex stay 0, so all
     * such items tie under compareTo.
     */
    public ThumbImageItem(long fileSize, int orientation, String caption, String legacyUrl, String originalUrl, String mimeType, String extra) {
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.extra = extra;
        this.orientation = orientation;
        this.caption = caption;
        this.legacyUrl = legacyUrl;
        this.originalUrl = originalUrl;
        this.width = 0;
    }

    /**
     * Same as the first constructor but without legacyUrl, which stays null.
     */
    public ThumbImageItem(long mediaKey, int orientation, String caption, String originalUrl, long dateTaken, int sortIndex, String tagText) {
        this.mediaKey = mediaKey;
        this.orientation = orientation;
        this.caption = caption;
        this.originalUrl = originalUrl;
        this.dateTaken = dateTaken;
        this.tagText = tagText;
        this.sortIndex = sortIndex;
        this.selected = false;
    }

    /**
     * caption and legacyUrl start as empty strings rather than null; every other field keeps its
     * default.
     */
    public ThumbImageItem() {
        this.legacyUrl = "";
        this.caption = "";
    }

    /**
     * Mirrors writeToParcel slot by slot; array.get(0) gives false if the key is absent.
     */
    public ThumbImageItem(Parcel in) {
        SparseBooleanArray array = in.readSparseBooleanArray();
        this.selected = array.get(0);

        this.orientation = in.readInt();
        this.sortIndex = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.mediaKey  = in.readLong();
        this.dateTaken = in.readLong();
        this.fileSize = in.readLong();
        this.caption = in.readString();
        this.legacyUrl = in.readString();
        this.originalUrl = in.readString();
        this.tagText = in.readString();
        this.mimeType = in.readString();
        this.extra = in.readString();
        this.uploadData = in.readParcelable(UploadingPhotoData.class.getClassLoader());
    }

    @Override
    public int describeContents () {
        return 0;
    }
}
