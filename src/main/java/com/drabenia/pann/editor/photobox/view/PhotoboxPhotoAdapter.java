/*
 * Feeds a photo grid in which each ThumbImageItem becomes a square row sized to a quarter of the
 * screen width less a 9 dp margin, with a check mark for selected items and a GIF badge for GIF
 * URLs. Rows are recycled through a PhotoViewHolder kept in the view tag. A tap looks the item up
 * by position and passes it, with the row's check-mark view, to whichever host activity the
 * context is: PhotoboxActivity, PhotoboxProfileActivity or PhotoboxIssueTalkActivity. setChecked,
 * isChecked and toggleChecked keep the check mark's visibility and its Boolean tag in step.
 */
package com.drabenia.pann.editor.photobox.view;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.util.DeviceUtil;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;

import java.util.ArrayList;

public class PhotoboxPhotoAdapter extends BaseAdapter {

    private Context context = null;
    private ArrayList<ThumbImageItem> items = null;
    private ArrayList<ThumbImageItem> selected = new ArrayList<ThumbImageItem>();
    private LayoutInflater inflater = null;
    private boolean checkable = false;
    /**
     * Side length in pixels of each thumbnail, computed once in the constructor by getThumbSize.
     */
    public int thumbSize = 0;

    public PhotoboxPhotoAdapter(Context context, ArrayList<ThumbImageItem> items, ArrayList<ThumbImageItem> selected, boolean checkable) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.checkable = checkable;
        inflater = LayoutInflater.from(context);
        thumbSize = getThumbSize();
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public ThumbImageItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PhotoViewHolder holder = null;

        if (v == null) {
            v = inflater.inflate(R.layout.photobox_photo_list_row, null);
            holder = new PhotoViewHolder(v);

            // DP 조정
            holder.photo.getLayoutParams().height = thumbSize;
            holder.photo.getLayoutParams().width = thumbSize;
            // Sizing happens only when a row is inflated; a recycled row keeps the square size it
            // was given then, and requestLayout makes the changed params take effect.
            holder.photo.requestLayout();

            v.setTag(holder);
        } else {
            holder = (PhotoViewHolder)v.getTag();
        }

        ThumbImageItem item = items.get(position);
        if (item == null) return null;

        // Both overlays are hidden first so a recycled row doesn't keep the previous item's marks;
        // the check mark is then shown only for a selected item and the badge only for a GIF URL.
        holder.checkbox.setVisibility(View.GONE);
        holder.gifIcon.setVisibility(View.GONE);
        if (item.isSelected()) setChecked(holder.checkbox, true);

        if (DataUtil.isGifUrl(context, item.getOriginalUrl())) holder.gifIcon.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load(Uri.parse(item.getOriginalUrl()))
                .into(holder.photo);

        // The listener captures this row's check-mark view and position; the item itself is read
        // from items at click time.
        v.setOnClickListener(new PhotoClickListener(holder.checkbox, position));

        return v;
    }

    /**
     * A check mark whose tag was never set counts as unchecked.
     */
    public boolean isChecked(View checkbox) {
        Boolean tag = (Boolean)checkbox.getTag();
        return tag == null ? false : ((Boolean)checkbox.getTag()).booleanValue();
    }

    public void clear() {
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    class PhotoViewHolder {
        private ImageView photo = null;
        private ImageView checkbox = null;
        private ImageView gifIcon = null;

        PhotoViewHolder(View layout) {
            photo = (ImageView)layout.findViewById(R.id.photo);
            checkbox = (ImageView)layout.findViewById(R.id.checkbox);
            gifIcon = (ImageView)layout.findViewById(R.id.gif_icon);
        }
    }

    class PhotoClickListener implements View.OnClickListener {

        private ImageView photoView = null;
        private int position = 0;

        public PhotoClickListener(ImageView photoView, int position) {
            this.photoView = photoView;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // With any context other than the three host activities, a tap does nothing.
            if (context instanceof PhotoboxActivity) {
                ThumbImageItem item = items.get(position);
                ((PhotoboxActivity)context).toggleItem(photoView, item);
            }
            // 프로필 설정에서 선택
            else if (context instanceof PhotoboxProfileActivity) {
                ThumbImageItem item = items.get(position);
                ((PhotoboxProfileActivity)context).togglePhotoSelection(photoView, item);
            }
            // 이슈톡 설정에서 선택
            else if (context instanceof PhotoboxIssueTalkActivity) {
                ThumbImageItem item = items.get(position);
                ((PhotoboxIssueTalkActivity)context).toggleItemSelection(photoView, item);
            }
        }
    }

    /**
     * Visibility and tag are written together, so isChecked reads back the state on screen.
     */
    public void setChecked(View checkbox, boolean checked) {
        checkbox.setVisibility(checked ? View.VISIBLE : View.GONE);
        checkbox.setTag(Boolean.valueOf(checked));
    }

    /**
     * Returns the new state; for example, an untagged check mark becomes visible and the method
     * returns true.
     */
    public boolean toggleChecked(View checkbox) {
        boolean newValue = !isChecked(checkbox);
        setChecked(checkbox, newValue);
        return newValue;
    }

    public int getThumbSize() {
        Point displaySize = DeviceUtil.getDisplaySize(context);
        // The cast applies to the width minus the 9 dp margin, and the integer division by 4 then
        // drops any remainder; for example, a 1080 px display with the margin at 27 px gives (1080
        // - 27) / 4 = 263 px.
        return (int)((float)displaySize.x - DataUtil.dpToPx(context, 9.0f)) / 4;
    }
}
