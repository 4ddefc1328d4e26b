/*
 * Fetches one page of notices through MashUpAsyncTask and parses the response into a SettingNotice
 * for SettingNoticeListActivity. requestNotices starts the task, and onResult reads the page
 * metadata and a Gson-parsed list from the top-level data object. Results reach the activity only
 * when the loader's context is that activity.
 */
package com.drabenia.pann.setting.notice.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.setting.notice.model.SettingNotice;
import com.drabenia.pann.setting.notice.view.SettingNoticeListActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListLoader implements MashUpAsyncTask.MashUpCallback {
	private Context				context = null;
	private MashUpAsyncTask		request = null;
	
	public NoticeListLoader(Context context) {
		this.context = context;
	}
	
	public void requestNotices(int page) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", this.context.getString(R.string.MASHUP_GET_NOTICE_LIST));
		params.put("page", String.valueOf(page));
		
		// Each call starts a new task, and the field keeps only the latest one.
		this.request = new MashUpAsyncTask(this.context, this);
		this.request.execute(new HashMap[]{ params });
	}

	@Override
	public void onResult(MashUpResult mashUpResult) {
		this.request = null;
		
		// If checkResult returns false, onResult ends without calling the activity.
		if (MashUpHandler.checkResult(this.context, mashUpResult)) {
			JSONObject data = mashUpResult.getData();
			if (data != null) {
				SettingNotice notices = new SettingNotice();
				// optInt yields 0 for any missing numeric field.
				notices.setPage(data.optInt("page"));
				notices.setItemsPerPage(data.optInt("itemsPerPage"));
				notices.setTotalResults(data.optInt("totalResults"));
				
				JSONArray noticeList = data.optJSONArray("list"); 
				// A response with no list array delivers null, just like a missing data object,
				// even though the page numbers were already read.
				if (noticeList != null) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds
					// SettingNotice.Notice objects.
					ArrayList<SettingNotice.Notice> noticeArray = gson.fromJson(noticeList.toString(), new TypeToken<ArrayList<SettingNotice.Notice>>(){}.getType());
					notices.setList(noticeArray);
					
					if (this.context instanceof SettingNoticeListActivity)
						((SettingNoticeListActivity)context).onNoticeListLoaded(notices);
				} else {
					if (this.context instanceof SettingNoticeListActivity)
						((SettingNoticeListActivity)context).onNoticeListLoaded(null);
				}
			} else {
				if (this.context instanceof SettingNoticeListActivity)
					((SettingNoticeListActivity)context).onNoticeListLoaded(null);
			}
		}
	}
}
