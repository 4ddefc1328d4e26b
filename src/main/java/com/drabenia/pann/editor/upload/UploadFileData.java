/*
 * Holds one block of an upload, made of a type code, its text and an optional thumbnail item, and
 * carries it across a Parcel. Writing and reading use the order type, text, thumbnail, and the two
 * must stay in step.
 */
package com.drabenia.pann.editor.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabenia.pann.editor.photobox.model.ThumbImageItem;

public class UploadFileData implements Parcelable
{
    /**
     * Type codes returned by getType. TempSaveListAdapter reads text from TEXT blocks and the
     * thumbnail from IMAGE blocks, and skips PROFILE_IMAGE blocks.
     */
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int PROFILE_IMAGE = 2;

    /**
     * A new object starts as TEXT, with no text and no thumbnail.
     */
    private int type = TEXT;
    private String text = null;
    private ThumbImageItem thumbImageItem = null;

    public static final Parcelable.Creator<UploadFileData> CREATOR = new Parcelable.Creator<UploadFileData>()
    {
        @Override
        public UploadFileData createFromParcel(Parcel source)
        {
            UploadFileData data = new UploadFileData();
            data.setType(source.readInt());
            data.setText(source.readString());

            // The ThumbImageItem class loader is needed to rebuild the nested parcelable. A null
            // thumbnail written by writeToParcel comes back as null.
            ThumbImageItem thumbImageItem = (ThumbImageItem)source.readParcelable(ThumbImageItem.class.getClassLoader());
            data.setThumbImageItem(thumbImageItem);

            return data;
        }

        @Override
        public UploadFileData[] newArray(int size)
        {
            return new UploadFileData[size];
        }
    };

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeParcelable(this.thumbImageItem, 0);
    }

    public String getText()
    {
        return this.text;
    }

    public ThumbImageItem getThumbImageItem()
    {
        return this.thumbImageItem;
    }

    public int getType()
    {
        return this.type;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setThumbImageItem(ThumbImageItem thumbImageItem)
    {
        this.thumbImageItem = thumbImageItem;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
