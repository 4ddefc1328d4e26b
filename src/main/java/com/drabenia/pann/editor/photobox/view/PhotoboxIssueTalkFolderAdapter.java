/*
 * Supplies the folder list rows for PhotoboxIssueTalkActivity, turning each Bucket into one
 * photobox_folder_list_row that shows its thumbnail, name and photo count. An
 * IssueTalkFolderViewHolder stored in the view tag lets recycled rows skip the findViewById
 * lookups. Each bind attaches a listener that passes the bucket's name and id to the activity's
 * onBucketSelected. The bucket list is the caller's own list, and clear() empties it before
 * dropping it.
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

public class PhotoboxIssueTalkFolderAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Null after clear(); getCount then returns 0 and getItem returns null.
     */
    private ArrayList<PhotoboxIssueTalkActivity.Bucket> folders = null;

    public PhotoboxIssueTalkFolderAdapter(Context context, ArrayList<PhotoboxIssueTalkActivity.Bucket> folders) {
        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return folders == null ? 0 : folders.size();
    }

    @Override
    public PhotoboxIssueTalkActivity.Bucket getItem(int position) {
        return folders == null ? null : folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        IssueTalkFolderViewHolder holder = null;

        // A new row gets a holder built and stored as its tag; a recycled row reuses the holder
        // found in its tag.
        if (v == null) {
            v = inflater.inflate(R.layout.photobox_folder_list_row, null);
            holder = new IssueTalkFolderViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (IssueTalkFolderViewHolder)v.getTag();
        }

        PhotoboxIssueTalkActivity.Bucket item = folders.get(position);
        if (item == null) return null;

        // Glide fills the row's photo from the bucket thumbnail's original URL, showing the
        // highlight drawable until the image arrives.
        Glide.with(context)
                .load(Uri.parse(item.thumbnail.getOriginalUrl()))
                .placeholder(R.drawable.highlight)
                .into(holder.photo);

        // 버킷 이름
        holder.folderNameView.setText(TextUtils.isEmpty(item.bucketName) ? "0" : item.bucketName);

        // 버킷별 사진 개수
        holder.countView.setText(String.valueOf(item.count));

        // The listener is replaced on each bind so that a recycled row reports the bucket at its
        // current position.
        v.setOnClickListener(new IssueTalkFolderClickListener(item.bucketName, item.bucketId));

        return v;
    }

    /**
     * Clears the list shared with the caller, not a copy, then nulls the field.
     */
    public void clear() {
        if (folders != null) {
            folders.clear();
            folders = null;
        }
    }

    private class IssueTalkFolderViewHolder {
        private ImageView photo = null;
        private TextView folderNameView = null;
        private TextView countView = null;

        public IssueTalkFolderViewHolder(View layout) {
            photo = (ImageView)layout.findViewById(R.id.photo);
            folderNameView = (TextView)layout.findViewById(R.id.folder_nm);
            countView = (TextView)layout.findViewById(R.id.count);
        }
    }

    private class IssueTalkFolderClickListener implements View.OnClickListener {

        private String folderName = null;
        private int folderIndex = 0;

        public IssueTalkFolderClickListener(String folderName, int folderIndex) {
            this.folderName = folderName;
            this.folderIndex = folderIndex;
        }

        @Override
        public void onClick(View view) {
            // Nothing happens on tap unless the adapter's context is a PhotoboxIssueTalkActivity.
            if (context instanceof PhotoboxIssueTalkActivity) {
                ((PhotoboxIssueTalkActivity)context).onBucketSelected(folderName, folderIndex);
            }
        }
    }
}
