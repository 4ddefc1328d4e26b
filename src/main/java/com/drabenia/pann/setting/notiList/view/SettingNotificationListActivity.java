/*
 * Shows the locally stored notifications in a list, with an empty-state panel when there are none.
 * onCreate sets the layout, builds the custom toolbar and the list, then starts
 * NotificationLoadTask. That task reads the notifications in the background and calls
 * setNotifications back on this activity, which then shows either the adapter-backed list or the
 * empty view. The back key and toolbar button code 4 both finish the activity with RESULT_OK.
 */
package com.drabenia.pann.setting.notiList.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabenia.pann.R;
import com.drabenia.pann.common.util.Logger;
import com.drabenia.pann.common.view.ActionBar2;
import com.drabenia.pann.model.NotiInfo;
import com.drabenia.pann.setting.notification.task.NotificationLoadTask;

import java.util.ArrayList;

public class SettingNotificationListActivity extends AppCompatActivity implements ActionBar2.OnButtonClickListener {
	/**
	 * Set to this in onCreate before setUpToolbar runs, because setUpToolbar needs it to build
	 * ActionBar2.
	 */
	private Context						context = null;
	private NotificationListAdapter		adapter = null;
	private ListView					listView = null;
	private ArrayList<NotiInfo> 		notifications = null;

	private void initPlaceholder() { }
	
	private void setUpToolbar() {
		ActionBar2 actionBar2 = new ActionBar2(this.context);
		actionBar2.setLeftButton(1);
		actionBar2.setRightButton(1);
		actionBar2.setTitle(R.string.my_alarm);
		actionBar2.setOnButtonClicklistener(this);
		
		ActionBar actionBar = getSupportActionBar();
		// Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so only ActionBar2
		// shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBar2);
		Toolbar parent = (Toolbar) actionBar2.getParent();
		// Zeroing the Toolbar content insets lets the custom view span the full width.
		parent.setContentInsetsAbsolute(0, 0);
	}
	
	private void setUpListView() {
		this.listView = (ListView)findViewById(R.id.notice_list);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	    	this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private void updateList() {
		LinearLayout emptyView = (LinearLayout)findViewById(R.id.setting_notice_empty);
		// A list that is null or has no entries shows the empty panel and hides the list.
		if (this.notifications == null || this.notifications.size() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);

			// A new adapter is built on each update instead of the old one being refreshed.
			this.adapter = new NotificationListAdapter(this, this.notifications);
			this.listView.setAdapter(this.adapter);
		}
	}

	public void setNotifications(ArrayList<NotiInfo> notifications) {
		// A null result, such as the load task delivers after a failed read, is ignored, and
		// updateList does not run.
		if (notifications == null) return;
		this.notifications = notifications;
		updateList();
	}

	public void loadNotifications() {
		NotificationLoadTask task = new NotificationLoadTask(this);
		try {
			// Exceptions thrown while starting the task are logged here. Errors inside the
			// background read are handled by the task itself.
			task.execute();
		} catch(Exception e) {
			Logger.error(SettingNotificationListActivity.class.getSimpleName(), e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_notice_list);
		this.context = this;
		
		setUpToolbar();
		initPlaceholder();
		setUpListView();
		
		// Loading starts last, so listView is already set by the time the result reaches
		// updateList.
		loadNotifications();
	}

	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // 백버튼이 눌러졌을 경우 
        if(keyCode == KeyEvent.KEYCODE_BACK) 
        { 
        	// The back key finishes with RESULT_OK so the caller sees a normal return, and the
        	// event is still passed on to the superclass.
        	setResult(Activity.RESULT_OK);
    		finish();
        } 
        return super.onKeyDown(keyCode, event); 
    } 
	
	@Override
	public void onButtonClick(int button) {
		switch(button) {
		// Button code 4 is the only one handled, and every other code is ignored.
		case 4:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}
}
