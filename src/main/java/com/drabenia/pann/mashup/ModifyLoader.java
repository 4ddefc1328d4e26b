/*
 * Loads an existing post for editing and feeds the editor screens its category list, input limits
 * and stored content. loadModify sends the post id, app key and service group. onResult then reads
 * three parts of the response in order: the "category" array, the "validation" limits and the
 * "talkInfo" post. The category list parsed first is reused to check the post's category, so that
 * order matters. Which screen method receives each part depends on whether the context is
 * PannEditorActivity, PannEditorFanTalkActivity or PannEditorIssueTalkActivity.
 */
package com.drabenia.pann.mashup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenia.pann.App;
import com.drabenia.pann.R;
import com.drabenia.pann.common.mashup.MashUpAsyncTask;
import com.drabenia.pann.common.mashup.MashUpHandler;
import com.drabenia.pann.common.mashup.MashUpResult;
import com.drabenia.pann.editor.model.PannEditorCategoryList;
import com.drabenia.pann.editor.model.PannEditorInfo;
import com.drabenia.pann.editor.photobox.model.ThumbImageItem;
import com.drabenia.pann.editor.series.model.MyTalk;
import com.drabenia.pann.editor.upload.UploadFileData;
import com.drabenia.pann.editor.upload.UploadingPhotoData;
import com.drabenia.pann.editor.view.PannEditorActivity;
import com.drabenia.pann.editor.view.PannEditorFanTalkActivity;
import com.drabenia.pann.editor.view.PannEditorIssueTalkActivity;
import com.drabenia.pann.model.PageResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 수정 로더
 */
public class ModifyLoader implements MashUpAsyncTask.MashUpCallback {
	private Context context = null;
	private MashUpAsyncTask request = null;
	
