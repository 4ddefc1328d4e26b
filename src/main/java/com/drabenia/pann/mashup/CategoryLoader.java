/*
 * Fetches the category list for one service group through MashUpAsyncTask and hands it to the
 * editor screen. loadCategories builds the request map and starts the task with this object as
 * callback. onResult later turns the "category" JSON array into PannEditorCategoryList objects
 * with Gson. A failed check, missing data or a missing array all end in onCategoriesLoaded with
 * null, and only a PannEditorActivity context is ever notified.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 카테고리 로더
 */
public class CategoryLoader implements MashUpAsyncTask.MashUpCallback {
	private Context context = null;
	private MashUpAsyncTask request = null;
	
	/**
	 * Defaults to "T", but the only constructor overwrites it, so the value passed there is what
	 * gets sent as svcGb.
	 */
	private String serviceGroup = "T";
	public CategoryLoader(Context context, String serviceGroup) {
		this.context = context;
		this.serviceGroup = serviceGroup;
	}
	
	public void loadCategories() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getResources().getString(R.string.MASHUP_GET_CATEGORY));
		param.put("svcGb", serviceGroup);
		request = new MashUpAsyncTask(context, this);
		request.execute(param);
	}
	
	@Override
	public void onResult(MashUpResult mashupResult) {
		// Cleared once the task reports back, so the finished task is not kept.
		request = null;
		if(MashUpHandler.checkResult(context, mashupResult)) {
			JSONObject jObj = mashupResult.getData();
			if(jObj != null) {
				JSONArray jArray = jObj.optJSONArray("category");
				ArrayList<PannEditorCategoryList> cateList = jArray == null ? null : (ArrayList<PannEditorCategoryList>) new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<PannEditorCategoryList>>() {}.getType());
				if(context instanceof PannEditorActivity) {
					((PannEditorActivity)context).onCategoriesLoaded(cateList);
				}
			} else {
				if(context instanceof PannEditorActivity) {
					((PannEditorActivity)context).onCategoriesLoaded((ArrayList<PannEditorCategoryList>)null);
				}
			}
		} else {
			if(context instanceof PannEditorActivity) {
				((PannEditorActivity)context).onCategoriesLoaded((ArrayList<PannEditorCategoryList>)null);
			}
		}
	}

}
