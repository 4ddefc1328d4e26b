/*
 * Requests one page of the user's bookmarks through MashUpAsyncTask and hands the parsed result
 * back to the activity that created the loader. requestPage builds the parameter map and starts
 * the task. The task later calls onResult, which fills the shared SettingBookmarkList and
 * dispatches it to the activity's callback. The context passed to the constructor therefore serves
 * both as the source of resources and as the callback target.
 */
package com.drabenia.pann.setting.bookmark;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.browser.natebrowser.pannBrowser.PannBrowserActivity;
import com.drabenia.pann.PannMainActivity;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.setting.boardbookmark.model.SettingBookmarkList;
import com.drabenia.pann.setting.boardbookmark.view.SettingBookMarkBrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookmarkListLoader implements MashUpAsyncTask.MashUpCallback {
	private Context				context = null;
	private MashUpAsyncTask		request = null;
	private SettingBookmarkList	bookmarks = null;
	
	/**
	 * The bookmark list is created once here, so every successful result fills and returns this
	 * same instance.
	 */
	public BookmarkListLoader(Context context) {
		this.context = context;
		this.bookmarks = new SettingBookmarkList();
	}
	
	public void requestPage(int page, int itemsPerPage) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request URL comes from a string resource, and page and itemsPerPage are sent as
		// decimal strings; page 2 with 20 items gives "2" and "20".
		params.put("url", this.context.getResources().getString(R.string.MASHUP_GET_BOOKMARK));
		params.put("page", String.valueOf(page));
		params.put("itemsPerPage", String.valueOf(itemsPerPage));
		params.put("svcGb", "A");
		
		// A fresh task is created on each call. The field keeps only the newest task, and onResult
		// clears it.
		this.request = new MashUpAsyncTask(this.context, this, true);
		this.request.execute(new HashMap[]{ params });
	}
	
	@Override
	public void onResult(MashUpResult mashUpResult) {
		// Delivery below checks PannMainActivity, then PannBrowserActivity, then
		// SettingBookMarkBrowserActivity, and only the first match gets the callback. A context of
		// any other type receives nothing, on success or on failure.
		this.request = null;
		
		// The same SettingBookmarkList is reused across requests. optInt writes 0 for missing
		// numeric fields, and a missing "list" leaves an empty item list. Callers get null
		// only when the result check fails. If data or bookmark is missing, they still get the
		// shared object.
		if (MashUpHandler.checkResult(this.context, mashUpResult)) {
			JSONObject data = mashUpResult.getData();
			// When data or bookmark is absent nothing is written, so the callback receives
			// whatever the shared object held from the last successful parse, or the empty object
			// built in the constructor.
			if (data != null) {
				JSONObject bookmark = data.optJSONObject("bookmark");
				if (bookmark != null) {
					this.bookmarks.setPage(bookmark.optInt("page"));
					this.bookmarks.setItemsPerPage(bookmark.optInt("itemsPerPage"));
					this.bookmarks.setTotalResults(bookmark.optInt("totalResults"));
					
					JSONArray list = bookmark.optJSONArray("list");
					if (list != null) {
						Gson gson = new Gson();
						// The TypeToken keeps the generic element type through erasure, so Gson
						// maps each JSON element onto a SettingBookmarkList.ItemList.
						ArrayList<SettingBookmarkList.ItemList> items = gson.fromJson(list.toString(), new TypeToken<ArrayList<SettingBookmarkList.ItemList>>(){}.getType());
						this.bookmarks.setList(items);
					} else {
						this.bookmarks.setList(new ArrayList<SettingBookmarkList.ItemList>());
					}
				}
			}

			// 북마크 목록 데이터 전달
			if (this.context instanceof PannMainActivity) 
				((PannMainActivity)this.context).onBookmarksLoaded(this.bookmarks);
			else if (this.context instanceof PannBrowserActivity)
				((PannBrowserActivity)this.context).onBookmarkListLoaded(this.bookmarks);
			else if (this.context instanceof  SettingBookMarkBrowserActivity)
				((SettingBookMarkBrowserActivity)this.context).onBookmarkLoaded(this.bookmarks);
		} else {
			// 에러 데이터 전달
			if (this.context instanceof PannMainActivity)
				((PannMainActivity)this.context).onBookmarksLoaded((SettingBookmarkList)null);
			else if (this.context instanceof PannBrowserActivity)
				((PannBrowserActivity)this.context).onBookmarkListLoaded((SettingBookmarkList)null);
			else if(this.context instanceof  SettingBookMarkBrowserActivity)
				((SettingBookMarkBrowserActivity)this.context).onBookmarkLoaded((SettingBookmarkList)null);
		}
	}
}