	public ModifyLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * Sends the post id, the key from App.getAppUniqKey and the service group. Of these loaders,
	 * only this one passes the extra true flag to MashUpAsyncTask.
	 */
	public void loadModify(String pannId, String serviceGroup) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("url", context.getResources().getString(R.string.MASHUP_MODIFY));
		param.put("pannId", pannId);
		param.put("uKey", App.getAppUniqKey(context));
		param.put("svcGb", serviceGroup);
		request = new MashUpAsyncTask(context, this, true);
		request.execute(param);
	}
	
	@Override
	public void onResult(MashUpResult mashupResult) {
		// When the check fails or the data object is missing, no screen method is called at all.
		if(MashUpHandler.checkResult(context, mashupResult)) {
			JSONObject jObj = mashupResult.getData();
			if(jObj != null) {
				
				// Declared outside the branch so the category fallback below can read it; it stays
				// null when the array is absent.
				ArrayList<PannEditorCategoryList> cateList = null;
				JSONArray jArray = jObj.optJSONArray("category");
				if(jArray != null) {
					cateList = (ArrayList<PannEditorCategoryList>) new Gson().fromJson(jArray.toString(), new TypeToken<ArrayList<PannEditorCategoryList>>() {}.getType());
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).onCategoriesLoaded(cateList);
					}
				} else if(context instanceof PannEditorActivity) {
					((PannEditorActivity)context).onCategoriesLoaded((ArrayList<PannEditorCategoryList>)null);
				}
				// Each of the five limit sections is optional. An absent section leaves its
				// PageResult fields unset, and optInt yields 0 for a key missing from a present
				// section. The nickname section fills page and message, title fills pageSize,
				// content fills totalCount, esImage fills the image size and count, and series
				// fills the series count.
				JSONObject jo = jObj.optJSONObject("validation");
				if(jo != null) {
					PageResult validation = new PageResult();
					JSONObject vo = jo.optJSONObject("nickNm");
					JSONObject vo2 = jo.optJSONObject("title");
					JSONObject vo3 = jo.optJSONObject("content");
					JSONObject vo4 = jo.optJSONObject("esImage");
					JSONObject vo5 = jo.optJSONObject("series");
					
					if(vo != null) {
						validation.setPage(vo.optInt("maxSize"));
						validation.setMessage(vo.optString("charFilter"));
					}
					if(vo2 != null) {
						validation.setPageSize(vo2.optInt("maxSize"));
					}
					if(vo3 != null) {
						validation.setTotalCount(vo3.optInt("maxSize"));
					}
					if(vo4 != null) {
						validation.setImageMaxSize(vo4.optInt("maxSize"));
						validation.setImageMaxCount(vo4.optInt("maxCount"));
					}
					if(vo5 != null) {
						validation.setSeriesMaxCount(vo5.optInt("maxCount"));
					}
					
					// Only the first matching screen type receives the limits; a context of any
					// other type gets nothing.
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).applyConfigLimits(validation);
					} else if(context instanceof PannEditorFanTalkActivity) {
						((PannEditorFanTalkActivity)context).applyInputLimits(validation);
					} else if(context instanceof PannEditorIssueTalkActivity) {
						((PannEditorIssueTalkActivity) context).applyCategoryRule(validation);
					}
				}
				JSONObject ji = jObj.optJSONObject("talkInfo");
				if(ji != null) {
					// JSON keys go into setters with different names; for example, cateCd goes
					// into channelName, which the category check below compares against.
					PannEditorInfo test = new PannEditorInfo();
					test.setSummary(ji.optString("pannId"));
					test.setChannelName(ji.optString("cateCd"));
					test.setWriterId(ji.optString("title"));
					test.setContentTag(ji.optString("channelNm"));
					test.setRegDate(ji.optString("pfFid"));
					test.setPublishTime(ji.optString("pfImg"));
					test.setStatus(ji.optString("isNotice"));
					test.setShareMode(ji.optString("dispReply"));
					
					MyTalk st = new MyTalk();
					st.setPannId(ji.optString("pannId"));
					st.setSeriesId(ji.optString("seriesId"));
					// Each content entry becomes one UploadFileData. Type "image" makes a type 1
					// entry whose detail URL is stored as the resized URL of a new thumbnail item.
					// Any other type, including a missing one, makes a type 0 text entry holding
					// detail.
					JSONArray a1 = ji.optJSONArray("content");
					if(a1 != null) {
						int length = a1.length();
						ArrayList<UploadFileData> fileDatas = new ArrayList<UploadFileData>();
						for(int i = 0; i < length; i++) {
							jo = a1.optJSONObject(i);
							String type = jo.optString("type");
							if("image".equals(type)) {
								UploadFileData fileData = new UploadFileData();
								fileData.setType(1);
								ThumbImageItem item = new ThumbImageItem();
								UploadingPhotoData photoData = new UploadingPhotoData();
								photoData.setResizedUrl(jo.optString("detail"));
								item.setUploadData(photoData);
								fileData.setThumbImageItem(item);
								fileDatas.add(fileData);
							} else {
								UploadFileData fileData = new UploadFileData();
								fileData.setType(0);
								fileData.setText(jo.optString("detail"));
								fileDatas.add(fileData);
							}
							// The same list is set on every pass, so after the loop it holds all
							// entries; with an empty array, setUploadFiles is never called.
							test.setUploadFiles(fileDatas);
						}
					}
					// 카테고리 목록에 없는 카테고리면 첫 번째 카테고리로 대체
					if(context instanceof PannEditorActivity) {
						// Starts true and turns false when any category code equals the post's
						// cateCd. Example: with categories A and B and a post in C, hidden stays
						// true and the post moves to A with its tag cleared. With a null or empty
						// list, nothing is replaced.
						boolean hidden = true;
						if(cateList != null && cateList.size() > 0) {
							for(PannEditorCategoryList c : cateList) {
								if(c.getCateCd().equals(test.getChannelName())) {
									hidden = false;
								}
							}
						}
						if(hidden && cateList != null && cateList.size() > 0) {
							test.setCategoryCode(cateList.get(0).getCateNm());
							test.setChannelName(cateList.get(0).getCateCd());
							test.setContentTitle(cateList.get(0).getPromoId());
							test.setContentTag("");
						}
					}
					
					// Delivery uses the same screen checks as the limits, so a context of another
					// type receives neither.
					if(context instanceof PannEditorActivity) {
						((PannEditorActivity)context).restoreInfo(test);
					} else if(context instanceof PannEditorFanTalkActivity) {
						((PannEditorFanTalkActivity)context).applyEditorInfo(test);
					} else if(context instanceof PannEditorIssueTalkActivity) {
						((PannEditorIssueTalkActivity)context).onEditorInfoLoaded(test);
					}
				}
			}
		}
	}

}
