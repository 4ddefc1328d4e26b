/*
 * Searches channels by category and keyword through MashUpAsyncTask and delivers the parsed
 * "searchChannel" list to the channel screen. search starts a request only for a non-empty keyword
 * and keeps the task in request so cancel can stop it. onResult clears that reference and parses
 * the array with Gson into PannEditorChannelList objects.
 */
package com.drabenia.pann.mashup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
import com.drabenia.pann.common.DataUtil;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.editor.model.PannEditorChannelList;
import com.drabenia.pann.editor.view.PannEditorChannelActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채널 검색 로더
 */
public class ChannelSearchLoader implements MashUpAsyncTask.MashUpCallback {
	private Context context = null;
	private MashUpAsyncTask request = null;
	
	public ChannelSearchLoader(Context context) {
		this.context = context;
	}
	
	public void search(String category, String keyword) {
		// When DataUtil.isEmpty reports the keyword as empty, no request is sent and onResult
		// never runs, so the screen keeps its current list.
		if(DataUtil.isEmpty(keyword)) {
			return;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getResources().getString(R.string.MASHUP_SEARCH_CHANNEL));
		param.put("cateCd", category);
		param.put("q", keyword);
		request = new MashUpAsyncTask(context, this);
		request.execute(param);
	}
	
	public void cancel() {
		// After onResult has run, request is null, so a late cancel does nothing.
		if(request != null) {
			request.cancel();
		}
	}
	
	@Override
	public void onResult(MashUpResult mashupResult) {
		request = null;
		
		if(MashUpHandler.checkResult(context, mashupResult)) {
			JSONObject jObj = mashupResult.getData();
			// A missing data object leads to no listener call at all, while a missing array or a
			// failed check both pass null.
			if(jObj != null) {
				JSONArray jArray = jObj.optJSONArray("searchChannel");
				if(jArray != null) {
					ArrayList<PannEditorChannelList> channels = (ArrayList<PannEditorChannelList>) new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<PannEditorChannelList>>() {}.getType());
					if(context instanceof PannEditorChannelActivity) {
						((PannEditorChannelActivity)context).onChannelsLoaded(channels);
					}
				} else {
					((PannEditorChannelActivity)context).onChannelsLoaded(null);
				}
			}
		} else {
			((PannEditorChannelActivity)context).onChannelsLoaded(null);
		}
	}

}
