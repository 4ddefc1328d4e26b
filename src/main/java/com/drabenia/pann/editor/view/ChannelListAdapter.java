/*
 * Adapts a list of PannEditorChannelList entries into rows that show each channel name in square
 * brackets. Row views are reused through a holder kept in the view tag. Each row gets a click
 * listener that passes the channel name to selectChannel, but only when the adapter's context is a
 * PannEditorChannelActivity; other contexts ignore clicks.
 */
package com.drabenia.pann.editor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.editor.model.PannEditorChannelList;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	
	private ArrayList<PannEditorChannelList> channels = null;
	
	public ChannelListAdapter(Context context, ArrayList<PannEditorChannelList> channels) {
		this.context = context;
		this.channels = channels;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public PannEditorChannelList getItem(int position) {
		return channels == null ? null : channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder channelViewHolder = null;
		
		// A row is inflated only when no recycled view is offered, and the holder saves repeated
		// findViewById calls on recycled rows.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.pann_editor_channel_list_row, null);
			channelViewHolder = new ChannelViewHolder(convertView);
			convertView.setTag(channelViewHolder);
		} else {
			channelViewHolder = (ChannelViewHolder)convertView.getTag();
		}
		
		PannEditorChannelList channelList = channels.get(position);
		
		if(channelList == null) return null;
		
		channelViewHolder.nameText.setText("[" + channelList.getChannelNm() +"]");
		
		// A new listener is set on every bind because a recycled view would otherwise keep the
		// previous row's channel name.
		convertView.setOnClickListener(new ChannelClickListener(channelList.getChannelNm()));
		
		return convertView;
	}

	
	class ChannelViewHolder 
	{
		private TextView nameText = null;
		
		ChannelViewHolder(View v) {
			nameText = (TextView) v.findViewById(R.id.channel_name);
		}
	}
	
	/** 선택한 채널명을 채널 화면에 전달한다. */
	class ChannelClickListener implements View.OnClickListener {
		private String channelName = null;

		public ChannelClickListener(String channelName) {
			this.channelName = channelName;
		}

		@Override
		public void onClick(View v) {
			if(context instanceof PannEditorChannelActivity) {
				((PannEditorChannelActivity)context).selectChannel(channelName);
			}
		}
		
	}
}
