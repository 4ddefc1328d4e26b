/*
 * Binds an editor's content entries into a RecyclerView preview. Each row shows the entry's text
 * and, when the entry has one, its photo sized to 400 pixels. Every row uses the same layout; the
 * view type only keeps text entries (type 0) apart from all others when rows are recycled. The
 * adapter reads the caller's list directly and never changes it.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PreviewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_PHOTO = 1;

    /**
     * A startsWith test on this matches both http and https URLs.
     */
    private static final String httpPrefix = "http";
    /**
     * Pixel size passed to Glide's override for every preview image.
     */
    private final int thumbnailSize = 400;

    private ArrayList<UploadFileData> items;
    private Context context;

    public PreviewRecyclerAdapter(Context context, ArrayList<UploadFileData> items) {
        this.items = new ArrayList<UploadFileData>();
        this.context = context;
        // The list kept is the caller's own, so changes the caller makes show up once this adapter
        // is notified.
        this.items = items;
    }

    private UploadFileData getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the layout params come from the
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pann_editor_preview_list_row, parent, false);
        return new PreviewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PreviewHolder h = (PreviewHolder) holder;
        h.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        // Only type 0 counts as text; any other type value is treated as a photo.
        if(getItemAt(position).getType() == 0) {
            type = TYPE_TEXT;
        } else {
            type = TYPE_PHOTO;
        }
        return type;
    }

    public class PreviewHolder extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * these lookups happen.
         */
        public GifImageView gifPhoto = (GifImageView) this.itemView.findViewById(R.id.gif_photo);
        public TextView contentText = (TextView) this.itemView.findViewById(R.id.content);

        private PreviewHolder(View itemView) {
            super(itemView);
        }

        private void bind(int position) {
            UploadFileData fileData = items.get(position);
            // Text is set on every bind, including for photo entries. The image is cleared first,
            // so an entry with no photo shows no image.
            contentText.setText(fileData.getText());
            Glide.with(context).clear(gifPhoto);
            gifPhoto.setImageDrawable(null);
            ThumbImageItem item = fileData.getThumbImageItem();
            if(item != null) {
                String photoUri = item.getOriginalUrl();
                if(DataUtil.isNotEmpty(photoUri)) {

                    // Remote or gif sources use Glide's default decoding, which can play an
                    // animated gif; other local images are forced to a bitmap and show as a still
                    // image.
                    if(photoUri.startsWith(httpPrefix) || DataUtil.isGifUrl(context, photoUri)) {
                        Glide.with(context)
                                .load(Uri.parse(photoUri))
                                .override(thumbnailSize).into(gifPhoto);
                    } else {
                        Glide.with(context)
                                .asBitmap()
                                .load(Uri.parse(photoUri))
                                .override(thumbnailSize).into(gifPhoto);
                    }
                }
            }
        }
    }
}
