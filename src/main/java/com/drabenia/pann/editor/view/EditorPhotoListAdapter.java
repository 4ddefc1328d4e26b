/*
 * Shows an editor's content entries in a ListView. Photo rows can carry an edit-photo label or a
 * gif icon, and the entries are kept in step with a separately chosen set of images.
 * syncWithImages drops photo entries whose image is gone, appends newly chosen images through
 * containsImage and addImage, hands the result to the host editor activity and refreshes the rows.
 * removeItem, moveItem and insertText change the list in place, and row clicks go to the host
 * activity by position. The list starts as the caller's own, but syncWithImages swaps in a new
 * list object.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
public class EditorPhotoListAdapter extends BaseAdapter {

    /**
     * Besides inflation and image loading, the context decides which editor activity receives
     * updates and row clicks.
     */
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Starts as the caller's list; syncWithImages replaces it with a new list, and later changes
     * no longer reach the object held before.
     */
    private ArrayList<UploadFileData> items = null;

    /**
     * When true, a photo's tag text, if any, decides the gif icon and keeps the edit label hidden.
     */
    private boolean thumbnailMode = false;

    public EditorPhotoListAdapter(Context context, ArrayList<UploadFileData> items, boolean thumbnailMode) {
        this.context = context;
        this.items = items;
        this.thumbnailMode = thumbnailMode;
        inflater = LayoutInflater.from(context);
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
        // A match is removed only when the given item is no longer selected; the same list object
        // is returned either way.
        if (!deletedItem.isSelected()) {
            items.remove(matchIndex);
        }

        return items;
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
        PhotoRowHolder holder = null;

        // 재사용할 뷰가 없는 경우
        if (row == null) {
            // Inflated without a parent; the holder is kept as the tag so a recycled row reuses
            // its view lookups.
            row = inflater.inflate(R.layout.pann_editor_list_row, null);

            holder = new PhotoRowHolder(row);
            row.setTag(holder);

        } else {
            holder = (PhotoRowHolder) row.getTag();
        }

        // get model
        UploadFileData data = items.get(position);
        // A null entry yields no row view at all.
        if (data == null) {
            return null;
        } else {
            // Non-empty text wins over type: such an entry is drawn as text even if it also has a
            // photo.
            if(DataUtil.isNotEmpty(data.getText())) {   // 텍스트
                holder.photoLayout.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(data.getText());

                // 튜토리얼 뜨는 경우
                if(PreferenceUtil.getInstance().getBoolean(context, "tutorial_edit_content_order_show", true)) {
                    // While the preference, read with a default of true, stays true, each bind of
                    // a text row opens a new popup; this adapter never sets it.
                    TutorialPopup popup = new TutorialPopup(context);
                    popup.setTutorialType(1);
                    // The popup is anchored at the drag handle and shifted 9 dp left and 78 dp up.
                    popup.showDropDownAt(holder.dragHandle, -(int) DataUtil.dpToPxFloat(context, 9), -DataUtil.dpToPx(context, 78));
                }
            } else {    // 사진
                holder.textView.setVisibility(View.GONE);
                ThumbImageItem item = data.getThumbImageItem();
                if(item != null) {
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    // The original URL drives both the gif check and the thumbnail load.
                    String photoUri = item.getOriginalUrl();

                    if(thumbnailMode) { // 썸네일 작업중인 경우
                        holder.editPhotoLabel.setVisibility(View.GONE);   // 기본은 사진 편집 라벨을 표시하지 않는다.

                        // When tag text is present, it alone decides the gif icon, and the edit
                        // label stays hidden in both cases.
                        if(DataUtil.isNotEmpty(item.getTagText())) {
                            if(item.getTagText().contains(".gif")) { // gif image는 gif 아이콘을 표시함
                                holder.gifIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.gifIcon.setVisibility(View.GONE);
                            }
                        } else {
                            // Without tag text the choice is the same as outside thumbnail mode.
                            if (DataUtil.isGifUrl(context, photoUri)) {
                                holder.editPhotoLabel.setVisibility(View.GONE);
                                holder.gifIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.editPhotoLabel.setVisibility(View.VISIBLE);
                                holder.editPhotoLabel.setText(context.getString(R.string.editor_edit_photo));
                                holder.gifIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A gif photo gets the icon and no label; any other photo shows the
                        // edit-photo label instead.
                        if (DataUtil.isGifUrl(context, photoUri)) {
                            holder.editPhotoLabel.setVisibility(View.GONE);
                            holder.gifIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.editPhotoLabel.setVisibility(View.VISIBLE);
                            holder.editPhotoLabel.setText(context.getString(R.string.editor_edit_photo));
                            holder.gifIcon.setVisibility(View.GONE);
                        }
                    }

                    // Loads only when the URL passes DataUtil.isNotEmpty; see loadThumbnail.
                    loadThumbnail(holder.photoView, photoUri);
                } else {
                    // An entry with neither text nor a thumbnail shows an empty row.
                    holder.photoLayout.setVisibility(View.GONE);
                }
            }
        }

        // A new listener on every bind keeps a recycled row reporting its current position.
        holder.contentLayout.setOnClickListener(new PhotoPositionClickListener(position));

        return row;
    }

    /**
     * The list being emptied may be the caller's own; afterwards getCount returns 0 and getItem
     * returns null.
     */
    public void clear() {
        if(items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Removes by object, then reinserts at `to` in the shortened list. Example: [A, B, C] with
     * from 0 and to 2 becomes [B, C], then [B, C, A].
     */
    public void moveItem(int from, int to) {
        UploadFileData moveItem = items.get(from);
        items.remove(moveItem);
        items.add(to, moveItem);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // The type has to be read before removal; type 1 marks a photo entry and is passed on as
        // isPhotoType.
        boolean isPhotoType = (items.get(position).getType() == 1);
        items.remove(position);
        notifyDataSetChanged();
        // The host activity receives the shortened list after the refresh request; a context of
        // any other type is not told.
        if(context instanceof PannEditorActivity) {
            ((PannEditorActivity) context).setEditorItems(items, isPhotoType);
        } else if(context instanceof PannEditorFanTalkActivity) {
            ((PannEditorFanTalkActivity) context).replaceUploadFiles(items, isPhotoType);
        } else if (context instanceof PannEditorIssueTalkActivity) {
            ((PannEditorIssueTalkActivity) context).updatePhotoList(items, isPhotoType);
        }
    }

    public void insertText(int where, String text) {
        // A position outside 0 to size makes add throw before the list changes. The catch logs the
        // error and skips the refresh, so such a call has no effect.
        try {
            UploadFileData data = new UploadFileData();
            data.setType(0);
            data.setText(text);
            items.add(where, data);
            notifyDataSetChanged();
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the entries match the given images, by original URL, while keeping text entries and
     * the existing order. Example: entries [photo A, text T, photo B] with images [B, C] become
     * [T, B] after the first pass and [T, B, C] after C is appended.
     */
    public void syncWithImages(ArrayList<ThumbImageItem> imageItems) {

        int size = items.size();

        // 이미지 목록에 남아있는 사진 아이템과 텍스트 아이템만 남긴다.
        ArrayList<UploadFileData> onlyPhotoItems = new ArrayList<>();
        // A photo entry (type 1) stays only if findImageItem finds its URL among the images;
        // entries of any other type stay where they are.
        for(int i = 0; i < size; i++) {
            if(items.get(i).getType() == 1) {
                if(findImageItem(imageItems, items.get(i).getThumbImageItem().getOriginalUrl()) != null)
                    onlyPhotoItems.add(items.get(i));
            } else {    // 텍스트인 경우는 그냥 추가(실제 아이템들 사이에 있을수 있다)
                onlyPhotoItems.add(items.get(i));
            }
        }

        // From here on the adapter works on this new list; the list object it held before is no
        // longer referenced.
        items = onlyPhotoItems;

        // 순서의 변화 없이 새로운 사진 아이템만 추가한다.
        int imgSize = imageItems.size();
        // Images are appended in their own order, skipping empty URLs and URLs already present, so
        // a repeat call with the same images adds nothing.
        for(int i = 0; i < imgSize; i++) {
            if(DataUtil.isNotEmpty(imageItems.get(i).getOriginalUrl()) &&  !containsImage(imageItems.get(i).getOriginalUrl()) ) {
                addImage(imageItems.get(i));
            }
        }

        // Unlike removeItem, isPhotoType is always false here; the host receives the synced list
        // before the rows are refreshed.
        if(context instanceof PannEditorActivity) {
            ((PannEditorActivity) context).setEditorItems(items, false);
        } else if(context instanceof PannEditorFanTalkActivity) {
            ((PannEditorFanTalkActivity) context).replaceUploadFiles(items, false);
        } else if (context instanceof PannEditorIssueTalkActivity) {
            ((PannEditorIssueTalkActivity) context).updatePhotoList(items, false);
        }

        notifyDataSetChanged();
    }

    /**
     * Appends a type-1 entry at the end without refreshing; syncWithImages refreshes once after
     * all its additions.
     */
    public void addImage(ThumbImageItem item) {
        UploadFileData data = new UploadFileData();
        data.setType(1);
        data.setThumbImageItem(item);
        items.add(data);
    }

    /**
     * True when any entry with a thumbnail has exactly this original URL; a null URI gives false.
     */
    public boolean containsImage(String uri) {
        if(uri == null) return false;
        boolean contains = false;
        int size = items.size();
        for(int i = 0; i < size; i++) {
            if(items.get(i).getThumbImageItem() != null)
                if(items.get(i).getThumbImageItem().getOriginalUrl().equals(uri)) {
                    contains = true;
                    break;
                }
        }
        return contains;
    }

    /**
     * Searches the given image list, not this adapter's entries, and returns the first image whose
     * non-null URL equals the URI, or null.
     */
    public ThumbImageItem findImageItem(ArrayList<ThumbImageItem> imageItems, String uri) {

        if(uri == null) return null;

        ThumbImageItem containImageItem = null;
        int size = imageItems.size();
        for(int i = 0; i < size; i++) {
            if (imageItems.get(i).getOriginalUrl() != null) {
                if (imageItems.get(i).getOriginalUrl().equals(uri)) {
                    containImageItem = imageItems.get(i);
                    break;
                }
            }
        }

        return containImageItem;
    }

    /**
     * Nothing is loaded when DataUtil.isNotEmpty rejects the URL; otherwise the image is requested
     * at 80 by 80 pixels.
     */
    private void loadThumbnail(GifImageView imageView, String imageUrl) {
        if(DataUtil.isNotEmpty(imageUrl)) {

            Glide.with(context)
                    .asDrawable()
                    .load(Uri.parse(imageUrl))
                    .listener(new RequestListener<Drawable>() {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling, so the listener does not change the outcome of the load.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> p, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> p, DataSource dataSource, boolean b) {
                            return false;
                        }
                    }).override(80).into(imageView);
        }
    }

    /**
     * 행 뷰 홀더
     */
    class PhotoRowHolder {

        private TextView textView = null;
        private TextView editPhotoLabel = null;
        private ImageView gifIcon = null;
        private GifImageView photoView = null;
        private ImageView dragHandle = null;
        private RelativeLayout photoLayout = null;
        private RelativeLayout contentLayout = null;

        /**
         * Each child view is looked up once per inflated row, including the edit-photo label this
         * layout adds over the order list's row.
         */
        PhotoRowHolder(View v) {
            textView = (TextView) v.findViewById(R.id.text);
            editPhotoLabel = (TextView) v.findViewById(R.id.edit_photo);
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
    class PhotoPositionClickListener implements View.OnClickListener {

        /**
         * Fixed when the row is bound; each bind creates a fresh listener.
         */
        private int position = 0;

        public PhotoPositionClickListener(int position) {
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
            } else if(context instanceof PannEditorIssueTalkActivity) {
                ((PannEditorIssueTalkActivity) context).onTextItemClicked(position);
            }
        }
    }
}
