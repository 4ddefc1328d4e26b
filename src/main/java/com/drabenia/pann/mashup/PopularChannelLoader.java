/*
 * Fetches the popular channels of one category through MashUpAsyncTask and passes them to
 * PannEditorChannelActivity. loadPopular sends the category code, and onResult clears the stored
 * task and then parses the "popularChannel" array with Gson.
 */
package com.drabenia.pann.mashup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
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
 * 인기 채널 목록 로더
 */
public class PopularChannelLoader implements MashUpAsyncTask.MashUpCallback {
	private Context context = null;
	private MashUpAsyncTask request = null;
	
	public PopularChannelLoader(Context context) {
		this.context = context;
	}
	
	public void loadPopular(String category) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getResources().getString(R.string.MASHUP_GET_POPULAR_CHANNEL));
		param.put("cateCd", category);
		request = new MashUpAsyncTask(context, this);
		request.execute(param);
	}
	
	@Override
	public void onResult(MashUpResult mashupResult) {
		request = null;
		
		if(MashUpHandler.checkResult(context, mashupResult)) {
			JSONObject jObj = mashupResult.getData();
			if(jObj != null) {
				JSONArray jArray = jObj.optJSONArray("popularChannel");
				// A missing array yields an empty list rather than null, so the screen can tell no
				// channels from a failed request, which passes null. Example: data {} leads to
				// onChannelsLoaded with a list of size 0.
				ArrayList<PannEditorChannelList> channels = jArray == null ? new ArrayList<PannEditorChannelList>() : (ArrayList<PannEditorChannelList>) new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<PannEditorChannelList>>() {}.getType());
				if(context instanceof PannEditorChannelActivity) {
					((PannEditorChannelActivity)context).onChannelsLoaded(channels);
				}
			} else {
				if(context instanceof PannEditorChannelActivity) {
					((PannEditorChannelActivity)context).onChannelsLoaded(null);
				}
			}
		} else {
			// A failed check and missing data both report null, and only when the context is the
			// channel screen.
			if(context instanceof PannEditorChannelActivity) {
				((PannEditorChannelActivity)context).onChannelsLoaded(null);
			}
		}
	}

}
