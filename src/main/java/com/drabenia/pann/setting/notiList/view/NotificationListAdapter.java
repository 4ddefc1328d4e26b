/*
 * Adapts a list of NotiInfo records to ListView rows, inflating one setting_noti_list_row per
 * notification. getView reuses recycled rows through a ViewHolder stored as the view tag and fills
 * in the icon, title, message and date. It also attaches a click listener that opens the item's
 * URL through ActivityLauncher. The list passed to the constructor is held by reference, not
 * copied.
 */
package com.drabenia.pann.setting.notiList.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.pann.R;
import com.drabenia.pann.common.ActivityLauncher;
import com.drabenia.pann.model.NotiInfo;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
	private Context			context = null;
	private LayoutInflater	inflater = null;
	private ArrayList<NotiInfo> items = null;
	
	public NotificationListAdapter(Context context, ArrayList<NotiInfo> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		if (this.items != null)
			return this.items.size();
			
		return 0;
	}

	@Override
	public NotiInfo getItem(int position) {
		// Unlike getCount, this does not guard against a null list; positions are expected to lie
		// in 0 to getCount()-1.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
	    if (convertView == null) { 
	        // Inflating with attachToRoot false lets the ListView add the row itself while the
	        // parent's layout params still apply.
	        convertView = this.inflater.inflate(R.layout.setting_noti_list_row , parent, false); 
	        holder = new ViewHolder(); 
	        
	        holder.icon = (ImageView)convertView.findViewById(R.id.setting_notice_icon);
			holder.title = (TextView)convertView.findViewById(R.id.setting_notice_title);
			holder.message = (TextView)convertView.findViewById(R.id.setting_notice_message);
			holder.date = (TextView)convertView.findViewById(R.id.setting_notice_date);

	        convertView.setTag(holder);
	    } else { 
	        // A recycled row carries the holder set when it was first inflated, so findViewById
	        // runs only once per row view.
	        holder = (ViewHolder) convertView.getTag();
	    }
	    
	    NotiInfo info = getItem(position);
	    
	    // Visibility is reset on every bind because a recycled row may have been made invisible
	    // for an earlier item. The checks below test for equality with 4, 8, 16 and 32, so any
	    // other value, including a combination such as 12, leaves the icon invisible.
	    holder.icon.setVisibility(View.VISIBLE);

		// icon depends on the notification option
		if(info.getOption() ==  1 << 2)
			holder.icon.setBackgroundResource(R.drawable.arlam_1);
		else if(info.getOption() ==  1 << 3)
			holder.icon.setBackgroundResource(R.drawable.arlam_2);
		else if(info.getOption() ==  1 << 4)
			holder.icon.setBackgroundResource(R.drawable.arlam_3);
		else if(info.getOption() ==  1 << 5)
			holder.icon.setBackgroundResource(R.drawable.arlam_4);
		else
			holder.icon.setVisibility(View.INVISIBLE);
	    
	    holder.title.setText(info.getTitle());
	    holder.message.setText(info.getMessage());
		holder.date.setText(info.getDate());
		
		// A new listener is set on each bind, so a recycled row opens the URL of the item it now
		// shows, not the item it was created for.
		convertView.setOnClickListener(new ItemClickListener(info.getUrl()));
		
		return convertView;
	}
	
	private class ItemClickListener implements View.OnClickListener {
		private String			url = null;
		
		public ItemClickListener(String url) {
			this.url = url;
		}
		
		@Override
		public void onClick(View v) {
			// SINGLE_TOP together with REORDER_TO_FRONT brings an existing browser activity
			// forward instead of stacking a new copy.
			ActivityLauncher.openBrowser(NotificationListAdapter.this.context, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, this.url);
		}
	}
	
	/**
	 * Caches the four child views of one row so they are not looked up again on each bind.
	 */
	private class ViewHolder {
		ImageView icon = null;
		TextView title = null;
		TextView message = null;
		TextView date = null;
	}
}
