/*
 * Carries one reply upload between Android components as a Parcelable: the target post id, the
 * nickname, an optional parent reply id, an extra text slot and the list of upload items.
 * writeToParcel and CREATOR.createFromParcel must handle the fields in the same order: nickname,
 * pannId, parentReplyId, extraText, then the typed list.
 */
package com.drabenia.pann.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

public class PannReplyInfo implements Parcelable{
    private String pannId = null;
    private String nickname = null;
    private String parentReplyId = null;
    private String extraText = null;
    public ArrayList<UploadFileData> uploadFiles = null;

    /**
     * Rebuilds an instance in exactly the order writeToParcel wrote it. All four fields are plain
     * strings, so swapping any two readString calls would quietly put one field's value into
     * another.
     */
    public static final Creator<PannReplyInfo> CREATOR = new Creator<PannReplyInfo>() {
        @Override
        public PannReplyInfo createFromParcel(Parcel src) {
            PannReplyInfo info = new PannReplyInfo();

            info.nickname = src.readString();
            info.pannId = src.readString();
            info.parentReplyId = src.readString();
            info.extraText = src.readString();

            // A fresh list is created here, so an instance rebuilt from a parcel never has a null
            // uploadFiles, even though the field itself starts as null.
            info.uploadFiles = new ArrayList<UploadFileData>();
            src.readTypedList(info.uploadFiles, UploadFileData.CREATOR);

            return info;
        }

        @Override
        public PannReplyInfo[] newArray(int size) {
            return new PannReplyInfo[size];
        }
    };

    /**
     * Returning 0 declares that none of the parcelled fields are special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel src, int i) {
        src.writeString(nickname);
        src.writeString(pannId);
        src.writeString(parentReplyId);
        src.writeString(extraText);

        src.writeTypedList(uploadFiles);
    }

    public String getNickname() {
        return nickname;
    }

    public String getPannId() {
        return pannId;
    }

    public String getParentReplyId() {
        return parentReplyId;
    }

    public ArrayList<UploadFileData> getUploadFiles() {
        return uploadFiles;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPannId(String pannId) {
        this.pannId = pannId;
    }

    public void setParentReplyId(String parentReplyId) {
        this.parentReplyId = parentReplyId;
    }

    public void setUploadFiles(ArrayList<UploadFileData> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }
}
