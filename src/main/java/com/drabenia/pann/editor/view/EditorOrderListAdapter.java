/*
 * Lists an editor's content entries in a ListView, one row per entry. Text entries show as text;
 * photo entries show as an 80-pixel thumbnail with a gif icon when needed. The adapter works on
 * the caller's own list, so moveItem, removeItem, insertText and removeImageItem change that list
 * in place. removeItem also hands the new list to whichever of three editor activities is the
 * context, and row clicks go to the same activity by position. getCount and getItem still work
 * after clear() has set the list to null.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.PreferenceUtil;
import com.drabenia.pann.common.view.TutorialPopup;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Editor order list adapter
 */
public class EditorOrderListAdapter extends BaseAdapter {

    /**
     * Besides inflation and image loading, the context decides which editor activity receives
     * removals and row clicks.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * The caller's list itself, not a copy; clear() empties it and then sets this to null.
     */
    private ArrayList<UploadFileData> items = null;

    private boolean thumbnailMode = false;

    public EditorOrderListAdapter(Context context, ArrayList<UploadFileData> items, boolean thumbnailMode) {
        this.context = context;
        this.items = items;
        this.thumbnailMode = thumbnailMode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Builds a new list with every type-1 entry at the front and the other entries behind in their
     * original order. At step i the new list holds exactly i entries, so add(i, item) appends.
     * Each type-1 entry goes to index 0, which reverses the type-1 entries among themselves.
     * Example: [photoA, textB, photoC] gives [A], then [A, B], then [C, A, B].
     */
    public ArrayList<UploadFileData> getOrderedItems() {
        ArrayList<UploadFileData> orderedItems = new ArrayList<UploadFileData>();
        int size = items.size();
        for(int i = 0; i < size; i++) {
            UploadFileData item = items.get(i);
            if (item.getType() == 1) {
                orderedItems.add(0, item);
            } else {
                orderedItems.add(i, item);
            }
        }

        return orderedItems;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public UploadFileData getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder = null;

        // 재사용할 뷰가 없는 경우
        if (row == null) {
            // Inflated without a parent; the holder is stored as the tag so a recycled row skips
            // the view lookups.
            row = inflater.inflate(R.layout.pann_editor_list_row, null);

            holder = new RowHolder(row);
            row.setTag(holder);

        } else {
            holder = (RowHolder) row.getTag();
        }

        // get model
        UploadFileData data = items.get(position);
        // A null entry yields no row view at all.
        if (data == null) {
            return null;
        } else {
            // Any entry with non-empty text is drawn as text, whatever its type; only entries
            // without text reach the photo branch.
            if(DataUtil.isNotEmpty(data.getText())) {   // 텍스트
                holder.photoLayout.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(data.getText());

                // 튜토리얼 뜨는 경우
                if(PreferenceUtil.getInstance().getBoolean(context, "tutorial_edit_content_order_show", true)) {
                    // The preference is read with a default of true and is not set anywhere in
                    // this adapter, so while it stays true each bind of a text row opens a new
                    // popup.
                    TutorialPopup popup = new TutorialPopup(context);
                    popup.setTutorialType(1);
                    // The popup is anchored at the row's drag handle and shifted 9 dp left and 78
                    // dp up; the x offset is a float pixel value truncated to int.
                    popup.showDropDownAt(holder.dragHandle, -(int) DataUtil.dpToPxFloat(context, 9), -DataUtil.dpToPx(context, 78));
                }
            } else {    // 사진
                // The text is hidden here too, because a recycled row may have shown another entry.
                holder.textView.setVisibility(View.GONE);
                ThumbImageItem item = data.getThumbImageItem();
                if (item != null) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    // In thumbnail mode tag text, when there is any, decides the gif icon;
                    // otherwise the URL does.
                    boolean gif = thumbnailMode && DataUtil.isNotEmpty(item.getTagText())
                            ? item.getTagText().contains(".gif") : DataUtil.isGifUrl(context, item.getOriginalUrl());
                    holder.gifIcon.setVisibility(gif ? View.VISIBLE : View.GONE);
                    // Glide is asked to size the image to 80 by 80 pixels rather than decode it at
                    // full size for the small row.
                    Glide.with(context).load(Uri.parse(item.getOriginalUrl())).override(80).into(holder.photoView);
                } else {
                    // An entry with neither text nor a thumbnail shows an empty row.
                    holder.photoLayout.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was created for.
        holder.contentLayout.setOnClickListener(new PositionClickListener(position));

        return row;
    }

    /**
     * The caller's list is emptied as well, being the same object; afterwards getCount returns 0
     * and getItem returns null.
     */
    public void clear() {
        if(items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Removes the entry by object rather than by index, so the first element equal to it goes. It
     * is then reinserted at `to`, which counts positions in the shortened list. Example: [A, B, C]
     * with from 0 and to 2 becomes [B, C], then [B, C, A].
     */
    public void moveItem(int from, int to) {
        UploadFileData moveItem = items.get(from);
        items.remove(moveItem);
        items.add(to, moveItem);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The type has to be read before the removal; type 1 marks a photo entry and is passed on
        // as isPhotoType.
        boolean isPhotoType = (items.get(position).getType() == 1);
        items.remove(position);
        notifyDataSetChanged();
        // The host activity receives the shortened list after the rows have been told to refresh;
        // a context of any other type is not told.
        if(context instanceof PannEditorActivity) {
            ((PannEditorActivity) context).setEditorItems(items, isPhotoType);
        } else if(context instanceof PannEditorFanTalkActivity) {
            ((PannEditorFanTalkActivity) context).replaceUploadFiles(items, isPhotoType);
        } else if (context instanceof PannEditorIssueTalkActivity) {
            ((PannEditorIssueTalkActivity) context).updatePhotoList(items, isPhotoType);
        }
    }

    /**
     * Adds a type-0 entry holding the text. `where` must be between 0 and the list size, or
     * ArrayList throws IndexOutOfBoundsException.
     */
    public void insertText(int where, String text) {
        UploadFileData data = new UploadFileData();
        data.setType(0);
        data.setText(text);
        items.add(where, data);
        notifyDataSetChanged();
    }

    /**
     * 리스트에서 선택 해제된 이미지 아이템을 삭제한다.
     * @param deletedItem 삭제될 이미지 아이템
     * @return ArrayList<UploadFileData> items 컨텐츠 아이템 리스트
     */
    public ArrayList<UploadFileData> removeImageItem(ThumbImageItem deletedItem) {

        // With no item given, the list comes back unchanged.
        if (deletedItem == null) return items;

        int matchIndex = -1;
        int size = items.size();
        // Matches on the original URL and stops at the first hit; entries without a thumbnail are
        // skipped.
        for (int i = 0; i < size; i++) {
            if (items.get(i).getThumbImageItem() != null) {
                if (items.get(i).getThumbImageItem().getOriginalUrl().equals(deletedItem.getOriginalUrl())) {
                    matchIndex = i;
                    break;
                }
            }
        }

        if(matchIndex == -1) {
            return items;
        }
        // A match is removed only when the given item is no longer selected; a selected item
        // leaves the list as it was. The same list object is returned in every case.
        if (!deletedItem.isSelected()) {
            items.remove(matchIndex);
        }

        return items;
    }

    /**
     * 행 뷰 홀더
     */
    class RowHolder {

        private TextView textView = null;
        private ImageView gifIcon = null;
        private GifImageView photoView = null;
        private ImageView dragHandle = null;
        private RelativeLayout photoLayout = null;
        private RelativeLayout contentLayout = null;

        /**
         * Each child view is looked up once, when the row is inflated; getView then reuses these
         * references through the row's tag.
         */
        RowHolder(View v) {
            textView = (TextView) v.findViewById(R.id.text);
            gifIcon = (ImageView) v.findViewById(R.id.gif_icon);
            photoView = (GifImageView) v.findViewById(R.id.photo);
            dragHandle = (ImageView) v.findViewById(R.id.drag_handle);
            photoLayout = (RelativeLayout) v.findViewById(R.id.photo_layout);
            contentLayout = (RelativeLayout) v.findViewById(R.id.content_layout);
        }
    }

    /**
     * pann editor list row의 포지션 값을 핸들링 하기 위한 클릭 리스너
     */
    class PositionClickListener implements View.OnClickListener {

        /**
         * Fixed when the row is bound; each bind creates a fresh listener.
         */
        private int position = 0;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Each host activity has its own callback name; a context of any other type ignores
            // the click.
            if(context instanceof PannEditorActivity) {
                ((PannEditorActivity) context).onItemClick(position);
            } else if(context instanceof PannEditorFanTalkActivity) {
                ((PannEditorFanTalkActivity) context).onItemClicked(position);
            } else if (context instanceof PannEditorIssueTalkActivity) {
                ((PannEditorIssueTalkActivity) context).onTextItemClicked(position);
            }

        }
    }
}
