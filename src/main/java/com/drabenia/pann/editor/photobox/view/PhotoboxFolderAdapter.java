/*
 * Builds the rows of a folder list, one photobox_folder_list_row per PhotoboxActivity.PhotoBucket,
 * showing the bucket's cover image, name and photo count. Row views are recycled through a
 * FolderViewHolder kept in each view's tag, so findViewById runs only when a row is first
 * inflated. Tapping a row hands the bucket's name and id to the hosting PhotoboxActivity through
 * selectBucket. The adapter holds the caller's list by reference, and clear() empties that same
 * list.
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

public class PhotoboxFolderAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Becomes null after clear(); getCount then reports 0 and getItem returns null.
     */
    private ArrayList<PhotoboxActivity.PhotoBucket> folders = null;

    public PhotoboxFolderAdapter(Context context, ArrayList<PhotoboxActivity.PhotoBucket> folders) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return folders == null ? 0 : folders.size();
    }

    @Override
    public PhotoboxActivity.PhotoBucket getItem(int position) {
        return folders == null ? null : folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        FolderViewHolder holder = null;

        // Only a freshly inflated row builds a holder; a recycled convertView already carries one
        // in its tag, so both branches leave holder pointing at this row's child views.
        if (v == null) {
            v = inflater.inflate(R.layout.photobox_folder_list_row, null);
            holder = new FolderViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (FolderViewHolder)v.getTag();
        }

        PhotoboxActivity.PhotoBucket item = folders.get(position);
        if (item == null) return null;

        // The cover's original URL is loaded into the row's photo, with the highlight drawable
        // shown while it loads.
        Glide.with(context)
                .load(Uri.parse(item.cover.getOriginalUrl()))
                .placeholder(R.drawable.highlight)
                .into(holder.photo);

        // 버킷 이름
        holder.folderNameView.setText(TextUtils.isEmpty(item.bucketName) ? "0" : item.bucketName);

        // 버킷별 사진 개수
        holder.countView.setText(String.valueOf(item.count));

        // A new listener is set on every bind, so a recycled row reports the bucket it now shows
        // rather than the one it showed before.
        v.setOnClickListener(new FolderClickListener(item.bucketName, item.bucketId));

        return v;
    }

    /**
     * Empties the list the caller passed in, then drops the reference so the count falls to 0.
     */
    public void clear() {
        if (folders != null) {
            folders.clear();
            folders = null;
        }
    }

    private class FolderViewHolder {
        private ImageView photo = null;
        private TextView folderNameView = null;
        private TextView countView = null;

        public FolderViewHolder(View layout) {
            photo = (ImageView)layout.findViewById(R.id.photo);
            folderNameView = (TextView)layout.findViewById(R.id.folder_nm);
            countView = (TextView)layout.findViewById(R.id.count);
        }
    }

    private class FolderClickListener implements View.OnClickListener {

        private String folderName = null;
        private int folderIndex = 0;

        public FolderClickListener(String folderName, int folderIndex) {
            this.folderName = folderName;
            this.folderIndex = folderIndex;
        }

        @Override
        public void onClick(View view) {
            // Clicks are forwarded only when the adapter was built with a PhotoboxActivity
            // context; with any other context a tap does nothing.
            if (context instanceof PhotoboxActivity) {
                ((PhotoboxActivity)context).selectBucket(folderName, folderIndex);
            }
        }
    }
}
