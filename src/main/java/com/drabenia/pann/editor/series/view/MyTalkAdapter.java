/*
 * Binds a list of MyTalk items to rows that show a title and a check image, and reuses rows
 * through a holder stored in each view's tag. A row click is passed on to the hosting
 * PannEditorMyTalkActivity's toggleSelection, which flips the item's selected flag and redraws the
 * image. The adapter uses the caller's list directly, so clear() also empties the caller's list.
 */
package com.drabenia.pann.editor.series.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.editor.series.model.MyTalk;

import java.util.ArrayList;

 /**
 * 나만의 대화 리스트뷰에 보여지는 아이템 어댑터
 */
public class MyTalkAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<MyTalk> talks = null;

	public MyTalkAdapter(Context context, ArrayList<MyTalk> items)
	{
		this.context = context;
		this.talks = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list shows nothing until items are set.
		return talks == null ? 0 : talks.size(); 
	}

	@Override
	public MyTalk getItem(int position) {
		return (talks == null) ? null : talks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MyTalkViewHolder holder;

		View view = v;
		if (view == null) {
			view = inflater.inflate(R.layout.pann_editor_my_talk_list_row, null);

			holder = new MyTalkViewHolder(view);			
			
			// The holder is kept in the tag so a recycled row can be rebound without calling
			// findViewById again.
			view.setTag(holder);
		} else {
			holder = (MyTalkViewHolder) view.getTag();
		}
		
		MyTalk talk = talks.get(position);

		if (talk == null) return null;
		
		if(DataUtil.isNotEmpty(talk.getTitle())){
			holder.titleView.setText(talk.getTitle());
		}

		// The check image is reset from the item's flag on every bind, so a recycled row never
		// keeps another item's state.
		if (talk.isSelected()) {//이 아이템이 선택되었다면
			holder.checkBox.setBackgroundResource(R.drawable.check_on);
		} else {
			holder.checkBox.setBackgroundResource(R.drawable.check_off);
		}
		
		// A new listener is set on each bind so a click acts on the item now in this row, not on
		// the row's earlier item.
		view.setOnClickListener(new CheckClickListener(holder.checkBox, talk, position));

		return view;
	}

	class CheckClickListener implements View.OnClickListener {

		private int position = 0;
		private ImageView checkBox = null;
		private MyTalk talk = null;

		public CheckClickListener(ImageView checkBox, MyTalk talk, int position) {
			this.position = position;
			this.checkBox = checkBox;
			this.talk = talk;
		}
		
		public boolean isChecked(View view) {
			// A missing tag counts as unchecked. applyCheckState stores a Boolean here so the next
			// toggle can read it back.
			Boolean checked = (Boolean) view.getTag();

			if (checked == null) {
				return false;
			} else {
				return checked.booleanValue();
			}
		}

		public boolean toggleChecked(View v) {
			boolean checked = isChecked(v);
			applyCheckState(v, !checked);

			return !checked;
		}

		// 리스트 아이템 클릭 처리
		@Override
		public void onClick(View v) {

			// The context must be a PannEditorMyTalkActivity; any other context makes this cast
			// throw.
			PannEditorMyTalkActivity activity = (PannEditorMyTalkActivity) context;
			activity.toggleSelection(checkBox, talk, position);
		}

		// 체크 상태를 배경과 태그에 반영한다.
		public void applyCheckState(View view, boolean checked) {
			view.setBackground(context.getResources().getDrawable(checked ? R.drawable.check_on : R.drawable.check_off));
			view.setTag(checked);
		}
	}
	
	public void clear(){
		if(talks != null){
			// The list is the one passed to the constructor, so clearing it also empties the
			// owner's list before the reference is dropped.
			talks.clear();
			talks = null;
		}
	}
	
	class MyTalkViewHolder {

		private TextView titleView = null;
		private ImageView checkBox = null;
		
		MyTalkViewHolder (View view){
			titleView = (TextView)view.findViewById(R.id.title);
			checkBox = (ImageView)view.findViewById(R.id.checkbox);
		}
	}
}
