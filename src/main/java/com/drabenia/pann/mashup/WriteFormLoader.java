/*
 * Loads what a new post form needs, the category list and the input limits, and hands them to
 * whichever editor screen owns the context. loadWriteForm sends only the URL. onResult parses the
 * "category" array with Gson, then copies the optional "validation" sections into one PageResult.
 * Categories reach only PannEditorActivity, while the limits go to one of three screen types.
 */
package com.drabenia.pann.mashup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.editor.model.PannEditorCategoryList;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.model.PageResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 글작성 로더
 */
public class WriteFormLoader implements MashUpAsyncTask.MashUpCallback {
	private Context context = null;
	private MashUpAsyncTask request = null;
	
	public WriteFormLoader(Context context) {
		this.context = context;
	}
	
	public void loadWriteForm() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getResources().getString(R.string.MASHUP_WRITE));
		request = new MashUpAsyncTask(context, this);
		request.execute(param);
	}
	
	@Override
	public void onResult(MashUpResult mashupResult) {
		request = null;
		// A failed check reports null categories to PannEditorActivity only; the screens that
		// receive limits get no call.
		if(MashUpHandler.checkResult(context, mashupResult)) {
			JSONObject jObj = mashupResult.getData();
			// A missing data object after a passed check triggers no callback at all.
			if(jObj != null) {
				JSONArray jArray = jObj.optJSONArray("category");
				if(jArray != null) {
					ArrayList<PannEditorCategoryList> cateList = (ArrayList<PannEditorCategoryList>) new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<PannEditorCategoryList>>() {}.getType());
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).onCategoriesLoaded(cateList);
					}
				} else {
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).onCategoriesLoaded((ArrayList<PannEditorCategoryList>)null);
					}
				}
				JSONObject jo = jObj.optJSONObject("validation");
				if(jo != null) {
					// The same variable vo is reused for each section. An absent section leaves
					// its PageResult fields untouched, while optInt gives 0 for a key missing from
					// a present section. Example: {"title":{}} sets pageSize to 0 and nothing
					// else.
					PageResult validation = new PageResult();
					JSONObject vo = jo.optJSONObject("nickNm");
					if(vo != null) {
						validation.setPage(vo.optInt("maxSize"));
						validation.setMessage(vo.optString("charFilter"));
					}
					vo = jo.optJSONObject("title");
					if(vo != null) {
						validation.setPageSize(vo.optInt("maxSize"));
					}
					vo = jo.optJSONObject("content");
					if(vo != null) {
						validation.setTotalCount(vo.optInt("maxSize"));
					}
					vo = jo.optJSONObject("esImage");
					if(vo != null) {
						validation.setImageMaxSize(vo.optInt("maxSize"));
						validation.setImageMaxCount(vo.optInt("maxCount"));
					}
					vo = jo.optJSONObject("series");
					if(vo != null) {
						validation.setSeriesMaxCount(vo.optInt("maxCount"));
					}
					
					// The checks run in this order and stop at the first match, so a context of
					// any other type receives no limits.
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).onConfigLoaded(validation);
					} else if(context instanceof PannEditorFanTalkActivity) {
						((PannEditorFanTalkActivity)context).applyUserProfile(validation);
					} else if(context instanceof PannEditorIssueTalkActivity) {
						((PannEditorIssueTalkActivity)context).onUserInfoLoaded(validation);
					}
				}
			}
		} else {
			if(context instanceof PannEditorActivity) {
				((PannEditorActivity)context).onCategoriesLoaded((ArrayList<PannEditorCategoryList>)null);
			}
		}
	}

}
