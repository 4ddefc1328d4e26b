/*
 * Binds each temporary save to a row that shows a title, an optional thumbnail and the
 * getCoverImage value as the date text, and forwards row taps to the hosting TempSaveListActivity.
 * getView recycles rows through a ViewHolder kept in the view tag. It picks the title and photo
 * from the entry's upload blocks. The two click listeners carry the row position back to
 * onRowAction. clear empties the list the adapter was given, which the activity also references.
 */
package com.drabenia.pann.editor.tempsave.view;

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
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.upload.UploadFileData;

import java.util.ArrayList;

public class TempSaveListAdapter extends BaseAdapter
{
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Shared with the activity, not copied. After clear it is null, and getCount then reports 0.
     */
    private ArrayList<PannEditorInfo> items = null;

    /**
     * context must be a TempSaveListActivity, because both click listeners cast it to that type.
     */
    public TempSaveListAdapter(Context context, ArrayList<PannEditorInfo> items)
    {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public PannEditorInfo getItem(int position)
    {
        return items == null ? null : (PannEditorInfo)items.get(position);
    }

    /**
     * Caches the row's child views so that a recycled row skips the findViewById lookups.
     */
    class ViewHolder
    {
        private RelativeLayout rightAreaLayout = null;
        private ImageView removeButton = null;
        private ImageView photo = null;
        private TextView title = null;
        private TextView date = null;

        ViewHolder(View convertView)
        {
            rightAreaLayout = (RelativeLayout)convertView.findViewById(R.id.right_area_layout);
            removeButton = (ImageView) convertView.findViewById(R.id.btn_remove);
            photo = (ImageView)convertView.findViewById(R.id.photo);
            title = (TextView)convertView.findViewById(R.id.title);
            date = (TextView)convertView.findViewById(R.id.date);
        }
    }

    /**
     * Remembers the position it was built for and reports a remove tap for that position.
     */
    class RemoveClickListener implements View.OnClickListener
    {
        private int position = 0;

        public RemoveClickListener(int position)
        {
            this.position = position;
        }
        public void onClick(View view)
        {
            ((TempSaveListActivity)context).onRowAction(position, true);
        }
    };

    /**
     * Same as RemoveClickListener, but reports a select tap.
     */
    class SelectClickListener implements View.OnClickListener
    {
        private int position = 0;

        public SelectClickListener(int position)
        {
            this.position = position;
        }
        public void onClick(View view)
        {
            ((TempSaveListActivity)context).onRowAction(position, false);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // With a null parent, the layout_* attributes on the row's root are not applied.
            convertView = inflater.inflate(R.layout.temp_save_list_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        PannEditorInfo info = (PannEditorInfo)items.get(position);
        if (info == null)
        {
            return null;
        }

        try
        {
            // 사진 UI 표시.
            ArrayList<UploadFileData> datas = info.getUploadFiles();
            // When there are no upload blocks, the title falls back to the getCoverImage value
            // plus a fixed suffix, and the photo is hidden.
            if (datas == null)
            {
                holder.title.setText(info.getCoverImage() + "에 저장된 글");	// 없는경우 날짜 표시 비정상 처리.
                holder.photo.setVisibility(View.GONE);
            }
            else
            {
                // The title starts as the writer id, and a text block only replaces it when that
                // id is empty. Example: an empty id with the blocks IMAGE(url), TEXT "hi", TEXT
                // "bye" gives the title "hi" and loads the url. "bye" is skipped because textDone
                // is already set.
                String titleText = info.getWriterId();
                boolean textDone = false;
                boolean photoDone = false;
                // 텍스트의 첫 문장과 이미지 중에 하나를 출력하면 되기 때문에, 첫번째 텍스트와 첫번째 이미지만 처리하면 된다.
                for (UploadFileData data : datas)
                {
                    if (data.getType() == UploadFileData.TEXT)
                    {
                        if (DataUtil.isEmpty(titleText) && DataUtil.isNotEmpty(data.getText()) && !textDone)
                        {
                            titleText = data.getText();
                            textDone = true;
                        }
                    }
                    else if (data.getType() == UploadFileData.IMAGE)
                    {
                        ThumbImageItem item = data.getThumbImageItem();
                        String imageUrl = item == null ? null : item.getOriginalUrl();
                        // Only the first image with a non-empty original url is loaded; later
                        // images are ignored.
                        if (item != null && DataUtil.isNotEmpty(imageUrl) && !photoDone)
                        {
                            // override(80) asks Glide for an 80 by 80 pixel target instead of the
                            // view's measured size.
                            Glide.with(context).load(Uri.parse(imageUrl)).override(80).into(holder.photo);
                            photoDone = true;
                        }
                    }
                }
                if (photoDone)
                {
                    holder.photo.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Clearing cancels any load started for this recycled view's earlier row, so
                    // an old thumbnail cannot land on it later.
                    Glide.with(context).clear(holder.photo);
                    holder.photo.setVisibility(View.GONE);
                }
                // Blocks existed but none supplied a title, so the same fallback as above is used.
                if (DataUtil.isEmpty(titleText))
                {
                    holder.title.setText(info.getCoverImage() + "에 저장된 글");			// 없는경우 날짜 표시 비정상 처리.
                }
                else
                {
                    holder.title.setText(titleText);
                }
            }

            holder.date.setText(info.getCoverImage());

            // New listeners are set on every bind, so a recycled row reports its current position.
            holder.removeButton.setOnClickListener(new RemoveClickListener(position));
            holder.rightAreaLayout.setOnClickListener(new SelectClickListener(position));
        }
        catch (Exception e)
        {
            // Any failure while binding is logged, and the partly bound row is still returned.
            Logger.error(TempSaveListAdapter.class.getSimpleName(), e);
        }

        return convertView;
    }

    /**
     * Empties the shared list and drops the reference. The activity calls this in onDestroy.
     */
    public void clear()
    {
        if (items != null)
        {
            items.clear();
            items = null;
        }
    }
}
