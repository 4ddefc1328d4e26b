/*
 * Stores one photo in an upload: its key, local file path, three urls, title, MIME type, file
 * name, an int state and a file size, and passes it through a Parcel. writeToParcel and
 * createFromParcel handle the same ten fields in the same order, eight strings followed by the int
 * and then the long. The two lists must change together, or every field read after the first
 * mismatch shifts.
 */
package com.drabenia.pann.editor.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadingPhotoData implements Parcelable
{
    private String photoKey = null;
    private String filePath = null;
    private String thumbnailUrl = null;
    private String originalUrl = null;
    private String resizedUrl = null;
    private String title = null;
    private String mimeType = null;
    private String fileName = null;
    /**
     * 0 until it is set or read from a parcel.
     */
    private int state = 0;
    /**
     * Stored as a long, so the parcel uses writeLong and readLong for it rather than the int
     * calls.
     */
    private long fileSize = 0;

    public static final Parcelable.Creator<UploadingPhotoData> CREATOR = new Parcelable.Creator<UploadingPhotoData>()
    {
        // Reads the fields in exactly the order writeToParcel writes them. A string written as
        // null comes back as null.
        public UploadingPhotoData createFromParcel(Parcel p)
        {
            UploadingPhotoData item = new UploadingPhotoData();
            item.setPhotoKey(p.readString());
            item.setFilePath(p.readString());
            item.setThumbnailUrl(p.readString());
            item.setOriginalUrl(p.readString());
            item.setResizedUrl(p.readString());
            item.setTitle(p.readString());
            item.setMimeType(p.readString());
            item.setFileName(p.readString());
            item.setState(p.readInt());
            item.setFileSize(p.readLong());

            return item;
        }

        // Required by the Parcelable contract for arrays; every slot starts as null.
        public UploadingPhotoData[] newArray(int size)
        {
            return new UploadingPhotoData[size];
        }
    };

    /**
     * 0 means no file descriptors are among the parcelled contents.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * flags is not used. The ten fields are written in a fixed order that createFromParcel
     * mirrors.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(photoKey);
        dest.writeString(filePath);
        dest.writeString(thumbnailUrl);
        dest.writeString(originalUrl);
        dest.writeString(resizedUrl);
        dest.writeString(title);
        dest.writeString(mimeType);
        dest.writeString(fileName);
        dest.writeInt(state);
        dest.writeLong(fileSize);
    }

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }
    public String getResizedUrl()
    {
        return resizedUrl;
    }
    public String getOriginalUrl()
    {
        return originalUrl;
    }
    public String getFilePath()
    {
        return filePath;
    }
    public String getPhotoKey()
    {
        return photoKey;
    }
    public String getTitle()
    {
        return title;
    }
    public String getMimeType()
    {
        return mimeType;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }
    public void setResizedUrl(String resizeddUrl)
    {
        this.resizedUrl = resizeddUrl;
    }
    public void setOriginalUrl(String originalUrl)
    {
        this.originalUrl = originalUrl;
    }
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }
    public void setPhotoKey(String photoKey)
    {
        this.photoKey = photoKey;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public int getState()
    {
        return state;
    }
    public String getFileName()
    {
        return fileName;
    }
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    public void setState(int state)
    {
        this.state = state;
    }

    public long getFileSize()
    {
        return fileSize;
    }
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }
}
