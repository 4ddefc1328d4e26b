/*
 * Shows an ordered list of MyTalk titles and supports moving and removing rows for a
 * DragSortListView. After each change it passes its list to the hosting
 * PannEditorSeriesTalkActivity through setSelectedTalks and redraws, so the context must be that
 * activity. The list it receives is used directly, not copied.
 */
package com.drabenia.pann.editor.series.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.editor.series.model.MyTalk;

import java.util.ArrayList;

 /**
 * 시리즈톡 리스트뷰에 보여지는 아이템 어댑터
 */
public class SeriesTalkAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<MyTalk> talks = null;

	public SeriesTalkAdapter(Context context, ArrayList<MyTalk> items)
	{
		super();

		this.context = context;
		this.talks = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (talks == null) ? 0 : talks.size();
	}

	@Override
	public MyTalk getItem(int position) {
		return (talks == null) ? null : talks.get(position);
	}

	public void moveItem(int fromPosition, int toPosition) {
		// The item is taken out and then inserted at toPosition, counted after the removal. For
		// example, [A,B,C] moved from 0 to 2 becomes [B,C] and then [B,C,A].
		MyTalk item = talks.get(fromPosition);
		talks.remove(item);
		talks.add(toPosition, item);

		final PannEditorSeriesTalkActivity activity = (PannEditorSeriesTalkActivity) context;
		activity.setSelectedTalks(talks);
		
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Removes by position, so the index must be a current row of this list.
		talks.remove(position);
		
		final PannEditorSeriesTalkActivity activity = (PannEditorSeriesTalkActivity) context;
		activity.setSelectedTalks(talks);
		
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		SeriesTalkViewHolder holder;

		View view = v;
		if (view == null) {
			view = inflater.inflate(R.layout.pann_editor_series_talk_list_row, null);

			holder = new SeriesTalkViewHolder(view);			
			
			view.setTag(holder);
		} else {
			holder = (SeriesTalkViewHolder) view.getTag();
		}
		
		MyTalk talk = talks.get(position);

		if (talk == null) return null;
		
		if(DataUtil.isNotEmpty(talk.getTitle())){
			holder.titleView.setText(talk.getTitle());
		} else {
			holder.titleView.setText("");
		}

		return view;
	}
	
	public void clear(){
		// This empties the same list object handed to the activity through setSelectedTalks, so
		// the activity's list is emptied as well.
		if(talks != null){
			talks.clear();
			talks = null;
		}
	}

	class SeriesTalkViewHolder {		
		private TextView titleView = null;
		
		SeriesTalkViewHolder (View view){
			titleView = (TextView)view.findViewById(R.id.title);
		}
	}
}
