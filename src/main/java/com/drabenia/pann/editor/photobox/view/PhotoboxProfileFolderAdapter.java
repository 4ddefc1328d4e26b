/*
 * Builds the album list rows for PhotoboxProfileActivity, one photobox_folder_list_row per
 * AlbumItem, showing its thumbnail, bucket name and photo count. Recycled rows reuse the
 * ProfileFolderViewHolder stored in their tag instead of looking up child views again. Tapping a
 * row sends the album's bucket name and id to the activity's onBucketSelected. The adapter works
 * on the caller's list directly, and clear() empties that list and then forgets it.
 */
package com.drabenia.pann.editor.photobox.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenia.pann.R;

import java.util.ArrayList;

public class PhotoboxProfileFolderAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Null once clear() has run; getCount then returns 0 and getItem returns null.
     */
    private ArrayList<PhotoboxProfileActivity.AlbumItem> folders = null;

    public PhotoboxProfileFolderAdapter(Context context, ArrayList<PhotoboxProfileActivity.AlbumItem> folders) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return folders == null ? 0 : folders.size();
    }

    @Override
    public PhotoboxProfileActivity.AlbumItem getItem(int position) {
        return folders == null ? null : folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ProfileFolderViewHolder holder = null;

        // Inflation and holder creation happen only when there is no convertView to reuse;
        // otherwise the holder comes back from the tag.
        if (v == null) {
            v = inflater.inflate(R.layout.photobox_folder_list_row, null);
            holder = new ProfileFolderViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ProfileFolderViewHolder)v.getTag();
        }

        PhotoboxProfileActivity.AlbumItem item = folders.get(position);
        if (item == null) return null;

        // The thumbnail's original URL is parsed and loaded into the photo view, with the
        // highlight drawable as placeholder.
        Glide.with(context)
                .load(Uri.parse(item.thumbnail.getOriginalUrl()))
                .placeholder(R.drawable.highlight)
                .into(holder.photo);

        // 버킷 이름
        holder.folderNameView.setText(TextUtils.isEmpty(item.bucketName) ? "0" : item.bucketName);

        // 버킷별 사진 개수
        holder.countView.setText(String.valueOf(item.photoCount));

        // A fresh listener on every bind keeps a recycled row tied to the album now at this
        // position.
        v.setOnClickListener(new ProfileFolderClickListener(item.bucketName, item.bucketId));

        return v;
    }

    /**
     * Empties the caller's list itself, then sets the field to null.
     */
    public void clear() {
        if (folders != null) {
            folders.clear();
            folders = null;
        }
    }

    private class ProfileFolderViewHolder {
        private ImageView photo = null;
        private TextView folderNameView = null;
        private TextView countView = null;

        public ProfileFolderViewHolder(View layout) {
            photo = (ImageView)layout.findViewById(R.id.photo);
            folderNameView = (TextView)layout.findViewById(R.id.folder_nm);
            countView = (TextView)layout.findViewById(R.id.count);
        }
    }

    private class ProfileFolderClickListener implements View.OnClickListener {

        private String folderName = null;
        private int folderIndex = 0;

        public ProfileFolderClickListener(String folderName, int folderIndex) {
            this.folderName = folderName;
            this.folderIndex = folderIndex;
        }

        @Override
        public void onClick(View view) {
            // Only a PhotoboxProfileActivity context receives the selection; any other context
            // ignores the tap.
            if (context instanceof PhotoboxProfileActivity) {
                ((PhotoboxProfileActivity)context).onBucketSelected(folderName, folderIndex);
            }
        }
    }
}
